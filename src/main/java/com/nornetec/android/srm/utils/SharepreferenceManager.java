/*
 * Wraps one private preferences file with typed getters and setters for string and boolean values.
 * Each call fetches the file again through the application context, and each setter commits its
 * single change immediately.
 */
package com.nornetec.android.srm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings (server addresses, login state, push and tab settings), kept in the
 * preferences file "srm".
 */
public class SharepreferenceManager {
    public static final String PREFS_NAME = "srm";

    private static SharedPreferences getPreferences(Context context) {
        // Using the application context makes every caller, activity or service, reach the same
        // file.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key was never set.
     */
    public static String getString(Context context, String key) {
        // The default is null, so callers must check for it before using the value.
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        // commit writes synchronously on the calling thread, and its success result is discarded.
        getPreferences(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        // Missing keys read as false.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }
}
