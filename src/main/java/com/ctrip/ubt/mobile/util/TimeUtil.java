package com.ctrip.ubt.mobile.util;

public class TimeUtil {

    /** Sleeps, returning early (with the interrupt flag kept) when interrupted. */
    public static void safeSleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
