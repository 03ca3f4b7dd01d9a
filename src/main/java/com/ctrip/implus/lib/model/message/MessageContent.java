package com.ctrip.implus.lib.model.message;

import android.os.Parcelable;

/**
 * Body of a Message. Each kind stores itself as text through serialMessageContent and is read
 * back by its own static obtainMessageContent.
 */
public abstract class MessageContent implements Parcelable {

    /**
     * The text kept in the database for this content.
     */
    public abstract String serialMessageContent();
}
