/*
 * Reports whether the device runs API level 21 (Lollipop) or newer.
 */
package com.ctrip.implus.lib.utils;

import android.os.Build;

/**
 * Platform version checks.
 */
public class CompatUtils {

    public static boolean isLollipopCompatible() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
