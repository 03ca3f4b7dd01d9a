/*
 * Carries the rating message that was tapped and the score chosen on it.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.lib.model.message.Message;

/**
 * 评价消息点击事件
 */
public class CommentMessageClickEvent {

    public Message message;

    public int score;

    public CommentMessageClickEvent(Message message, int score) {
        this.message = message;
        this.score = score;
    }
}
