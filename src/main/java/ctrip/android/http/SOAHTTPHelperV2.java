/*
 * Sends BaseHTTPRequest objects and delivers the parsed results through HttpCallback on the main
 * thread. doRequest builds the URL and hands the request either to the configured interceptor or,
 * by method, to the shared CtripHTTPClientV2. It returns a tag that cancelRequest uses later to
 * stop the request; interceptor tags are prefixed with the URL and a colon so cancelRequest can
 * route them back. Responses are decoded with the request's encoding and parsed to a JSONObject or
 * the given class, and a ResponseStatus Ack of Failure becomes a failure callback. HttpConfig.init
 * must run before any request.
 */
package ctrip.android.http;

import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import okhttp3.Response;

public class SOAHTTPHelperV2 {

    private CtripHTTPClientV2 httpClient;
    /**
     * Lower bound in ms for the timeout given to a retry.
     */
    private static final int kMinTimeout = 5000;
    private static SOAHTTPHelperV2 instance;
    /**
     * Exception message that marks a connection failure eligible for a retry within the original
     * timeout.
     */
    public static final String TCP_CONNECTION_FAIL = "tcp_connection_fail_need_retry";

    /**
     * Created lazily on the first call and reused after that; the client is fetched once, in the
     * constructor.
     */
    public static SOAHTTPHelperV2 getInstance() {
        if(instance == null) {
            instance = new SOAHTTPHelperV2();
        }
        return instance;
    }

    private SOAHTTPHelperV2() {
        httpClient = CtripHTTPClientV2.getInstance();
    }

    public static interface HttpCallback<T> {
        void onSuccess(T response);
        void onFailed(BaseHTTPRequest request, Exception e);
    }

    /**
     * Returns the tag from doRequest, or null when the request is null or doRequest throws; in
     * both cases the failure goes to the callback instead of being thrown.
     */
    public <T extends BaseHTTPRequest, V extends BaseHTTPResponse> String sendRequest(final T request, Class<V> responseBodyClass, HttpCallback<V> callback) {
        String tag = null;
        try {
            if (request == null) {
                invokeFailedCallback(callback,request,new NullPointerException("request is null!"));
                return tag;
            }
            tag = doRequest(request, responseBodyClass, callback);
        }catch (Exception e) {
            invokeFailedCallback(callback, request, e);
        }
        return tag;
    }

    /**
     * Same as the typed variant, but parses the body into a fastjson JSONObject.
     */
    public <T extends BaseHTTPRequest> String sendRequest(final T request,  HttpCallback<JSONObject> callback) {
        String tag = null;
        try {
            if (request == null) {
                invokeFailedCallback(callback,request,new NullPointerException("request is null!"));
                return tag;
            }
            tag = doRequest(request, JSONObject.class, callback);
        }catch (Exception e) {
            invokeFailedCallback(callback, request, e);
        }

        return tag;
    }

    private <T extends BaseHTTPRequest, V> String doRequest(final T request, final Class<V> responseBodyClass, final HttpCallback<V> callback) throws NoSuchAlgorithmException, KeyManagementException {
        String tag = null;
        // Taken once per attempt; a retry calls doRequest again and so starts a new clock with the
        // shortened timeout.
        final long startTimestamp = System.currentTimeMillis();
        CtripHTTPCallbackV2 ctripHTTPCallback = new CtripHTTPCallbackV2() {
            @Override
            public void onFailure(CtripHttpFailure job) {
                long costTime = System.currentTimeMillis() - startTimestamp;
                // Retries only when the failure message is TCP_CONNECTION_FAIL and time remains.
                // Example: with a timeout of 30000, a failure after 12000 ms gives a retry timeout
                // of 18000; a failure after 27000 gives 3000, which is raised to kMinTimeout 5000;
                // a failure at or after 30000 is reported.
                if(job != null && job.getException() != null && TCP_CONNECTION_FAIL.equals(job.getException().getMessage()) && costTime < request.getTimeout()) {
                    try {
                        String url = generateUrl(request);
                        // A retry happens only for URLs the interceptor claims. Setting isRetry
                        // makes the next doRequest skip the interceptor and go through httpClient,
                        // and the flag stays set on the request afterwards.
                        if(HttpConfig.getHttpConfig().httpRequestInterceptor != null && HttpConfig.getHttpConfig().httpRequestInterceptor.needInterceptSOARequest(url, "")) {
                            int retryTimeout = (int)(request.getTimeout() - costTime);
                            LogUtil.d("http do request retry retryTimeout="+retryTimeout);
                            request.setRetry(true);
                            request.setTimeout(retryTimeout < kMinTimeout ? kMinTimeout : retryTimeout);
                            doRequest(request,responseBodyClass,callback);
                            LogUtil.d("http do request retry");
                        } else {
                            invokeFailedCallback(callback, request, job.getException());
                        }
                    }catch (Exception e){
                        LogUtil.e("retry error:"+e.getMessage());
                    }
                }else {
                    invokeFailedCallback(callback, request, job.getException());
                }
            }

            @Override
            public void onResponse(CtripHttpResponse response) {
                // Without a callback the body is never read.
                if (callback != null) {
                    Object resp;
                    try {
                        resp = null;
                        // A null response class yields a null result, which isAckFailed treats as
                        // success.
                        if (responseBodyClass != null) {
                            resp =parseResponse(response.getResponse());
                        }
                        if (isAckFailed(resp)) {
                            invokeFailedCallback(callback,request,new SOAACKException("soa http ACK is failed"));
                        } else {
                            invokeSuccessCallback(callback,(V) resp);
                        }

                    } catch (Exception e) {
                        invokeFailedCallback(callback,request,e);
                    }
                }
            }

            private V parseResponse(Response okHttpResponse) throws IOException {
                String response = new String(okHttpResponse.body().bytes(), request.getEncoding());
                LogUtil.d("SOAHTTPHelper response:" + okHttpResponse.request().url().toString() + ", " + response);
                return responseBodyClass == JSONObject.class ? (V) JSON.parseObject(response) : JsonUtils.parse(response,responseBodyClass);
            }

        };
        String url = generateUrl(request);
        if (HttpConfig.getHttpConfig().canShowLog()) {
            LogUtil.d("SOAHTTPHelper request:" + url + "," + JsonUtils.toJson(request.getParams()));
        }
        LogUtil.d("SOAHTTPHelper request:" + url + ",isRetry="+request.isRetry());
        String body = JsonUtils.toJson(request.getParams());
        // First attempts for URLs the interceptor claims go to it, with the fastjson head, the
        // body as JSON, the current time as a string and the timeout.
        if(!request.isRetry() && HttpConfig.getHttpConfig().httpRequestInterceptor != null && HttpConfig.getHttpConfig().httpRequestInterceptor.needInterceptSOARequest(url, body)) {
            tag = HttpConfig.getHttpConfig().httpRequestInterceptor.interceptSOARequest(url, request.getMethod().name(), HttpConfig.getHttpConfig().httpHeaderFactory.getFastJsonHead(null), body, System.currentTimeMillis() + "", request.getTimeout(), "Native SOA", ctripHTTPCallback);
            tag = url + ":" + tag;
        }else {
            switch (request.getMethod()) {
                case POST:
                    tag = httpClient.asyncPost(url, request.getParams(), ctripHTTPCallback, request.getTimeout(), HttpConfig.getHttpConfig().httpHeaderFactory.getHttpHeaders());
                    break;
                case GET:
                    tag = httpClient.asyncGet(url, request.getParams(), ctripHTTPCallback, request.getTimeout(), HttpConfig.getHttpConfig().httpHeaderFactory.getHttpHeaders());
                    break;
                // No request is sent and the callback is not invoked; the returned tag is null.
                case MULTIPART_POST:
                    LogUtil.e("multipart post not supported yet!");
                    break;
            }
        }
        return tag;
    }

