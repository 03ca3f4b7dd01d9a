/*
 * Holds one group-chat message as parsed from the network layer and turns it into the app's
 * business message. toBusinessModel reads the conversation id and the sender from fromJid through
 * MessageUtils, and takes the receiver from toJid. It then compares the sender with the current
 * account's uid to choose send or receive direction, and applies the revoke states carried in
 * status. Last, it builds the content from the body and type. When no content can be built it
 * returns null, and RangeMessage drops such messages.
 */
package com.ctrip.implus.lib.network.model;

import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;
import com.ctrip.implus.lib.sdkenum.MessageReceiptStatus;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.StringUtils;

public class Message {

    private String msgId;          // 消息id
    private String messageBody;   // 消息体
    private String fromJid;   // 消息发送者jid
    private String toJid;     // 消息接收者jid
    private String threadId;      // 会话id
    private long createTime;          // 消息时间戳
    private String subject;        // 消息主题
    private String bizType;        // 业务线
    private int status;           // 消息状态 2:撤回, 3:系统撤回
    private int msgtype;          // 消息类型
    private boolean isread;       // 该消息是否已读
    /**
     * Only consulted for received messages, where it becomes the receipt status; sent messages
     * ignore it.
     */
    private boolean isTargetRead;       // 对方消息是否已读

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public String getFromJid() {
        return fromJid;
    }

    public void setFromJid(String fromJid) {
        this.fromJid = fromJid;
    }

    public String getToJid() {
        return toJid;
    }

    public void setToJid(String toJid) {
        this.toJid = toJid;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public boolean isIsread() {
        return isread;
    }

    public void setIsread(boolean isread) {
        this.isread = isread;
    }

    public boolean isTargetRead() {
        return isTargetRead;
    }

    public void setTargetRead(boolean targetRead) {
        isTargetRead = targetRead;
    }

    @Override
    public String toString() {
        return "Message{" +
                "msgId='" + msgId + '\'' +
                ", messageBody='" + messageBody + '\'' +
                ", fromJid='" + fromJid + '\'' +
                ", toJid='" + toJid + '\'' +
                ", threadId='" + threadId + '\'' +
                ", createTime=" + createTime +
                ", subject='" + subject + '\'' +
                ", bizType='" + bizType + '\'' +
                ", status=" + status +
                ", msgtype=" + msgtype +
                ", isread=" + isread +
                ", isTargetRead=" + isTargetRead +
                '}';
    }

    /**
     * Builds a business message of type GROUP. The local id is always "-1", and createTime becomes
     * either the send time or the received time depending on direction. Returns null when
     * MessageUtils cannot build content for messageBody and msgtype.
     */
    public com.ctrip.implus.lib.model.message.Message toBusinessModel() {
        com.ctrip.implus.lib.model.message.Message bizMsg = new com.ctrip.implus.lib.model.message.Message();
        // The conversation id (the partner) and the sender are both taken from fromJid: the bare
        // name gives the conversation and parseGroupChatSender gives the sender inside it.
        String conversationId = MessageUtils.parseBareName(fromJid);
        String senderId = MessageUtils.parseGroupChatSender(fromJid);
        String receiverId = MessageUtils.parseBareName(toJid);
        bizMsg.setLocalId("-1");
        bizMsg.setMessageId(msgId);
        // Ids are stored lower-cased; the direction checks below compare case-insensitively, so
        // they do not depend on this.
        bizMsg.setMessageFromId(StringUtils.toLowerCase(senderId));
        bizMsg.setMessageToId(StringUtils.toLowerCase(receiverId));
        bizMsg.setThreadId(threadId);
        bizMsg.setConversationType(ConversationType.GROUP);
        bizMsg.setPartnerId(conversationId);
        // A message whose sender matches the logged-in uid, ignoring case, counts as our own. It
        // is marked SEND and always READ.
        if (StringUtils.isEqualsIgnoreCase(IMPlusAccountManager.getInstance().getUid(), senderId)) {
            bizMsg.setMessageDirection(MessageDirection.SEND);
            bizMsg.setSendTime(createTime);
            bizMsg.setReadStatus(MessageReadStatus.READ);
        } else {
            bizMsg.setMessageDirection(MessageDirection.RECEIVE);
            bizMsg.setReceivedTime(createTime);
            // For received messages only the receipt status is set here, from isTargetRead;
            // readStatus is left as the business model's default unless a revoke below sets it.
            bizMsg.setReceiptStatus(isTargetRead ? MessageReceiptStatus.READ : MessageReceiptStatus.UNREAD);
        }

        // Revoke handling runs after direction, so it overrides it. Status 3 sets readStatus to
        // SYSTEM_REVOKE even on our own message, replacing the READ set above. Status 2 on our own
        // message sets sendStatus to SELF_REVOKE and keeps readStatus READ; on someone else's it
        // sets readStatus to OTHER_REVOKE. Any other status leaves the states from the direction
        // step.
        if(status == 3){
            bizMsg.setReadStatus(MessageReadStatus.SYSTEM_REVOKE);
        }else if(status == 2){
            if (StringUtils.isEqualsIgnoreCase(IMPlusAccountManager.getInstance().getUid(), senderId)) {
                bizMsg.setSendStatus(MessageSendStatus.SELF_REVOKE);
            }else{
                bizMsg.setReadStatus(MessageReadStatus.OTHER_REVOKE);
            }
        }

        bizMsg.setBizType(bizType);
        // Content type is chosen from msgtype; a null result means the body could not be turned
        // into content for that type.
        MessageContent bizContent = MessageUtils.generateMsgContent(messageBody, msgtype);
        boolean result = false;
        if (bizContent == null) {
        } else {
            bizMsg.setContent(bizContent);
            result = true;
        }
        // result is true only when content was set, so callers get either a message with content
        // or null.
        if (result) {
            return bizMsg;
        } else {
            return null;
        }
    }


}
