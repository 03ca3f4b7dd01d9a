/*
 * Holds one one-to-one chat message in network form and converts it into the app's business
 * message. The sender and receiver ids come from the bare names of the JIDs and are stored
 * lower-cased. The sender is compared with the current account's uid to set direction, time and
 * read state. Content is built from the body and msgType, and the method returns null when that
 * fails. SingleConversationInfo fills this type to rebuild a conversation's last message.
 */
package com.ctrip.implus.lib.network.model;

import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.StringUtils;

public class SingleMessage {

    private String msgId;          //消息id
    private String messageBody;   //消息体
    private String fromJid;   //消息发送者jid
    private String toJid;     //消息接收者jid
    private String threadId;      //会话id
    private long createTime;          //消息时间戳
    private String subject;        //消息主题
    private String bizType;        //业务线
    private int status;           //消息状态
    private int msgType;          //消息类型
    private boolean isread;       //该消息是否已读
    /**
     * Used as the business message's partner id, lower-cased.
     */
    private String partner;       //会话partner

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

    public boolean isIsread() {
        return isread;
    }

    public void setIsread(boolean isread) {
        this.isread = isread;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    @Override
    public String toString() {
        return "SingleMessage{" +
                "msgId='" + msgId + '\'' +
                ", messageBody='" + messageBody + '\'' +
                ", fromJid='" + fromJid + '\'' +
                ", toJid='" + toJid + '\'' +
                ", threadId='" + threadId + '\'' +
                ", createTime=" + createTime +
                ", subject='" + subject + '\'' +
                ", bizType='" + bizType + '\'' +
                ", status=" + status +
                ", msgType=" + msgType +
                ", isread=" + isread +
                ", partner='" + partner + '\'' +
                '}';
    }

    /**
     * Builds a business message of type SINGLE with local id "-1". createTime becomes the send
     * time for our own messages and the received time for others. Returns null when no content can
     * be built.
     */
    public com.ctrip.implus.lib.model.message.Message toBusinessModel() {
        com.ctrip.implus.lib.model.message.Message bizMsg = new com.ctrip.implus.lib.model.message.Message();
        // Unlike group messages, the sender is the bare part of fromJid itself; there is no
        // separate sender inside the JID.
        String senderId = MessageUtils.parseBareName(fromJid);
        String receiverId = MessageUtils.parseBareName(toJid);
        bizMsg.setLocalId("-1");
        bizMsg.setMessageId(msgId);
        bizMsg.setMessageFromId(StringUtils.toLowerCase(senderId));
        bizMsg.setMessageToId(StringUtils.toLowerCase(receiverId));
        bizMsg.setThreadId(threadId);
        bizMsg.setConversationType(ConversationType.SINGLE);
        bizMsg.setPartnerId(StringUtils.toLowerCase(partner));
        // Matching the logged-in uid ignoring case marks the message as ours: SEND and always
        // READ.
        if (StringUtils.isEqualsIgnoreCase(IMPlusAccountManager.getInstance().getUid(), senderId)) {
            bizMsg.setMessageDirection(MessageDirection.SEND);
            bizMsg.setSendTime(createTime);
            bizMsg.setReadStatus(MessageReadStatus.READ);
        } else {
            bizMsg.setMessageDirection(MessageDirection.RECEIVE);
            bizMsg.setReceivedTime(createTime);
            // For received messages the read state comes straight from isread, so unread received
            // messages stay UNREAD.
            bizMsg.setReadStatus(isread ? MessageReadStatus.READ : MessageReadStatus.UNREAD);
        }
        // The status field is not read by this conversion, so no revoke state is applied here.
        bizMsg.setBizType(bizType);
        // msgType chooses the content type for messageBody; a null result makes the whole
        // conversion return null.
        MessageContent bizContent = MessageUtils.generateMsgContent(messageBody, msgType);
        boolean result = false;
        if (bizContent == null) {
        } else {
            bizMsg.setContent(bizContent);
            result = true;
        }
        if (result) {
            return bizMsg;
        } else {
            return null;
        }
    }
}
