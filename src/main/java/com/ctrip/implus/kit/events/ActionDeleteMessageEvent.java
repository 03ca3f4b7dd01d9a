/*
 * Carries the message chosen for deletion together with the id of the chat it belongs to.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.lib.model.message.Message;

/**
 * 删除消息事件
 */
public class ActionDeleteMessageEvent {

    public Message chatMessage;

    public String chatId;

    public ActionDeleteMessageEvent(Message chatMessage, String chatId) {
        this.chatMessage = chatMessage;
        this.chatId = chatId;
    }
}
