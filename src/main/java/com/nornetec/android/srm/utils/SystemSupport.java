/*
 * Returns the secure-settings ANDROID_ID when it is non-empty, and QTools.getDeviceId otherwise.
 */
package com.nornetec.android.srm.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class SystemSupport {

    /**
     * The system's ANDROID_ID, else QTools.getDeviceId.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // TextUtils.isEmpty treats both null and "" as missing, so either case falls back.
        return TextUtils.isEmpty(id) ? QTools.getDeviceId(context) : id;
    }
}
