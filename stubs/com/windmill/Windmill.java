// Stand-in for the Windmill HTTP helper (com.windmill), which is not served: builds a request and
// hands it to OkHttp; a POST carries its params as form fields.
package com.windmill;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.windmill.callback.Callback;
import com.windmill.response.WindmillResponse;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Windmill {
    private static final OkHttpClient sClient = new OkHttpClient();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static RequestBuilder post(Context context, String url) {
        return new RequestBuilder(url);
    }

    public static class RequestBuilder {
        private final String mUrl;
        private final Map<String, String> mParams = new LinkedHashMap<>();

        RequestBuilder(String url) {
            mUrl = url;
        }

        public RequestBuilder params(Map<String, String> params) {
            if (params != null) {
                mParams.putAll(params);
            }
            return this;
        }

        public RequestCall build() {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
            return new RequestCall(new Request.Builder().url(mUrl).post(body.build()).build());
        }
    }

    public static class RequestCall {
        private final Request mRequest;

        RequestCall(Request request) {
            mRequest = request;
        }

        public <T> void execute(final Callback<T> callback) {
            callback.onStart();
            sClient.newCall(mRequest).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    postError(callback);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        final T result = callback.parseResponse(new WindmillResponse(response));
                        sMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(result);
                            }
                        });
                    } catch (Exception e) {
                        postError(callback);
                    } finally {
                        response.close();
                    }
                }
            });
        }

        private static void postError(final Callback<?> callback) {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError();
                }
            });
        }
    }
}
