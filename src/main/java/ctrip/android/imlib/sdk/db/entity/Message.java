/*
 * Carries one chat message's stored columns as a mutable bean: identifiers, sender and receiver,
 * type and body, state flags, media paths and receipt data. It is built either empty and filled
 * through setters or in one call through the full constructor, and each getter returns its field
 * exactly as set, without parsing, defaulting or validation.
 */
package ctrip.android.imlib.sdk.db.entity;

/**
 * A stored chat message.
 * Entity mapped to table "MESSAGE" by MessageDao.
 */
public class Message {

    /**
     * Boxed and nullable, while the int and long fields below start at 0 with the empty
     * constructor.
     */
    private Long id;
    private String name;
    /**
     * conversationID, localID and messageID are separate strings; nothing here derives one from
     * another or requires any of them to be set.
     */
    private String conversationID;
    private String localID;
    private String messageID;
    private String msgFrom;
    private String msgTo;
    private String msgType;
    private int bizType;
    /**
     * A long copied as given; this class neither fills it with the current time nor checks it.
     */
    private long timestamp;
    /**
     * isRead, status and ioType are plain ints; the class accepts any value and attaches no
     * meaning to them.
     */
    private int isRead;
    private int status;
    private int ioType;
    /**
     * The body is an opaque String; no format is parsed here.
     */
    private String msgBody;
    private String subject;
    /**
     * Only a String here; no THREAD row is looked up or checked.
     */
    private String threadID;
    private String mediaOriginPath;
    private String mediaThumbPath;
    /**
     * Thumbnail width and height are Strings, not numbers, so code that needs them as sizes has to
     * parse them itself.
     */
    private String mediaThumbWidth;
    private String mediaThumbHeight;
    /**
     * needSync, delFlag and receiptStatus are ints with no range checks; setting delFlag changes
     * only this field and removes nothing.
     */
    private int needSync;
    private int delFlag;
    private int receiptStatus;
    /**
     * Kept apart from timestamp; the two are never compared or derived from each other here.
     */
    private long receiptTime;

    /**
     * Leaves every reference field null and every numeric field 0 until setters run.
     */
    public Message() {
    }

    /**
     * Arguments follow field declaration order; long runs of Strings (name through msgType) and of
     * ints mean a misplaced argument compiles silently, so keep callers aligned with this order.
     */
    public Message(Long id, String name, String conversationID, String localID, String messageID, String msgFrom, String msgTo, String msgType, int bizType, long timestamp, int isRead, int status, int ioType, String msgBody, String subject, String threadID, String mediaOriginPath, String mediaThumbPath, String mediaThumbWidth, String mediaThumbHeight, int needSync, int delFlag, int receiptStatus, long receiptTime) {
        this.id = id;
        this.name = name;
        this.conversationID = conversationID;
        this.localID = localID;
        this.messageID = messageID;
        this.msgFrom = msgFrom;
        this.msgTo = msgTo;
        this.msgType = msgType;
        this.bizType = bizType;
        this.timestamp = timestamp;
        this.isRead = isRead;
        this.status = status;
        this.ioType = ioType;
        this.msgBody = msgBody;
        this.subject = subject;
        this.threadID = threadID;
        this.mediaOriginPath = mediaOriginPath;
        this.mediaThumbPath = mediaThumbPath;
        this.mediaThumbWidth = mediaThumbWidth;
        this.mediaThumbHeight = mediaThumbHeight;
        this.needSync = needSync;
        this.delFlag = delFlag;
        this.receiptStatus = receiptStatus;
        this.receiptTime = receiptTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getConversationID() {
        return conversationID;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public String getLocalID() {
        return localID;
    }

    public void setLocalID(String localID) {
        this.localID = localID;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getMsgFrom() {
        return msgFrom;
    }

    public void setMsgFrom(String msgFrom) {
        this.msgFrom = msgFrom;
    }

    public String getMsgTo() {
        return msgTo;
    }

    public void setMsgTo(String msgTo) {
        this.msgTo = msgTo;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIoType() {
        return ioType;
    }

    public void setIoType(int ioType) {
        this.ioType = ioType;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getThreadID() {
        return threadID;
    }

    public void setThreadID(String threadID) {
        this.threadID = threadID;
    }

    public String getMediaOriginPath() {
        return mediaOriginPath;
    }

    public void setMediaOriginPath(String mediaOriginPath) {
        this.mediaOriginPath = mediaOriginPath;
    }

    public String getMediaThumbPath() {
        return mediaThumbPath;
    }

    public void setMediaThumbPath(String mediaThumbPath) {
        this.mediaThumbPath = mediaThumbPath;
    }

    public String getMediaThumbWidth() {
        return mediaThumbWidth;
    }

    public void setMediaThumbWidth(String mediaThumbWidth) {
        this.mediaThumbWidth = mediaThumbWidth;
    }

    public String getMediaThumbHeight() {
        return mediaThumbHeight;
    }

    public void setMediaThumbHeight(String mediaThumbHeight) {
        this.mediaThumbHeight = mediaThumbHeight;
    }

    public int getNeedSync() {
        return needSync;
    }

    public void setNeedSync(int needSync) {
        this.needSync = needSync;
    }

    public int getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }

    public int getReceiptStatus() {
        return receiptStatus;
    }

    public void setReceiptStatus(int receiptStatus) {
        this.receiptStatus = receiptStatus;
    }

    public long getReceiptTime() {
        return receiptTime;
    }

    public void setReceiptTime(long receiptTime) {
        this.receiptTime = receiptTime;
    }
}
