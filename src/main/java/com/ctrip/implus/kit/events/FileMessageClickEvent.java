/*
 * Carries the tapped file message together with the boolean right supplied when the event is
 * built.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.lib.model.message.Message;

/**
 * 文件消息点击事件
 */
public class FileMessageClickEvent {

    public Message chatMessage;

    public boolean right;

    public FileMessageClickEvent(Message chatMessage, boolean right) {
        this.chatMessage = chatMessage;
        this.right = right;
    }
}
