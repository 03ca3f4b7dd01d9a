package com.ctrip.implus.kit.events;

/**
 * 结束会话事件
 */
public class FinishChatEvent {
}
