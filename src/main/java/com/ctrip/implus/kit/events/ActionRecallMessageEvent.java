/*
 * Carries a recalled Message together with the id of the chat that the message belongs to.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.lib.model.message.Message;

/**
 * 撤回消息事件
 */
public class ActionRecallMessageEvent {

    public Message chatMessage;

    public String chatId;

    public ActionRecallMessageEvent(Message ctChatMessage, String chatId) {
        this.chatMessage = ctChatMessage;
        this.chatId = chatId;
    }

}
