/*
 * Models one chat message: local and server ids, partner and sender/receiver ids, send and receive
 * times, status enums for sending, reading, receipt and playback, and a polymorphic MessageContent
 * payload. Beyond plain accessors, it defines three behaviours that callers depend on. Parcel
 * round trips record the content's class name so the payload can be recreated. Equality uses
 * either the local id or the server message id. Ordering is newest-first, using the time that
 * matches each message's direction. The partner id is always set through setPartnerId, which
 * lowercases it, including in obtain, the Parcel constructor and copy.
 */
package com.ctrip.implus.lib.model.message;

import android.common.lib.logcat.L;
import android.os.Parcel;
import android.os.Parcelable;

import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.MessagePlayStatus;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;
import com.ctrip.implus.lib.sdkenum.MessageReceiptStatus;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.StringUtils;

public class Message implements Cloneable, Parcelable, Comparable<Message> {

    private long id;
    private String localId;
    private String messageId;
    private String partnerId;
    private String messageFromId;
    private String messageToId;
    private long sendTime;
    private long receivedTime;
    private MessageSendStatus sendStatus;
    private MessageReadStatus readStatus;
    private MessageReceiptStatus receiptStatus;
    private long receiptTime;
    private String extend;
    private MessagePlayStatus playStatus;
    private String bizType;
    private String threadId;
    private ConversationType conversationType;
    private MessageDirection messageDirection;

    private MessageContent content;

    public Message() {

    }

    /**
     * Sets only the partner, conversation type and content. Ids, times and statuses stay null or
     * zero, so writeToParcel falls back to its defaults for the null enums.
     */
    public static Message obtain(String partnerId, ConversationType conversationType, MessageContent content) {
        Message obj = new Message();
        obj.setPartnerId(partnerId);
        obj.setConversationType(conversationType);
        obj.setContent(content);
        return obj;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        // The value is stored lowercased through StringUtils.toLowerCase, so getPartnerId may
        // differ in case from the string passed in.
        this.partnerId = StringUtils.toLowerCase(partnerId);
    }

    public String getMessageFromId() {
        return messageFromId;
    }

    public void setMessageFromId(String messageFromId) {
        this.messageFromId = messageFromId;
    }

    public String getMessageToId() {
        return messageToId;
    }

