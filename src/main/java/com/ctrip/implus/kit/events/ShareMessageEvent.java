/*
 * Carries a shared message together with the MessageSendStatus it has moved to.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;

/**
 * 分享消息状态变化事件
 */
public class ShareMessageEvent {

    public Message message;

    public MessageSendStatus messageStatus;

    public ShareMessageEvent(Message message, MessageSendStatus messageStatus) {
        this.message = message;
        this.messageStatus = messageStatus;
    }
}
