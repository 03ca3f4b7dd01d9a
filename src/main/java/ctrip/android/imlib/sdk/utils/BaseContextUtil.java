/*
 * Keeps a single static Context; getApplicationContext returns null until setAppContext has been
 * given a non-null context.
 */
package ctrip.android.imlib.sdk.utils;

import android.content.Context;

/**
 * Holds the application context for the SDK.
 */
public class BaseContextUtil {

    private static Context appContext;

    public static void setAppContext(Context context) {
        if (context != null) {
            // Prefers the application context so that an Activity passed in is not kept alive.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public static Context getApplicationContext() {
        return appContext;
    }
}
