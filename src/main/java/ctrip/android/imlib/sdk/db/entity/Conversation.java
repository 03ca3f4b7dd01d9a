/*
 * Holds one conversation as plain mutable fields that the constructors and setters store without
 * conversion or checks. The three int fields, chatType, isBlock and bizType, default to 0 when the
 * no-argument constructor is used. The id is a boxed Long that can be null. Time points and sync
 * markers such as createTime, msgSyncAt and lastServerMsgId are kept as Strings and are not parsed
 * or compared in this class.
 */
package ctrip.android.imlib.sdk.db.entity;

/**
 * A stored conversation: partner id, chat type (1 chat, 2 group chat), display fields and sync points.
 * Entity mapped to table "CONVERSATION" by ConversationDao.
 */
public class Conversation {

    /**
     * A null id marks a conversation that has not been given a row id yet.
     */
    private Long id;
    private String conversationID;
    private String ownerID;
    /**
     * Nothing here restricts the value, so any int, including 0 from the no-argument constructor,
     * can be stored and returned.
     */
    private int chatType;
    private String title;
    private String avatarUrl;
    /**
     * This is an int flag rather than a boolean, so callers must interpret it themselves.
     */
    private int isBlock;
    private int bizType;
    /**
     * The six fields from here on hold timestamps and server ids as text. Ordering or comparing
     * them as times is left to the code that reads them.
     */
    private String createTime;
    private String lastActivityTime;
    private String updateAt;
    private String msgSyncAt;
    private String msgIdSyncAt;
    private String lastServerMsgId;
    private String topAtTime;

    public Conversation() {
    }

    /**
     * Parameters are assigned in the declared order, so swapping two String arguments, for example
     * updateAt and msgSyncAt, would compile but store values in the wrong fields.
     */
    public Conversation(Long id, String conversationID, String ownerID, int chatType, String title, String avatarUrl, int isBlock, int bizType, String createTime, String lastActivityTime, String updateAt, String msgSyncAt, String msgIdSyncAt, String lastServerMsgId, String topAtTime) {
        this.id = id;
        this.conversationID = conversationID;
        this.ownerID = ownerID;
        this.chatType = chatType;
        this.title = title;
        this.avatarUrl = avatarUrl;
        this.isBlock = isBlock;
        this.bizType = bizType;
        this.createTime = createTime;
        this.lastActivityTime = lastActivityTime;
        this.updateAt = updateAt;
        this.msgSyncAt = msgSyncAt;
        this.msgIdSyncAt = msgIdSyncAt;
        this.lastServerMsgId = lastServerMsgId;
        this.topAtTime = topAtTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getConversationID() {
        return conversationID;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public String getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }

    public int getChatType() {
        return chatType;
    }

    /**
     * The given value is stored unchanged, with no range check against the chat types named in the
     * class comment.
     */
    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getIsBlock() {
        return isBlock;
    }

    public void setIsBlock(int isBlock) {
        this.isBlock = isBlock;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getLastActivityTime() {
        return lastActivityTime;
    }

    public void setLastActivityTime(String lastActivityTime) {
        this.lastActivityTime = lastActivityTime;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public String getMsgSyncAt() {
        return msgSyncAt;
    }

    public void setMsgSyncAt(String msgSyncAt) {
        this.msgSyncAt = msgSyncAt;
    }

    public String getMsgIdSyncAt() {
        return msgIdSyncAt;
    }

    public void setMsgIdSyncAt(String msgIdSyncAt) {
        this.msgIdSyncAt = msgIdSyncAt;
    }

    public String getLastServerMsgId() {
        return lastServerMsgId;
    }

    public void setLastServerMsgId(String lastServerMsgId) {
        this.lastServerMsgId = lastServerMsgId;
    }

    public String getTopAtTime() {
        return topAtTime;
    }

    /**
     * The value is stored as given; null is accepted like any other String.
     */
    public void setTopAtTime(String topAtTime) {
        this.topAtTime = topAtTime;
    }
}
