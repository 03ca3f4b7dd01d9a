/*
 * Carries one message-level event: an Event kind plus, depending on the constructor used, either a
 * list of messages or a revoke notification. It can also carry an error code, a conversation id, a
 * sync status and an input status. Fields not set by the chosen constructor stay null or 0 until
 * their setters run. The message list is held by reference, not copied.
 */
package ctrip.android.imlib.sdk.event;

import ctrip.android.imlib.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.sdk.model.IMMessage;
import ctrip.android.imlib.sdk.model.IMRevokeMessageNotification;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * IM公共消息事件
 */
public class IMMessageEvent {

    public enum Event {
        NONE,
        //IM应用实时接收消息事件
        MESSAGE_RECEIVE,
        //IM接收IM已读回执事件
        MESSAGE_RECEIPT,
        //IM消息同步事件
        MESSAGE_SYNC,
        //应用接收到输入状态变化
        INPUT_STATUS_RECEIVE,
        //IMSocket ack消息发送成功
        ACK_SEND_MESSAGE_OK,
        //接收到分享消息
        MESSAGE_SHARE,
        //消息撤回
        MESSAGE_REVOKE,
        //多端已读
        MESSAGE_MULTIEND_READ
    }

    public IMMessageEvent() {
    }

    public IMMessageEvent(Event event) {
        mEvent = event;
    }

    /**
     * Wraps the single message in a one-element list, so receivers always read messages through
     * getMsgList.
     */
    public IMMessageEvent(Event event, IMMessage entity) {
        mEvent = event;
        this.msgList = new ArrayList<>(1);
        msgList.add(entity);
    }

    /**
     * The message list stays null here, so revoke events must be read through
     * getRevokeMessageNotification.
     */
    public IMMessageEvent(Event event, IMRevokeMessageNotification revokeMessageNotification) {
        mEvent = event;
        this.revokeMessageNotification = revokeMessageNotification;
    }

    /**
     * 触发本次事件的消息集合
     */
    private List<IMMessage> msgList;

    /**
     * 当前事件
     *
     * @see Event
     */
    private Event mEvent;


    /**
     * 错误码
     */
    private IMResultCallBack.ErrorCode errorCode;

    /**
     * Empty until setConversationId is called, because no constructor sets it.
     */
    private String conversationId;

    /**
     * IM端事件，发生同步的状态
     */
    private int syncStatus;

    //输入状态
    private int inputStatus;

    public List<IMMessage> getMsgList() {
        return msgList;
    }

    /**
     * Replaces the reference without clearing the previous list, unlike the conversation event's
     * setter.
     */
    public void setMsgList(List<IMMessage> msgList) {
        this.msgList = msgList;
    }

    public Event getEvent() {
        return mEvent;
    }

    public void setEvent(Event mEvent) {
        this.mEvent = mEvent;
    }

    public IMResultCallBack.ErrorCode getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(IMResultCallBack.ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    /**
     * Input status defaults to 0 when never set.
     */
    public void setInputStatus(int inputStatus) {
        this.inputStatus = inputStatus;
    }

    public int getInputStatus() {
        return inputStatus;
    }

    /**
     * Set only by the revoke constructor and has no setter, so it is null for every other event.
     */
    private IMRevokeMessageNotification revokeMessageNotification;

    public IMRevokeMessageNotification getRevokeMessageNotification() {
        return revokeMessageNotification;
    }

}
