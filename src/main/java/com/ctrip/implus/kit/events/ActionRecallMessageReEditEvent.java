/*
 * Carries the recalled message's originText and, in getPartnerId, the partner of the chat it came
 * from.
 */
package com.ctrip.implus.kit.events;

/**
 * 撤回消息重新编辑事件
 */
public class ActionRecallMessageReEditEvent {

    public String getPartnerId;

    public String originText;

    public ActionRecallMessageReEditEvent(String getPartnerId, String originText) {
        this.getPartnerId = getPartnerId;
        this.originText = originText;
    }
}
