/*
 * Debug logging switch: i passes messages to android.util.Log.i only after setABLogEnable(true),
 * and because the flag is static it applies to every caller.
 */
package com.lanvonix.abauthenticationkit.utils;

import android.util.Log;

public class ABLog {
    /**
     * Logging is off until enabled, process-wide.
     */
    private static boolean isCanLog = false;

    public static void setABLogEnable(boolean isOpenLog) {
        isCanLog = isOpenLog;
    }

    public static void i(String TAG, String msg) {
        if (isCanLog)
            Log.i(TAG, msg);
    }
}
