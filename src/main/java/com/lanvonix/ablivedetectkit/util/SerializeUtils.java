package com.lanvonix.ablivedetectkit.util;

import com.google.gson.Gson;

/**
 * JSON bodies of the SDK's requests.
 */
public class SerializeUtils {
    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }
}
