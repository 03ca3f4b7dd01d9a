/*
 * Wraps the message to translate and the feedback flag as public fields, both set once by the
 * constructor.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.lib.model.message.Message;

/**
 * 翻译消息事件; feedback为true时只替换列表中的消息
 */
public class ActionTranslateMessageEvent {

    public Message message;

    public boolean feedback;

    public ActionTranslateMessageEvent(Message message, boolean feedback) {
        this.message = message;
        this.feedback = feedback;
    }
}
