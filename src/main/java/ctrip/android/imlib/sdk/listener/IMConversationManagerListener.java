/*
 * Notifies about conversations: a list that changed, one removed by id with an error code, and
 * sync status with a success flag.
 */
package ctrip.android.imlib.sdk.listener;

import ctrip.android.imlib.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.sdk.model.IMConversation;

import java.util.List;

public interface IMConversationManagerListener {

    void onConversationChanged(List<IMConversation> conversations);

    void onConversationRemove(String conversationId, IMResultCallBack.ErrorCode errorCode);

    void onConversationSyncStatusChange(int status, boolean success);
}
