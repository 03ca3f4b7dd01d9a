/*
 * Sends location-package logs to logcat under one tag and monitor values to UBT with their
 * parameters turned into strings.
 */
package ctrip.android.location;

import android.util.Log;

import com.ctrip.ubt.mobile.UBTMobileAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Logging of the location package: text to logcat, monitors to UBT.
 */
public class LocationLogUtil {

    private static final String TAG = "CTLocation";

    public static void d(String msg) {
        // String.valueOf turns a null message into "null" before it reaches Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logMonitor(String code, Number value, Map<String, Object> params) {
        // A null params map gives empty tags, and a null value becomes the string "null".
        Map<String, String> tags = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                tags.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        UBTMobileAgent.getInstance().trackMonitor(code, value, tags);
    }
}
