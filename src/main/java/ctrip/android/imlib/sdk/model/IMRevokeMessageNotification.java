/*
 * Handles a recall notice. The constructor parses the JSON body of an XMPP message and marks the
 * recalled message with a status saying who recalled it. It then stores that message through
 * CTChatMessageDbStore, loads its conversation and swaps in the updated message when it is that
 * conversation's latest one. The results are left in the public fields.
 */
package ctrip.android.imlib.sdk.model;

import ctrip.android.imlib.sdk.constant.MessageReceivedStatus;
import ctrip.android.imlib.sdk.constant.MessageSendStatus;
import ctrip.android.imlib.sdk.db.store.CTChatConversationDbStore;
import ctrip.android.imlib.sdk.db.store.CTChatMessageDbStore;
import ctrip.android.imlib.sdk.manager.IMLoginManager;
import ctrip.android.jivesoftware.smack.packet.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息撤回
 */
public class IMRevokeMessageNotification {

    public IMMessage message;
    public IMConversation conversation;
    public String fromUserId;
    public String messageFromUserId;
    public long timestamp;

    public IMRevokeMessageNotification(Message xmppMessage, IMMessage recalledMsg) {
        try {
            // If the body isn't a JSON object, the constructor returns with every field still at
            // its default and recalledMsg unchanged.
            JSONObject body = new JSONObject(xmppMessage.getBody());
            // optString gives an empty string for a missing key, so fromUserId is never null and
            // the comparisons below can't throw on it.
            this.fromUserId = body.optString("operator");
            messageFromUserId = body.optString("from");
            timestamp = body.optLong("createTime");

            String currentAccount = IMLoginManager.instance().currentAccount();
            // The current account is checked first, then "system". A self-recall changes the send
            // status, while the other two cases change the received status.
            if (fromUserId.equalsIgnoreCase(currentAccount)) {
                //自己撤回
                recalledMsg.setSendStatus(MessageSendStatus.SELF_REVOKE);
            } else if(fromUserId.equalsIgnoreCase("system")){
                //系统撤回
                recalledMsg.setReceivedStatus(MessageReceivedStatus.SYSTEM_REVOKE);
            } else {
                recalledMsg.setReceivedStatus(MessageReceivedStatus.OTHER_REVOKE);
            }
            this.message = recalledMsg;
            //插入消息到数据库
            CTChatMessageDbStore.instance().insertMessage(recalledMsg);

            //对于有新消息之后再撤回的Case，不需要处理
            String partnerId = recalledMsg.getPartnerJId();
            boolean lossUnreadCount = true;
            conversation = CTChatConversationDbStore.instance().conversationInfo(partnerId, lossUnreadCount);
            IMMessage currentLastMsg = conversation.getChatMessage();
            if (currentLastMsg != null && currentLastMsg.getMessageId().equalsIgnoreCase(this.message.getMessageId())) {
                //替换会话中的消息
                conversation.setChatMessage(this.message);
            }
        } catch (JSONException e) {

        }
    }
}
