/*
 * Carries the message chosen for forwarding together with the id of the chat it was taken from.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.lib.model.message.Message;

/**
 * 转发消息事件
 */
public class ActionForwardMessageEvent {

    public Message chatMessage;

    public String chatId;

    public ActionForwardMessageEvent(Message chatMessage, String chatId) {
        this.chatMessage = chatMessage;
        this.chatId = chatId;
    }
}
