/*
 * Carries one conversation-level event: an Event kind plus an optional list of affected
 * conversations, an error code, a conversation id and a sync status. Constructors set only the
 * kind, or the kind with a single conversation wrapped in a new list. Every other field stays null
 * or 0 until its setter is called. The conversation list is held by reference, so the getter and
 * the setter share the live list with callers.
 */
package ctrip.android.imlib.sdk.event;

import ctrip.android.imlib.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.sdk.model.IMConversation;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * IM公共会话事件
 */
public class IMConversationEvent {

    public enum Event {
        NONE,
        //IM变更会话事件
        EVENT_CONVERSATION_CHANGE,
        //IM删除会话事件
        EVENT_CONVERSATION_REMOVE,

        //IM会话同步事件
        EVENT_CONVERSATION_SYNC
    }

    public IMConversationEvent() {
    }

    public IMConversationEvent(Event event) {
        mEvent = event;
    }

    public IMConversationEvent(Event event, IMConversation entity) {
        mEvent = event;
        // Wraps the single conversation in a one-element list, so readers handle one or many
        // conversations the same way.
        this.mConversationList = new ArrayList<>(1);
        mConversationList.add(entity);
    }

    /**
     * 触发本次事件的会话集合
     */
    private List<IMConversation> mConversationList;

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
     * 会话ID
     */
    private String conversationId;


    /**
     * IM端事件，发生同步的状态
     */
    private int syncStatus;

    /**
     * Returns the stored list itself, not a copy, or null if none was ever given.
     */
    public List<IMConversation> getConversationList() {
        return mConversationList;
    }

    /**
     * 替换会话集合，原集合会被清空
     */
    public void setConversationList(List<IMConversation> conversationList) {
        // Empties the old list before swapping it, so anyone still holding it sees no entries. If
        // the same instance is passed back in, it is cleared and then kept, so it ends up empty.
        if (mConversationList != null) {
            this.mConversationList.clear();
        }
        this.mConversationList = conversationList;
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

    /**
     * Holds 0 until set, because it is an int field with no initialiser.
     */
    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

}