    /**
     * Uses fullUrl when set, else getUrl(), and builds a URL from the path only when both are
     * empty. The path is trimmed and one leading slash removed unless the path is just "/", so "
     * /user/info " becomes "user/info"; SOAHTTPUtil.generateUrl then combines it with the https
     * flag.
     */
    public String generateUrl(BaseHTTPRequest request){
        String totalUrl = null;
        if(TextUtils.isEmpty(request.fullUrl)){
            totalUrl = request.getUrl();
        }else{
            totalUrl = request.fullUrl;
        }
        if(TextUtils.isEmpty(totalUrl)){
            String path = request.getPath();
            if (!TextUtils.isEmpty(path)) {
                path = path.trim();
                if (path.startsWith("/") && path.length() > 1) {
                    path = path.substring(1, path.length());
                }
            }
            totalUrl = SOAHTTPUtil.generateUrl(path, request.isHttps());
        }
        return totalUrl;
    }

    /**
     * Calls onFailed directly on the main thread and posts it there from any other thread; a null
     * callback is ignored. invokeSuccessCallback below follows the same rule for onSuccess.
     */
    private void invokeFailedCallback(final HttpCallback httpCallback, final BaseHTTPRequest request, final Exception e) {
        if (httpCallback != null) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    public void run() {
                        httpCallback.onFailed(request, e);
                    }
                });
            } else {
                httpCallback.onFailed(request, e);
            }
        }
    }

    private void invokeSuccessCallback(final HttpCallback httpCallback, final Object response) {
        if (httpCallback != null) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    public void run() {
                        httpCallback.onSuccess(response);
                    }
                });
            } else {
                httpCallback.onSuccess(response);
            }
        }
    }

    /**
     * Typed responses match Ack against "Failure" exactly, while JSONObject responses ignore case,
     * so "failure" fails only a JSONObject response. A missing ResponseStatus or any other type
     * counts as success.
     */
    private <V> boolean isAckFailed(V response) {
        if (response instanceof BaseHTTPResponse) {
            if (((BaseHTTPResponse) response).ResponseStatus != null) {
                if (TextUtils.equals(((BaseHTTPResponse) response).ResponseStatus.Ack, "Failure")) {
                    return true;
                }
            }
        } else if (response instanceof JSONObject) {
            JSONObject res = ((JSONObject) response).getJSONObject("ResponseStatus");
            if (res != null) {
                if ("Failure".equalsIgnoreCase(res.getString("Ack"))) {
                    return true;
                }
            }
        }
        return false;
    }

    public void cancelRequest(String tag) {
        if(tag != null && tag.split(":") != null && tag.split(":").length > 1) {
            String url = tag.substring(0, tag.lastIndexOf(":"));
            String realtag = tag.substring(tag.lastIndexOf(":") + 1);
            if(HttpConfig.getHttpConfig().httpRequestInterceptor.needInterceptSOARequest(url, null)) {
                HttpConfig.getHttpConfig().httpRequestInterceptor.cancelRequest(realtag);
            }else {
                httpClient.cancelRequest(tag);
            }
        }else{
            httpClient.cancelRequest(tag);
        }
    }
}
