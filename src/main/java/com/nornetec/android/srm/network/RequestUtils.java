package com.nornetec.android.srm.network;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;

public class RequestUtils {

    /**
     * The param object's public fields as a query string, e.g. "?moduleVersion=1.0&appVersion=2.1";
     * null fields are left out, and "" is returned when none is set.
     */
    public static String getParamString(Object param) {
        StringBuilder builder = new StringBuilder();
        for (Field field : param.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(param);
                if (value == null) {
                    continue;
                }
                builder.append(builder.length() == 0 ? "?" : "&")
                        .append(field.getName()).append('=')
                        .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
            } catch (IllegalAccessException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }
}
