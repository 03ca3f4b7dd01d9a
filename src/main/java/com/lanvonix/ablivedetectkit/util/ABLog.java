/*
 * Wraps android.util.Log so that messages at every level are dropped unless logging has been
 * switched on.
 */
package com.lanvonix.ablivedetectkit.util;

import android.util.Log;

public class ABLog {
    /**
     * Starts false, so nothing is logged until setABLogEnable(true) is called. Being static, the
     * switch is shared by every caller in the process.
     */
    private static boolean isCanLog = false;

    /**
     * 开关log
     */
    public static void setABLogEnable(boolean isOpenLog) {
        isCanLog = isOpenLog;
    }

    public static void v(String TAG, String msg) {
        if (isCanLog)
            Log.v(TAG, msg);
    }

    public static void d(String TAG, String msg) {
        if (isCanLog)
            Log.d(TAG, msg);
    }

    public static void i(String TAG, String msg) {
        if (isCanLog)
            Log.i(TAG, msg);
    }

    public static void w(String TAG, String msg) {
        if (isCanLog)
            Log.w(TAG, msg);
    }

    public static void e(String TAG, String msg) {
        if (isCanLog)
            Log.e(TAG, msg);
    }
}
