/*
 * Forwards JavaScript debug messages to the application given to init; messages sent before init,
 * or null or empty ones, are dropped.
 */
package com.nornetec.android.srm.utils;

import android.text.TextUtils;

import com.nornetec.android.srm.SrmApplication;

public class DebugUtil {

    private static SrmApplication application;

    public static void init(SrmApplication app) {
        application = app;
    }

    public static void appendText(String msg, @SrmApplication.JsDebugStyle int debugStyle) {
        if (application != null && msg != null && !TextUtils.isEmpty(msg)) {
            application.appendJSDebugString(msg,debugStyle);
        }
    }
}
