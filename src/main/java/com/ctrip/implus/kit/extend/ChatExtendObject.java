/*
 * Registration record for a custom chat message type. It pairs a MessageContent class and an
 * optional action string with a view type and the factory that builds the type's holder. Two
 * records count as equal when their message class and action match, whatever their view type or
 * factory.
 */
package com.ctrip.implus.kit.extend;

import android.text.TextUtils;

import com.ctrip.implus.lib.model.message.MessageContent;

public class ChatExtendObject<T extends MessageContent> {

    /* 消息类型 用于注册时候分配 */
    private int viewType;
    /* 消息类型对应的消息体的内容类 */
    private Class<T> messageClass;
    /* 消息对应的holder生成接口 */
    private ChatExtendHolderFactory listener;
    private String action;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public Class<T> getMessageClass() {
        return messageClass;
    }

    public void setMessageClass(Class<T> messageClass) {
        this.messageClass = messageClass;
    }

    public ChatExtendHolderFactory getListener() {
        return listener;
    }

    public void setListener(ChatExtendHolderFactory listener) {
        this.listener = listener;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public ChatExtendObject(Class<T> messageClass, ChatExtendHolderFactory listener) {
        setAction(null);
        // -2 is the view type used when the caller gives none.
        setViewType(-2);
        setMessageClass(messageClass);
        setListener(listener);
    }

    public ChatExtendObject(int viewType, Class<T> messageClass, ChatExtendHolderFactory listener) {
        setAction(null);
        setViewType(viewType);
        setMessageClass(messageClass);
        setListener(listener);
    }

    public ChatExtendObject(String action, int viewType, Class<T> messageClass, ChatExtendHolderFactory listener) {
        setAction(action);
        setViewType(viewType);
        setMessageClass(messageClass);
        setListener(listener);
    }

    @Override
    public boolean equals(Object o) {
        // Only messageClass and action are compared, and TextUtils.equals treats two null actions
        // as equal. So (Foo.class, null, view type 5) equals (Foo.class, null, view type 9). When
        // the other record has no message class, only identity counts.
        if (o instanceof ChatExtendObject) {
            ChatExtendObject ob = (ChatExtendObject) o;
            if (ob.getMessageClass() != null) {
                return ob.messageClass.equals(messageClass) && TextUtils.equals(ob.action, action);
            }
        }
        return super.equals(o);
    }
}
