package com.ctrip.implus.kit.events;

/**
 * 工作时间修改事件
 */
public class WorkScheduleUpdateEvent {
}
