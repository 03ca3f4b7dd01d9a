/*
 * Carries the partner id of the new chat and a presenter reference typed only as Object.
 */
package com.ctrip.implus.kit.events;

/**
 * 创建聊天事件; 其他聊天页收到后关闭自己
 */
public class CreateChatEvent {

    public String partnerId;

    public Object presenter;

    public CreateChatEvent(String partnerId, Object presenter) {
        this.partnerId = partnerId;
        this.presenter = presenter;
    }
}
