/*
 * Holds one eagerly created instance with a single volatile flag; the send step reads it to decide
 * whether each handled message is also written to the debug log.
 */
package com.ctrip.ubt.mobile;

/**
 * Process-wide UBT switches.
 */
public class UBTInitiator {

    private static final UBTInitiator instance = new UBTInitiator();
    private volatile boolean needDebugLog = false;

    private UBTInitiator() {
    }

    public static UBTInitiator getInstance() {
        return instance;
    }

    public void setNeedDebugLog(boolean needDebugLog) {
        this.needDebugLog = needDebugLog;
    }

    public boolean isNeedDebugLog() {
        return needDebugLog;
    }
}
