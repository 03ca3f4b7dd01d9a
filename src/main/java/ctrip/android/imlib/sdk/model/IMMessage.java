/*
 * Models one chat message: its identifiers, the two parties, timestamps, send, receive and play
 * statuses, and a content payload whose concrete type is an IMMessageContent subclass.
 * writeToParcel flattens the fields in a fixed order, leading with the content's class name. The
 * Parcel constructor reads them back in that same order and uses the name to load the class that
 * ParcelUtil needs to rebuild the content. Two messages are equal when their localIds or their
 * messageIds match, and they sort by receivedTime.
 */
package ctrip.android.imlib.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.android.imlib.sdk.constant.ConversationType;
import ctrip.android.imlib.sdk.constant.MessageDirection;
import ctrip.android.imlib.sdk.constant.MessagePlayStatus;
import ctrip.android.imlib.sdk.constant.MessageReceivedStatus;
import ctrip.android.imlib.sdk.constant.MessageSendStatus;
import ctrip.android.imlib.sdk.utils.IMLibUtil;
import ctrip.android.imlib.sdk.utils.ParcelUtil;

public class IMMessage implements Parcelable, Comparable<IMMessage> {

    /**
     * 每一条消息的唯一标识
     */
    private String localId;

    /**
     * 同一会话中消息的 id
     */
    private String messageId;

    /**
     * 会话对方的JID
     */
    private String partnerJId;

    /**
     * 消息的发送方
     */
    private String senderJId;

    /**
     * 消息的内容
     */
    private IMMessageContent content;

    /**
     * 会话类型
     */
    private ConversationType conversationType;

    /**
     * 消息的方向
     */
    private MessageDirection messageDirection;

    /**
     * 服务器时间戳
     */
    private long receivedTime;

    /**
     * 客户端时间戳
     */
    private long sentTime;

    /**
     * 接收到的消息的状态
     */
    private MessageReceivedStatus receivedStatus;

    /**
     * 发送出去的消息的状态
     */
    private MessageSendStatus sendStatus;

    /**
     * 消息的播放状态
     */
    private MessagePlayStatus playStatus;

    /**
     * 扩展字段
     */
    private String extend;

    /**
     * 消息的标识
     */
    private String id;

    /**
     * 该消息属于哪个子Jid，相当于一个子会话的标识
     */
    private String threadId;

    /**
     * 业务类型
     */
    private String bizType;

    /*消息是否在Db中*/
    private int isInDb;

    /**TCP发送时间**/
    private long tcpSendTime;

    /**http 加入队列时间**/
    private long httpInQueueTime;

    /**
     * 消息来源 0:http 1:tcp
     */
    private int isFromTCP;

    /**
     * 消息来源 0:http 1:tcp
     */
    public int getFromTCP() {
        return isFromTCP;
    }

    /**
     * 消息来源 0:http 1:tcp
     */
    public void setFromTCP(int isFromTCP) {
        this.isFromTCP = isFromTCP;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    /**
     * 消息接收状态
     */
    public MessageReceivedStatus getReceivedStatus() {
        return receivedStatus;
    }

    public void setReceivedStatus(MessageReceivedStatus receivedStatus) {
        this.receivedStatus = receivedStatus;
    }

    /**
     * 消息发送状态
     */
    public MessageSendStatus getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(MessageSendStatus sendStatus) {
        this.sendStatus = sendStatus;
    }

    /**
     * 消息的标识
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 每一条消息的唯一标识
     */
    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    /**
     * 同一会话中消息的 id
     */
    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * 会话对方的JID
     */
    public String getPartnerJId() {
        return partnerJId;
    }

    public void setPartnerJId(String partnerJId) {
        this.partnerJId = partnerJId;
    }

    /**
     * 消息的发送方
     */
    public String getSenderJId() {
        return senderJId;
    }

    public void setSenderJId(String senderJId) {
        this.senderJId = senderJId;
    }

    /**
     * 扩展字段
     */
    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }


    /**
     * Leaves every field at its default; callers set what they need, as obtain does.
     */
    public IMMessage() {
    }

