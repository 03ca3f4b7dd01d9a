/*
 * Holds shared constants: the option key "PVSpecify" and the realtime dispatch priority.
 */
package com.ctrip.ubt.mobile;

public class UBTConstant {

    public static final String UBTOptionKeyPageviewSpecify = "PVSpecify";

    // 实时推送的消息队列默认优先级是99
    public static final short DISPATCH_REALTIME_PRIORITY = 99;
}
