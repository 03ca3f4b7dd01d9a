/*
 * Receives the ContactInfo list passed on a contact-info update.
 */
package ctrip.android.imlib.sdk.listener;

import ctrip.android.imlib.sdk.db.entity.ContactInfo;

import java.util.List;

public interface IMContactInfoListener {

    void onContactInfoUpdate(List<ContactInfo> contactInfos);
}