    /**
     * 构建一条消息实体
     *
     * @param uid     会话UID
     * @param type    会话类型
     * @param content 消息实体内容
     * @return
     */
    public static IMMessage obtain(
            String uid, ConversationType type, IMMessageContent content) {
        // Only the partner, conversation type and content are set; statuses and direction stay
        // null, and times and flags stay 0 until the caller fills them.
        IMMessage message = new IMMessage();
        message.setPartnerJId(uid);
        message.setConversationType(type);
        message.setContent(content);
        return message;
    }

    /**
     * 会话类型
     *
     * @return
     */
    public ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(ConversationType type) {
        this.conversationType = type;
    }

    /**
     * 消息的方向
     *
     * @return
     */
    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(MessageDirection direction) {
        this.messageDirection = direction;
    }

    /**
     * 服务器时间戳
     *
     * @return
     */
    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    /**
     * 客户端时间戳
     *
     * @return
     */
    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public IMMessageContent getContent() {
        return content;
    }

    public void setContent(IMMessageContent content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 获取子Jid
     */
    public String getThreadId() {
        return threadId;
    }

    /**
     * 设置子Jid
     */
    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public MessagePlayStatus getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(MessagePlayStatus playStatus) {
        this.playStatus = playStatus;
    }

    /* 消息是否在Db*/
    public void setInDb(int isInDb) {
        this.isInDb = isInDb;
    }

    public int getIsInDb() {
        return isInDb;
    }

    /**TCP发送时间**/
    public long getTcpSendTimeTime() {
        return tcpSendTime;
    }

    /**TCP发送时间**/
    public void setTcpSendTimeTime(long tcpSendTime) {
        this.tcpSendTime = tcpSendTime;
    }

    /**http 加入队列时间**/
    public long getHttpInQueueTime() {
        return httpInQueueTime;
    }

    /**http 加入队列时间**/
    public void setHttpInQueueTime(long httpInQueueTime) {
        this.httpInQueueTime = httpInQueueTime;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added, removed or moved
     * on one side must change the same way on the other, or every later read gets the wrong value.
     */
    public IMMessage(Parcel in) {
        Class<? extends IMMessageContent> clazz = null;
        // The first value is the content class name, which is null when the writer's content was
        // null, and then clazz stays null.
        String className = ParcelUtil.readFromParcel(in);
        if (null != className) {
            try {
                // The name is resolved with Class.forName at run time; if the class can't be
                // found, the stack trace is printed and reading goes on with clazz still null.
                clazz = (Class<? extends IMMessageContent>) Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        setId(ParcelUtil.readFromParcel(in));
        setMessageId(ParcelUtil.readFromParcel(in));
        setLocalId(ParcelUtil.readFromParcel(in));
        setPartnerJId(ParcelUtil.readFromParcel(in));
        setSenderJId(ParcelUtil.readFromParcel(in));
        setReceivedTime(ParcelUtil.readLongFromParcel(in));
        setSentTime(ParcelUtil.readLongFromParcel(in));
        // Content sits between the timestamps and the enum ints, matching its position on the
        // write side.
        setContent(ParcelUtil.readFromParcel(in, clazz));
        // Enums travel as ints, and the writer replaces a null enum with a default (NORMAL,
        // UNKNOW, UNREAD, UNKNOWN, UNPLAY). A null before parceling therefore comes back as
        // whatever these lookups give for that default's value, not as null.
        setConversationType(ConversationType.typeOfValue(ParcelUtil.readIntFromParcel(in)));
        setMessageDirection(MessageDirection.directionOfValue(ParcelUtil.readIntFromParcel(in)));
        setReceivedStatus(MessageReceivedStatus.statusOfValue(ParcelUtil.readIntFromParcel(in)));
        setSendStatus(MessageSendStatus.statusOfValue(ParcelUtil.readIntFromParcel(in)));
        setThreadId(ParcelUtil.readFromParcel(in));
        setExtend(ParcelUtil.readFromParcel(in));
        setPlayStatus(MessagePlayStatus.statusOfValue(ParcelUtil.readIntFromParcel(in)));
        setBizType(ParcelUtil.readFromParcel(in));
        // isInDb and isFromTCP are assigned directly; tcpSendTime and httpInQueueTime are not in
        // the parcel, so on this side they stay 0.
        this.isInDb = ParcelUtil.readIntFromParcel(in);
        this.isFromTCP = ParcelUtil.readIntFromParcel(in);
    }

    /**
     * Used by the Parcelable machinery to rebuild an IMMessage through the Parcel constructor and
     * to allocate typed arrays.
     */
    public static final Creator<IMMessage> CREATOR = new Creator<IMMessage>() {
        @Override
        public IMMessage createFromParcel(Parcel in) {
            return new IMMessage(in);
        }

        @Override
        public IMMessage[] newArray(int size) {
            return new IMMessage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        // Writes the concrete content class name first so the reader can load that class before it
        // reads the content; null is written when there is no content.
        ParcelUtil.writeToParcel(dest, getContent() != null ? getContent().getClass().getName() : null);
        ParcelUtil.writeToParcel(dest, getId());
        ParcelUtil.writeToParcel(dest, getMessageId());
        ParcelUtil.writeToParcel(dest, getLocalId());
        ParcelUtil.writeToParcel(dest, getPartnerJId());
        ParcelUtil.writeToParcel(dest, getSenderJId());
        ParcelUtil.writeToParcel(dest, getReceivedTime());
        ParcelUtil.writeToParcel(dest, getSentTime());
        ParcelUtil.writeToParcel(dest, getContent());
        // A null enum is written as a default value so the reader always finds an int at this
        // position.
        ParcelUtil.writeToParcel(dest, getConversationType() == null ? ConversationType.NORMAL.getValue() : getConversationType().getValue());
        ParcelUtil.writeToParcel(dest, getMessageDirection() == null ? MessageDirection.UNKNOW.getValue() : getMessageDirection().getValue());
        ParcelUtil.writeToParcel(dest, getReceivedStatus() == null ? MessageReceivedStatus.UNREAD.getValue() : getReceivedStatus().getValue());
        ParcelUtil.writeToParcel(dest, getSendStatus() == null ? MessageSendStatus.UNKNOWN.getValue() : getSendStatus().getValue());
        ParcelUtil.writeToParcel(dest, getThreadId());
        ParcelUtil.writeToParcel(dest, getExtend());
        ParcelUtil.writeToParcel(dest, getPlayStatus() == null ? MessagePlayStatus.UNPLAY.getValue() : getPlayStatus().getValue());
        ParcelUtil.writeToParcel(dest, getBizType());
        // isInDb and isFromTCP close the record; the TCP send time and HTTP queue time are not
        // written.
        ParcelUtil.writeToParcel(dest, this.getIsInDb());
        ParcelUtil.writeToParcel(dest, this.getFromTCP());
    }

    @Override
    public boolean equals(Object o) {
        if (null == o) {
            return false;
        }

        if (o instanceof IMMessage) {
            IMMessage other = (IMMessage) o;
            // Matches when both localIds pass IMLibUtil.effectiveID and are equal ignoring case,
            // or when both messageIds do. For example, localIds "ab1" and "AB1" are equal even if
            // the messageIds differ.
            if ((IMLibUtil.effectiveID(other.getLocalId()) && IMLibUtil.effectiveID(localId)
                    && other.getLocalId().equalsIgnoreCase(localId))
                    || (IMLibUtil.effectiveID(other.getMessageId()) && IMLibUtil.effectiveID(messageId) && other.getMessageId().equalsIgnoreCase(messageId))) {
                return true;
            }
        }

        // Otherwise this falls back to Object identity, so two distinct instances without a usable
        // matching id are not equal.
        return super.equals(o);
    }

    /**
     * Equality may rest on either localId or messageId, so no field-based hash is consistent with
     * equals. A constant keeps equal messages in the same bucket.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    @Override
    public int compareTo(IMMessage another) {
        // Orders by receivedTime ascending: 100 against 250 gives -1, 250 against 100 gives 1, and
        // equal times give 0. A null argument gives -1, which places this message before it.
        if (null != another) {
            if (this.receivedTime - another.getReceivedTime() > 0) {
                return 1;
            } else if (this.receivedTime - another.getReceivedTime() == 0) {
                return 0;
            } else {
                return -1;
            }
        }

        return -1;
    }
}