    public void setMessageToId(String messageToId) {
        this.messageToId = messageToId;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public MessageSendStatus getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(MessageSendStatus sendStatus) {
        this.sendStatus = sendStatus;
    }

    public MessageReadStatus getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(MessageReadStatus readStatus) {
        this.readStatus = readStatus;
    }

    public MessageReceiptStatus getReceiptStatus() {
        return receiptStatus;
    }

    public void setReceiptStatus(MessageReceiptStatus receiptStatus) {
        this.receiptStatus = receiptStatus;
    }

    public long getReceiptTime() {
        return receiptTime;
    }

    public void setReceiptTime(long receiptTime) {
        this.receiptTime = receiptTime;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        this.messageDirection = messageDirection;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public MessagePlayStatus getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(MessagePlayStatus playStatus) {
        this.playStatus = playStatus;
    }

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; adding or moving a field on only
     * one side shifts every later value. Enum ints go back through each enum's fromValue or
     * statusOfValue, so an enum that was null when written comes back as its default value, not
     * null.
     */
    public Message(Parcel in) {
        setId(in.readLong());
        setLocalId(in.readString());
        setMessageId(in.readString());
        setPartnerId(in.readString());
        setConversationType(ConversationType.fromValue(in.readInt()));

        setMessageFromId(in.readString());
        setMessageToId(in.readString());
        setSendTime(in.readLong());
        setReceivedTime(in.readLong());
        setMessageDirection(MessageDirection.fromValue(in.readInt()));

        setSendStatus(MessageSendStatus.fromValue(in.readInt()));
        setReadStatus(MessageReadStatus.fromValue(in.readInt()));
        setReceiptStatus(MessageReceiptStatus.fromValue(in.readInt()));
        setReceiptTime(in.readLong());
        setThreadId(in.readString());


        setBizType(in.readString());
        setExtend(in.readString());
        setPlayStatus(MessagePlayStatus.statusOfValue(in.readInt()));


        Class<? extends MessageContent> clazz = null;
        // The content's class name comes before the content itself. It is null when the message
        // had no content.
        String classname = in.readString();

        if (classname != null) {
            // If the class name is unknown, the exception is logged and a null loader is passed
            // on, so readParcelable falls back to its default class loader.
            try {
                clazz = (Class<? extends MessageContent>) Class.forName(classname);
            } catch (ClassNotFoundException e) {
                L.exception(e);
            }
        }

        // content is written as null when the message has none
        Parcelable messageContent = in.readParcelable(clazz != null ? clazz.getClassLoader() : null);

        // A parcelable that is not a MessageContent is dropped, and content stays null.
        if (messageContent != null && messageContent instanceof MessageContent) {
            MessageContent content = (MessageContent) messageContent;
            setContent(content);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeLong(id);
        dest.writeString(localId);
        dest.writeString(messageId);
        dest.writeString(partnerId);
        // Each null enum is written as a fixed default: GROUP, SEND, SENT, UNREAD, UNREAD and PLAY
        // in that order. A message sent through a Parcel therefore comes back with these values
        // instead of null.
        dest.writeInt(conversationType == null ? ConversationType.GROUP.getValue() : conversationType.getValue());

        dest.writeString(messageFromId);
        dest.writeString(messageToId);
        dest.writeLong(sendTime);
        dest.writeLong(receivedTime);

        dest.writeInt(messageDirection == null ? MessageDirection.SEND.getValue() : messageDirection.getValue());
        dest.writeInt(sendStatus == null ? MessageSendStatus.SENT.getValue() : sendStatus.getValue());

        dest.writeInt(readStatus == null ? MessageReadStatus.UNREAD.getValue() : readStatus.getValue());
        dest.writeInt(receiptStatus == null ? MessageReceiptStatus.UNREAD.getValue() : receiptStatus.getValue());
        dest.writeLong(receiptTime);
        dest.writeString(threadId);

        dest.writeString(bizType);
        dest.writeString(extend);
        dest.writeInt(playStatus == null ? MessagePlayStatus.PLAY.getValue() : playStatus.getValue());

        // The class name is written ahead of the Parcelable so the reader can pick a class loader.
        // A null content writes null for both.
        dest.writeString(getContent() != null ? getContent().getClass().getName() : null);
        dest.writeParcelable(this.content, 0);

    }

    /**
     * Two messages are equal when both local ids pass MessageUtils.effectiveID and match ignoring
     * case, or when both message ids do. For example, local ids "abc" and "ABC" match even when
     * the message ids differ. Content and all other fields are ignored. A non-Message argument is
     * never equal, because super.equals is Object identity and identity has already been checked.
     */
    @Override
    public boolean equals(Object o) {
        boolean isTheSame = false;
        if (o == null) {
            isTheSame = false;
        } else if (o == this) {
            isTheSame = true;
        } else if (o instanceof Message) {
            Message other = (Message) o;
            if ((MessageUtils.effectiveID(other.getLocalId()) && MessageUtils.effectiveID(this.localId)
                    && other.getLocalId().equalsIgnoreCase(this.localId))
                    ||
                    (MessageUtils.effectiveID(other.getMessageId()) && MessageUtils.effectiveID(this.messageId)
                            && other.getMessageId().equalsIgnoreCase(this.messageId))) {
                isTheSame = true;
            }
        } else {
            isTheSame = super.equals(o);
        }
        return isTheSame;
    }

    @Override
    public int hashCode() {
        // Equality may rest on either the local id or the server id, so only a constant hash stays
        // consistent with equals.
        return 0;
    }

    /**
     * A shallow copy from Object.clone: the clone shares the same MessageContent and other object
     * references with the original.
     */
    @Override
    public Message clone() throws CloneNotSupportedException {
        try {
            Message bean = (Message) super.clone();
            return bean;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Uses receivedTime for RECEIVE messages and sendTime for every other direction, including
     * null. For example, self sent at 200 against another received at 100 gives a difference of
     * 100 > 0, so the result is -1 and self sorts first. A null argument also gives -1.
     */
    @Override
    public int compareTo(Message another) {
        int result = -1;
        if (another == null) {
            result = -1;
        } else {
            long selfTime;
            if (messageDirection == MessageDirection.RECEIVE) {
                selfTime = receivedTime;
            } else {
                selfTime = sendTime;
            }

            long anotherTime;
            if (another.getMessageDirection() == MessageDirection.RECEIVE) {
                anotherTime = another.getReceivedTime();
            } else {
                anotherTime = another.getSendTime();
            }

            // later messages sort first
            if ((selfTime - anotherTime) <= 0) {
                // Equal times give 0. An earlier self time gives 1, which places self after the
                // other message.
                result = (selfTime - anotherTime) == 0 ? 0 : 1;
            } else {
                result = -1;
            }
        }

        return result;
    }


    /**
     * Builds a new Message field by field. The content object is shared, not copied. id,
     * messageFromId, messageToId, receiptStatus and receiptTime are not carried over and stay zero
     * or null. The log line reads o's message id, so o must be non-null.
     */
    public static Message copy(Message o) {
        L.d("ImkitChatMessage parse & messageid = " + o.getMessageId());
        Message message = new Message();
        message.setSendStatus(o.getSendStatus());
        message.setReceivedTime(o.getReceivedTime());
        message.setContent(o.getContent());
        message.setConversationType(o.getConversationType());
        message.setExtend(o.getExtend());
        message.setLocalId(o.getLocalId());
        message.setMessageDirection(o.getMessageDirection());
        message.setMessageId(o.getMessageId());

        message.setPartnerId(o.getPartnerId());

        message.setPlayStatus(o.getPlayStatus());

        message.setReadStatus(o.getReadStatus());
        message.setThreadId(o.getThreadId());
        message.setSendTime(o.getSendTime());
        message.setBizType(o.getBizType());
        return message;

    }

    /**
     * Lets Android recreate Message objects from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {

        @Override
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

}
