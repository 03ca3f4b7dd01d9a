/*
 * Holds one process-wide Context. setContext rejects null and stores the argument's application
 * context, and getContext throws IllegalArgumentException until setContext has run.
 */
package com.ctrip.implus.lib.utils;

import android.content.Context;

public final class ContextHolder {
    private static Context context;

    public static Context getContext() {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        } else {
            return context;
        }
    }

    public static void setContext(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must be not null");
        } else {
            ContextHolder.context = context.getApplicationContext();
        }
    }
}
