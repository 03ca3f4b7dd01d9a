/*
 * Carries the QA message and isExpandClick, which tells an expand tap apart from a
 * transfer-to-agent tap.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.lib.model.message.Message;

/**
 * QA消息转人工、展开点击事件
 */
public class QAMsgAgentClickEvent {

    public boolean isExpandClick;

    public Message message;

    public QAMsgAgentClickEvent(boolean isExpandClick, Message message) {
        this.isExpandClick = isExpandClick;
        this.message = message;
    }
}
