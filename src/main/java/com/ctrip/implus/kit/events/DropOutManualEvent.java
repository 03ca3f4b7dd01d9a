package com.ctrip.implus.kit.events;

/**
 * 退出排队事件
 */
public class DropOutManualEvent {
}
