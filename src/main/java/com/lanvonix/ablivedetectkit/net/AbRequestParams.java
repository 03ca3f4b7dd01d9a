/*
 * Builds a request's query string from a key-value map, and the LinkedHashMap makes the pairs come
 * out in insertion order.
 */
package com.lanvonix.ablivedetectkit.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Query parameters of an AbRequest, kept in insertion order.
 */
public class AbRequestParams {
    private final Map<String, String> urlParams = new LinkedHashMap<>();

    /**
     * URL-encoded "key=value" pairs joined with "&", e.g. "idNo=1&orderNo=a%20b".
     */
    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            // The separator goes before every pair except the first, so an empty map gives an
            // empty string.
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                // Key and value are both URL-encoded as UTF-8. URLEncoder.encode throws
                // NullPointerException for a null key or value, and only
                // UnsupportedEncodingException is caught, which UTF-8 does not raise.
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
