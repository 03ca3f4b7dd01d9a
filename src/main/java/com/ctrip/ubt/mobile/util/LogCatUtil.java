/*
 * Thin wrappers over android.util.Log that pass each message through String.valueOf, so a null
 * message is printed as the text "null".
 */
package com.ctrip.ubt.mobile.util;

import android.util.Log;

/**
 * Logcat output of the UBT agent.
 */
public class LogCatUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, String.valueOf(msg), e);
    }
}
