/*
 * Sends debug text to logcat only when HttpConfig allows it, always sends errors, and forwards
 * metrics to the configured ILoggerFactory. A NullPointerException from calls made before
 * HttpConfig is set up is caught.
 */
package ctrip.android.http;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Logging of the HTTP layer: text goes to logcat when HttpConfig allows it, metrics go to the
 * app's ILoggerFactory.
 */
class LogUtil {

    private static final String TAG = "CtripHTTP";

    private static boolean showLog() {
        // A NullPointerException here means HttpConfig is not initialised yet, so debug logging
        // stays off.
        try {
            return HttpConfig.getHttpConfig().canShowLog();
        } catch (NullPointerException e) {
            return false;
        }
    }

    static void d(String msg) {
        if (showLog()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, String.valueOf(msg), throwable);
    }

    static void log(String key, Number value, Map<String, String> tags) {
        try {
            ILoggerFactory factory = HttpConfig.getHttpConfig().iLoggerFactory;
            if (factory != null) {
                // The factory always gets a fresh HashMap, empty for null tags, so it never holds
                // the caller's map.
                factory.log(key, value, tags == null ? new HashMap<String, String>() : new HashMap<>(tags));
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "log " + key + " before HttpConfig.init");
        }
    }
}
