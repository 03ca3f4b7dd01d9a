/*
 * Carries the model of the question item that was tapped inside a QA message.
 */
package com.ctrip.implus.kit.events;

import com.ctrip.implus.lib.model.QuestionItemModel;

/**
 * QA消息问题点击事件
 */
public class QAMsgListItemClickEvent {

    public QuestionItemModel model;

    public QAMsgListItemClickEvent(QuestionItemModel model) {
        this.model = model;
    }
}
