package com.lanvonix.ablivedetectkit.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class ConUtil {

    /**
     * The device id sent with the liveness licence request: made once, then kept in the app's
     * preferences so every request names the same device.
     */
    public static String getUUIDString(Context context) {
        SharedPreferences sp = context.getSharedPreferences("ab_live_detect", Context.MODE_PRIVATE);
        String uuid = sp.getString("key_uuid", null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("key_uuid", uuid).apply();
        }
        return uuid;
    }
}
