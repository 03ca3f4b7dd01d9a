/*
 * Logs each request as it passes down the OkHttp chain, and optionally the response that comes
 * back. Lines, plus any body with a text-like media type, go through L.d under the tag; a failure
 * while logging goes to L.exception and does not stop the request.
 */
package android.common.lib.network.okhttp.log;

import android.common.lib.logcat.L;
import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/**
 * Logs each request (method, url, headers, text body) and, when showResponse is set, each
 * response (code, url and text body) through L under the given tag.
 */
public class LoggerInterceptor implements Interceptor {
    /**
     * At most 1 MiB of a response body is peeked for the log, so larger bodies show cut at that
     * size.
     */
    private static final long MAX_LOGGED_BODY = 1024 * 1024;

    private final String tag;
    private final boolean showResponse;

    public LoggerInterceptor(String tag, boolean showResponse) {
        // A null or empty tag falls back to OkHttpUtils.
        this.tag = TextUtils.isEmpty(tag) ? "OkHttpUtils" : tag;
        this.showResponse = showResponse;
    }

    public LoggerInterceptor(String tag) {
        this(tag, false);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        logRequest(request);
        // If proceed throws, the exception passes out unchanged and no response is logged.
        Response response = chain.proceed(request);
        if (showResponse) {
            logResponse(response);
        }
        return response;
    }

    private void logRequest(Request request) {
        try {
            L.d(tag, "request: " + request.method() + " " + request.url() + " headers: " + request.headers().toString().replace('\n', ';'));
            RequestBody body = request.body();
            if (body != null && isText(body.contentType())) {
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                L.d(tag, "request body: " + buffer.readUtf8());
            }
        } catch (Exception e) {
            L.exception(tag, e);
        }
    }

    private void logResponse(Response response) {
        try {
            L.d(tag, "response: " + response.code() + " " + response.request().url());
            ResponseBody body = response.body();
            if (body != null && isText(body.contentType())) {
                // peekBody leaves the real body unread, so downstream code can still consume it.
                L.d(tag, "response body: " + response.peekBody(MAX_LOGGED_BODY).string());
            }
        } catch (Exception e) {
            L.exception(tag, e);
        }
    }

    private boolean isText(MediaType mediaType) {
        if (mediaType == null) {
            return false;
        }
        String subtype = mediaType.subtype() == null ? "" : mediaType.subtype().toLowerCase();
        // For example, application/json; charset=utf-8 matches on the json subtype and text/plain
        // on the type, while image/png is skipped.
        return "text".equals(mediaType.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("html") || subtype.contains("x-www-form-urlencoded");
    }
}
