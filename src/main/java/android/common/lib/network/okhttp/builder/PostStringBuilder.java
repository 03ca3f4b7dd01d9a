/*
 * Adds a string body and media type to the shared url, tag and headers, and build turns them into
 * an OkHttp POST wrapped in a RequestCall.
 */
package android.common.lib.network.okhttp.builder;

import android.common.lib.network.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POST with a string body; the media type defaults to text/plain.
 */
public class PostStringBuilder extends OkHttpRequestBuilder<PostStringBuilder> {
    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private String content;
    private MediaType mediaType;

    public PostStringBuilder content(String content) {
        this.content = content;
        return this;
    }

    public PostStringBuilder mediaType(MediaType mediaType) {
        this.mediaType = mediaType;
        return this;
    }

    @Override
    public RequestCall build() {
        if (url == null) {
            throw new IllegalArgumentException("url can not be null.");
        }
        // The tag goes onto the Request so that OkHttpUtils.cancelTag can later find this call by
        // it.
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        // A null media type falls back to text/plain UTF-8 and null content to an empty body, so
        // build never fails on them.
        RequestBody body = RequestBody.create(mediaType == null ? MEDIA_TYPE_PLAIN : mediaType, content == null ? "" : content);
        return new RequestCall(builder.post(body).build());
    }
}
