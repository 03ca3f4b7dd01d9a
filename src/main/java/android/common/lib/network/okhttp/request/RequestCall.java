/*
 * Wraps one Request; execute makes a Call on the shared OkHttpUtils client, stores it for getCall
 * and enqueues it. The anonymous OkHttp callback then sorts the outcome: cancel, failed status or
 * parse error go to onError, and otherwise the parsed value goes to onResponse.
 */
package android.common.lib.network.okhttp.request;

import android.common.lib.network.okhttp.OkHttpUtils;
import android.common.lib.network.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One built request. execute() enqueues it on the shared client; the callback runs on OkHttp's
 * worker thread.
 */
public class RequestCall {
    private final Request request;
    /**
     * Null until execute runs; each execute replaces it with a new Call.
     */
    private Call call;

    public RequestCall(Request request) {
        this.request = request;
    }

    public Call getCall() {
        return call;
    }

    /**
     * A transport failure, a non-2xx status or a parse failure reaches onError; otherwise
     * onResponse gets the parsed body.
     */
    public <T> void execute(final Callback<T> callback) {
        // Every call passes id 0 to the callback.
        final int id = 0;
        call = OkHttpUtils.getInstance().getOkHttpClient().newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onError(call, e, id);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A call canceled after its response arrived is reported as an error and not
                    // parsed.
                    if (call.isCanceled()) {
                        if (callback != null) {
                            callback.onError(call, new IOException("Canceled!"), id);
                        }
                        return;
                    }
                    // isSuccessful covers codes 200 to 299; a 404, for instance, reaches onError
                    // with the code in its message.
                    if (!response.isSuccessful()) {
                        if (callback != null) {
                            callback.onError(call, new IOException("request failed , response's code is : " + response.code()), id);
                        }
                        return;
                    }
                    if (callback != null) {
                        T result;
                        try {
                            // Only parsing is wrapped, so an exception thrown from onResponse is
                            // not turned into onError.
                            result = callback.parseNetworkResponse(response, id);
                        } catch (Exception e) {
                            callback.onError(call, e, id);
                            return;
                        }
                        callback.onResponse(result, id);
                    }
                } finally {
                    // Closes the body on every path, including when no callback was given.
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }
}
