/*
 * Turns a system-notice conversation record from the network layer into the app's conversation
 * model. The record is filled through its setters. toBusinessModel then builds a Conversation of
 * type SYSTEM_NOTIFY owned by the signed-in account, with a nested last message. That message's
 * read flag comes from the unread count, and its recipient depends on whether the current account
 * sent it. The account uid is read from IMPlusAccountManager each time the conversion runs, so the
 * result depends on who is signed in at that moment.
 */
package com.ctrip.implus.lib.network.model;

import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.sdkenum.ConversationChannel;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.StringUtils;

public class SystemNoticeInfo {
    private String partnerJid;
    private String type;
    private String avatar;
    private String name;
    /**
     * Copied straight to the converted conversation's block flag.
     */
    private boolean isBlock;//是否屏蔽
    private long createAt;
    private String bizType;
    private long unreadTimeline;
    private int unreadCount;
    /**
     * Serves twice in toBusinessModel: as the conversation's last active time and as the last
     * message's create time.
     */
    private long lastTimestamp;
    private long lastMsgId;
    private String lastMsgSender;
    /**
     * Becomes the message body of the converted last message.
     */
    private String lastMessage;
    private int msgType;
    private String lastMessageId;

    public String getPartnerJid() {
        return partnerJid;
    }

    public void setPartnerJid(String partnerJid) {
        this.partnerJid = partnerJid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isBlock() {
        return isBlock;
    }

    public void setBlock(boolean block) {
        isBlock = block;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public long getUnreadTimeline() {
        return unreadTimeline;
    }

    public void setUnreadTimeline(long unreadTimeline) {
        this.unreadTimeline = unreadTimeline;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public long getLastMsgId() {
        return lastMsgId;
    }

    public void setLastMsgId(long lastMsgId) {
        this.lastMsgId = lastMsgId;
    }

    public String getLastMsgSender() {
        return lastMsgSender;
    }

    public void setLastMsgSender(String lastMsgSender) {
        this.lastMsgSender = lastMsgSender;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(String lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    @Override
    public String toString() {
        return "SingleConversationInfo{" +
                "partnerJid='" + partnerJid + '\'' +
                ", type='" + type + '\'' +
                ", avatar='" + avatar + '\'' +
                ", name='" + name + '\'' +
                ", isBlock=" + isBlock +
                ", createAt=" + createAt +
                ", bizType='" + bizType + '\'' +
                ", unreadTimeline=" + unreadTimeline +
                ", unreadCount=" + unreadCount +
                ", lastTimestamp=" + lastTimestamp +
                ", lastMsgId=" + lastMsgId +
                ", lastMsgSender='" + lastMsgSender + '\'' +
                ", lastMessage='" + lastMessage + '\'' +
                ", msgType=" + msgType +
                '}';
    }

    /**
     * Type, channel and status are fixed values here, not taken from any field. Every converted
     * record is therefore an open CTRIP_IM system-notify conversation, whatever the server sent.
     */
    public com.ctrip.implus.lib.model.Conversation toBusinessModel() {
        com.ctrip.implus.lib.model.Conversation conversation = new com.ctrip.implus.lib.model.Conversation();
        conversation.setPartnerId(partnerJid);
        // The owner is the uid of the account signed in when this runs, not a value stored in the
        // record.
        conversation.setOwnerId(IMPlusAccountManager.getInstance().getUid());
        conversation.setType(ConversationType.SYSTEM_NOTIFY);
        conversation.setTitle(name);
        conversation.setAvatarUrl(avatar);
        conversation.setChannel(ConversationChannel.CTRIP_IM);
        conversation.setBlock(isBlock);
        conversation.setStatus(ConversationStatus.OPEN);
        conversation.setBizType(bizType);
        conversation.setLastActiveTime(lastTimestamp);
        conversation.setCreateTime(createAt);
        conversation.setUnReadCount(unreadCount);
        //最后一条消息
        SingleMessage message = new SingleMessage();
        // The last message is built only from the last-message fields, bizType and partnerJid. It
        // gets the same partner and biz type as the conversation.
        message.setPartner(partnerJid);
        message.setFromJid(lastMsgSender);
        message.setCreateTime(lastTimestamp);
        // The message id is taken from the string lastMessageId, not from the numeric lastMsgId.
        message.setMsgId(lastMessageId);
        message.setBizType(bizType);
        message.setMsgType(msgType);
        message.setMessageBody(lastMessage);
        //有未读数时标记为未读
        if (unreadCount > 0) {
            // Any positive count, for example 3, marks the last message unread. A count of 0, or a
            // negative one, goes to the else branch and marks it read.
            message.setIsread(false);
        } else {
            message.setIsread(true);
        }
        // A case-insensitive match of the sender against the current uid decides the direction. If
        // the current account sent it (for example sender "ABC" and uid "abc"), the message is
        // addressed to the partner. Otherwise it came from the partner and is addressed to the
        // current account.
        if (StringUtils.isEqualsIgnoreCase(lastMsgSender, IMPlusAccountManager.getInstance().getUid())) {
            message.setToJid(partnerJid);
        } else {
            message.setToJid(IMPlusAccountManager.getInstance().getUid());
        }
        // The message is converted to its business form before it is attached, so the conversation
        // holds the converted result rather than the SingleMessage itself.
        conversation.setLastMsg(message.toBusinessModel());
        return conversation;
    }
}
