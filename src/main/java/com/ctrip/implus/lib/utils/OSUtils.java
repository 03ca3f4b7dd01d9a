/*
 * Detects Huawei's EMUI. isEmui first reads the EMUI version system property by running getprop,
 * and falls back to the manufacturer name if that property is empty.
 */
package com.ctrip.implus.lib.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Detects the vendor OS build.
 */
public class OSUtils {

    private static final String KEY_EMUI_VERSION_NAME = "ro.build.version.emui";

    /**
     * True on Huawei's EMUI: its version property is set, or the manufacturer is Huawei.
     */
    public static boolean isEmui() {
        // An unset property yields an empty line or null from readLine; both count as not found
        // and lead on to the manufacturer check.
        if (!TextUtils.isEmpty(getSystemProperty(KEY_EMUI_VERSION_NAME))) {
            return true;
        }
        // The null check covers a missing manufacturer value; toLowerCase uses the default locale.
        return Build.MANUFACTURER != null && Build.MANUFACTURER.toLowerCase().contains("huawei");
    }

    private static String getSystemProperty(String name) {
        BufferedReader input = null;
        try {
            // Each call starts a new getprop process and reads only the first line of its output.
            Process p = Runtime.getRuntime().exec("getprop " + name);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            return input.readLine();
        } catch (Exception e) {
            return null;
        } finally {
            // Closing the reader also closes the process's output stream; any failure while
            // closing is ignored.
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
