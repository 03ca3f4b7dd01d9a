/*
 * Describes one one-to-one conversation as returned by the server and turns it into the app's
 * Conversation model. toBusinessModel copies the header fields directly. It then rebuilds the last
 * message as a SingleMessage from the lastMsg fields, so that SingleMessage.toBusinessModel does
 * the JID parsing, direction and content building. The current account's uid from
 * IMPlusAccountManager becomes the owner and decides who received the last message.
 */
package com.ctrip.implus.lib.network.model;

import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.sdkenum.ConversationChannel;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.StringUtils;

public class SingleConversationInfo {

    private String partnerJid;      //会话partner
    private String type;            //会话类型
    private String avatar;          //头像
    private String name;            //会话名称
    private boolean isBlock;        //是否被屏蔽
    private long createAt;          //会话创建时间
    private String bizType;         //业务类型
    /**
     * Not read by toBusinessModel.
     */
    private long unreadTimeline;    //未读消息时间线
    private int unreadCount;        //未读数
    private long lastTimestamp;      //最后消息的时间戳
    /**
     * toBusinessModel uses the string lastMessageId for the rebuilt message, not this numeric id.
     */
    private long lastMsgId;          //最后消息的Id
    private String lastMsgSender;   //最后消息的发送者
    private String lastMessage;     //最后消息的内容
    /**
     * Passed on as the last message's type, which decides how lastMessage is parsed into content.
     */
    private int msgType;            //最后一条消息的消息类型
    private String lastMessageId;          //最后消息的消息Id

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
     * Builds a SINGLE conversation on the CTRIP_IM channel owned by the current uid. lastTimestamp
     * serves both as the conversation's last active time and as the last message's time.
     */
    public com.ctrip.implus.lib.model.Conversation toBusinessModel() {
        com.ctrip.implus.lib.model.Conversation conversation = new com.ctrip.implus.lib.model.Conversation();
        // partnerJid is stored as given here, while the rebuilt last message lower-cases its
        // partner.
        conversation.setPartnerId(partnerJid);
        conversation.setOwnerId(IMPlusAccountManager.getInstance().getUid());
        conversation.setType(ConversationType.SINGLE);
        conversation.setTitle(name);
        conversation.setAvatarUrl(avatar);
        conversation.setChannel(ConversationChannel.CTRIP_IM);
        conversation.setBlock(isBlock);
        // Status is always OPEN; nothing from the server data feeds it.
        conversation.setStatus(ConversationStatus.OPEN);
        conversation.setBizType(bizType);
        conversation.setLastActiveTime(lastTimestamp);
        conversation.setCreateTime(createAt);
        conversation.setUnReadCount(unreadCount);
        // threadId, subject and status stay unset on this rebuilt message, so its thread id is
        // null.
        SingleMessage msgInfo = new SingleMessage();
        msgInfo.setPartner(this.partnerJid);
        msgInfo.setFromJid(this.lastMsgSender);
        msgInfo.setCreateTime(this.lastTimestamp);
        msgInfo.setMsgId(this.lastMessageId);
        msgInfo.setBizType(this.bizType);
        msgInfo.setMsgType(this.msgType);
        msgInfo.setMessageBody(this.lastMessage);
        // Read state follows the unread count: 3 unread marks the last message unread, while 0 (or
        // any value not above zero) marks it read.
        if (unreadCount > 0) {
            msgInfo.setIsread(false);
        } else {
            msgInfo.setIsread(true);
        }
        // The receiver is inferred from the sender. If the last sender is the current uid
        // (ignoring case) the message went to the partner; otherwise it went to us. For example,
        // if the partner sent it, toJid becomes our uid.
        if (StringUtils.isEqualsIgnoreCase(this.lastMsgSender, IMPlusAccountManager.getInstance().getUid())) {
            msgInfo.setToJid(partnerJid);
        } else {
            msgInfo.setToJid(IMPlusAccountManager.getInstance().getUid());
        }
        // The last message may be null when its body and type cannot produce content.
        conversation.setLastMsg(msgInfo.toBusinessModel());

        return conversation;
    }
}
