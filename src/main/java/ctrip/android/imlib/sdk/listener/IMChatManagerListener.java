package ctrip.android.imlib.sdk.listener;

import ctrip.android.imlib.sdk.model.IMMessage;
import ctrip.android.imlib.sdk.model.IMRevokeMessageNotification;

import java.util.List;

/**
 * Chat traffic for one conversation (or for all, under the default and chat-list keys).
 */
public interface IMChatManagerListener {

    void onReceiveMessage(List<IMMessage> messages);

    void onReceiveTypingMessage(int status, String conversationId, String messageId);

    void onMessageSyncStatusChange(int status, boolean allSynced);

    void onReceiveMessageReceipt(String conversationId, String messageId, long readTime);

    void onRecvRevokeMessageNotification(IMRevokeMessageNotification notification);
}
