/*
 * Shared url, tag and headers for request builders; setters return this cast to T, so
 * postString().url(u).content(c) keeps the subclass type.
 */
package android.common.lib.network.okhttp.builder;

import android.common.lib.network.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Common parts of a request: url, cancel tag and headers.
 */
public abstract class OkHttpRequestBuilder<T extends OkHttpRequestBuilder> {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    public T tag(Object tag) {
        this.tag = tag;
        return (T) this;
    }

    public T addHeader(String key, String val) {
        // The map is created on the first header, and a repeated key keeps its first position but
        // takes the last value.
        if (this.headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return (T) this;
    }

    public abstract RequestCall build();
}
