/*
 * Sends HTTP requests through one shared OkHttp client held by a lazily created singleton: GET,
 * form, JSON and raw-body requests run asynchronously, and one JSON POST runs blocking. Each async
 * request gets a tag string made from its path and the time, which cancelRequest can later use.
 * wrapCallbackWithTimeout stores a RequestSaveBean for each async call in a static map keyed by
 * the Request. The client's interceptor finds that bean when the call starts and posts a delayed
 * message to an OkHandler on the shared thread's looper; if that message fires first, the call is
 * reported as timed out and cancelled, otherwise onResponse or onFailure removes the message and
 * the bean. The mTimeout and mResponded flags keep a timeout and a late response from both
 * reaching the caller. Caller callbacks run on a background thread, and results are logged through
 * logHTTPRequestMetrics.
 */
package ctrip.android.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.CookieManager;

import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Only getInstance creates this class, so all requests share okClient, the static handler thread
 * and the static request map. Each async method returns the request's tag string, which
 * cancelRequest accepts.
 */
public class CtripHTTPClientV2 {
    /**
     * onResponse treats codes 429 to 432 as anti-bot signals: they go to the request interceptor's
     * antiBot hook and the response is closed with no callback to the caller or the observer.
     */
    public static final int RESPONSE_CODE_429 = 429;
    public static final int RESPONSE_CODE_430 = 430;
    public static final int RESPONSE_CODE_431 = 431;
    public static final int RESPONSE_CODE_432 = 432;
    /**
     * Serves both as OkHttp's connect, read and write timeout and as the upper bound in
     * formatTimeout, so a request's handler timer normally fires before OkHttp's own limits.
     */
    private static final int kMaxTimeout = 120000;
    private static final int kMinTimeout = 5000;
    /**
     * One shared instance that OkHandler passes on timeout. onFailure spots a timeout with equals,
     * which Throwable inherits from Object, so only this exact object sets mTimeout.
     */
    private static final IOException timeoutException = new IOException("网络请求超时,超过设定timeout(-110)");
    /**
     * Global listener, read each time a callback fires. Exceptions it throws are caught and
     * logged.
     */
    private static HttpResponseObserver httpResponseObserver;
    private static CtripHTTPClientV2 instance;
    private static final int kDefaultTimeout = 30000;

    /**
     * Started once by the constructor. Its looper runs every OkHandler, so all timeout messages
     * are handled on this one thread.
     */
    private static final CtripHTTPThread sharedThread = new CtripHTTPThread("CtripHTTPClient");
    /**
     * Links each in-flight Request to its timer data from the time wrapCallbackWithTimeout
     * registers it until a callback removes it. Enqueue, the interceptor and the callbacks run on
     * different threads, so every access locks the class object.
     */
    private static HashMap<Request, RequestSaveBean> requestsHashMap = new HashMap<>();
    private OkHttpClient okClient;
    private static final MediaType MediaType_JSON = MediaType.parse("application/json;charset=utf-8");
    /**
     * Installed only when HttpConfig allows logs (see the constructor). A server chain passes only
     * if its first certificate is within its validity dates and the platform default trust manager
     * accepts the whole chain.
     */
    X509TrustManager mTrustManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // The leaf date check runs first. Any failure, here or in the platform check, is
            // logged and rethrown as one generic CertificateException.
            try {
                chain[0].checkValidity();
                platformTrustManager().checkServerTrusted(chain, authType);
            } catch (Exception e) {
                LogUtil.e("checkServerTrusted", "-------Certificate not valid or trusted----=" + e.getMessage());
                throw new CertificateException("Certificate not valid or trusted.");
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };

    /**
     * Returns the first X509TrustManager from a default TrustManagerFactory initialised with a
     * null KeyStore, which selects the system's default trust store. A new factory is built on
     * each call, so one is built for every server check.
     */
    private static X509TrustManager platformTrustManager() throws GeneralSecurityException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new KeyStoreException("No X509TrustManager available");
    }

    /**
     * Builds the OkHttpClient with 120 s timeouts, a pool that keeps up to 5 idle connections for
     * 60 s, and an interceptor that starts each request's timeout timer.
     */
    private CtripHTTPClientV2() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(kMaxTimeout, TimeUnit.MILLISECONDS).readTimeout(kMaxTimeout, TimeUnit.MILLISECONDS).writeTimeout(kMaxTimeout, TimeUnit.MILLISECONDS)
                .connectionPool(new ConnectionPool(5, 60 * 1000, TimeUnit.MILLISECONDS)).addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                RequestSaveBean requestSaveBean;
                // The timer starts here, when the call actually begins running, so time spent
                // waiting in the dispatcher queue does not count toward the timeout. A request
                // with no bean, such as one from syncPostWithTimeout, gets no timer.
                synchronized (CtripHTTPClientV2.class) {
                    requestSaveBean = requestsHashMap.get(chain.request());
                }
                if (requestSaveBean != null) {
                    // logHTTPRequestMetrics measures from this start time rather than from
                    // startWrapTime.
                    requestSaveBean.startTime = System.currentTimeMillis();
                    // The delay is the clamped timeout from formatTimeout. For example, a caller
                    // timeout of 15000 makes OkHandler fire 15 s after this point, unless
                    // onResponse or onFailure removes the message first.
                    requestSaveBean.mOkHandler.sendMessageDelayed(requestSaveBean.message, requestSaveBean.time);
                }
                try {
                    return chain.proceed(chain.request());
                } catch (IOException e) {
                    throw e;
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new IOException("Other Exception:" + e.getMessage());
                }

            }
        });

        // The custom SSL factory and the platform's default hostname verifier are applied only
        // when logging is on. If setting them up throws, the builder keeps OkHttp's defaults.
        if (HttpConfig.getHttpConfig().canShowLog()) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{mTrustManager}, null);
                SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                builder.sslSocketFactory(sslSocketFactory);
                builder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });
            } catch (Exception e) {

            }
        }

        okClient = builder.build();
        // sharedThread is static, so only the first construction starts it. The state check and
        // the catch stop a second start attempt from propagating an exception.
        if (sharedThread.getState() == Thread.State.NEW) {
            try {
                sharedThread.start();
            } catch (IllegalThreadStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callbacks read this static field when they fire, so replacing the observer also affects
     * requests already in flight.
     */
    public static void setHttpResponseObserver(HttpResponseObserver observer) {
        httpResponseObserver = observer;
    }

    /**
     * The method is synchronized, so concurrent first calls build only one client and start the
     * shared thread only once.
     */
    public static synchronized CtripHTTPClientV2 getInstance() {
        if (instance == null) {
            instance = new CtripHTTPClientV2();
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okClient;
    }

    /**
     * @param tag //取消该tag对应的所有请求
     */
    public void cancelRequest(final String tag) {
        // Cancels every queued or running call whose tag equals the given string, doing the work
        // on a background thread; an empty tag does nothing. Cancelled calls get no callback,
        // because both wrapper methods return early when isCanceled is true.
        if (!TextUtils.isEmpty(tag) && okClient != null) {
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    cancelCallsWithTag(tag);
                }
            });
        }
    }

    private void cancelCallsWithTag(Object tag) {
        if (tag == null || okClient == null) return;
        // queuedCalls and runningCalls return snapshot lists, so cancelling a call while iterating
        // does not change the list being walked.
        synchronized (okClient.dispatcher().getClass()) {
            for (Call call : okClient.dispatcher().queuedCalls()) {
                if (tag.equals(call.request().tag())) call.cancel();
            }
            for (Call call : okClient.dispatcher().runningCalls()) {
                if (tag.equals(call.request().tag())) call.cancel();
            }
        }
    }

    public String asyncGetWithTimeout(String url, Map<String, String> param, final CtripHTTPCallbackV2 responseCallback, int timeOut, Map<String, String> headerMap) {
        return asyncGetWithTimeout(url, param, responseCallback, timeOut, headerMap, false);
    }

    /**
     * Builds the final URL from filterUrl plus the query parameters, whose values Uri.Builder
     * encodes. It then adds caller headers, the WebView cookie and the configured User-Agent, and
     * enqueues the request with a timeout wrapper.
     */
    public String asyncGetWithTimeout(String url, Map<String, String> param, final CtripHTTPCallbackV2 responseCallback, int timeOut, Map<String, String> headerMap, boolean isCRN) {
        Uri.Builder builder = Uri.parse(filterUrl(url)).buildUpon();
        if (param != null) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        final String finalUrl = builder.build().toString();
        String retTag = getRequestTagByURL(finalUrl);
        Request.Builder requestBuilder = new Request.Builder().url(finalUrl).get().tag(retTag);
        if (headerMap != null) {
            for (String key : headerMap.keySet()) {
                requestBuilder.header(key, headerMap.get(key));
            }
        }
        // The cookie is looked up with the url as passed in, before filterUrl and the query
        // parameters are applied, and it replaces any cookie header from headerMap.
        if (CookieManager.getInstance().getCookie(url) != null)
            requestBuilder.header("cookie", CookieManager.getInstance().getCookie(url));
        // A non-empty configured User-Agent replaces any User-Agent from headerMap.
        if (!TextUtils.isEmpty(HttpConfig.getHttpConfig().httpHeaderFactory.getUserAgent())) {
            requestBuilder.removeHeader("User-Agent").addHeader("User-Agent", HttpConfig.getHttpConfig().httpHeaderFactory.getUserAgent());
        }

        LogUtil.d("url=" + url);
        final Request request = requestBuilder.build();
        Call call = okClient.newCall(request);

        // The wrapper must be created before enqueue, so the bean is already in the map when the
        // interceptor looks for it.
        CallbackWithTimeout cbWithTimeout = wrapCallbackWithTimeout(call, request, responseCallback, timeOut, isCRN);
        call.enqueue(cbWithTimeout);
        return retTag;
    }

    public String asyncGetWithTimeout(String url, Map<String, String> param, final CtripHTTPCallbackV2 responseCallback, int timeOut) {
        return asyncGetWithTimeout(url, param, responseCallback, timeOut, null);
    }

    /**
     * Converts each parameter value with toString, and a null value becomes an empty string. For
     * example, {page=2, q=null} becomes page=2&q= in the query.
     */
    public String asyncGet(String url, Map<String, Object> param, final CtripHTTPCallbackV2 responseCallback, int timeOut, Map<String, String> headerMap) {
        Map<String, String> paramStr = new HashMap<>();
        if (param != null && !param.isEmpty()) {
            for (String key : param.keySet()) {
                Object obj = param.get(key);
                paramStr.put(key, obj == null ? "" : obj.toString());
            }
        }
        return asyncGetWithTimeout(url, paramStr, responseCallback, timeOut, headerMap);
    }

    public String asyncGet(String url, Map<String, Object> param, final CtripHTTPCallbackV2 responseCallback, int timeOut) {
        return asyncGet(url, param, responseCallback, timeOut, null);
    }

    /**
     * Uses the 30 s default timeout and no extra headers.
     */
    public String asyncGet(String url, Map<String, Object> param, final CtripHTTPCallbackV2 responseCallback) {
        return asyncGet(url, param, responseCallback, kDefaultTimeout);
    }

    /**
     * Sends the parameters as a form-encoded body, and a null param sends an empty form. Unlike
     * the GET path, no cookie or User-Agent header is added.
     */
    public String asyncPostWithTimeout(String url, HashMap<String, String> param, final CtripHTTPCallbackV2 responseCallback, int timeout) {
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (param != null) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        RequestBody body = formBuilder.build();

        final String finalUrl = filterUrl(url);
        String retTag = getRequestTagByURL(finalUrl);
        Request request = new Request.Builder().url(finalUrl).tag(retTag).post(body).build();
        Call call = okClient.newCall(request);
        CallbackWithTimeout cbWithTimeout = wrapCallbackWithTimeout(call, request, responseCallback, timeout, false);
        call.enqueue(cbWithTimeout);
        return retTag;
    }

    /**
     * Posts byteCount bytes of content, starting at offset, with the given content type. Each
     * header entry is applied by rebuilding the request, so it replaces any earlier value with the
     * same name.
     */
    public String asyncPostWithMediaContent(String url, MediaType contentType, byte[] content, int offset, int byteCount, HashMap<String, String> headers, final CtripHTTPCallbackV2 responseCallback, int timeOut) {
        RequestBody requestBody = RequestBody.create(contentType, content, offset, byteCount);
        final String finalUrl = filterUrl(url);
        String retTag = getRequestTagByURL(finalUrl);
        Request request = new Request.Builder().url(finalUrl).tag(retTag).post(requestBody).build();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                Request.Builder requestBuilder = request.newBuilder();
                requestBuilder.header(entry.getKey(), entry.getValue());
                request = requestBuilder.build();
            }
        }
        Call call = okClient.newCall(request);
        CallbackWithTimeout cbWithTimeout = wrapCallbackWithTimeout(call, request, responseCallback, timeOut, false);
        call.enqueue(cbWithTimeout);
        return retTag;
    }

    public String asyncPostWithTimeout(String url, String json, final CtripHTTPCallbackV2 responseCallback, int timeout, Map<String, String> headerMap) {
        return asyncPostWithTimeout(url, json, responseCallback, timeout, headerMap, false);
    }

    /**
     * Posts json with a JSON content type unless headerMap has a Content-Type key. Unlike the
     * other builders, url does not go through filterUrl, so an http soa2 URL is sent exactly as
     * given.
     */
    public String asyncPostWithTimeout(String url, String json, final CtripHTTPCallbackV2 responseCallback, int timeout, Map<String, String> headerMap, boolean isCRN) {
        String retTag = getRequestTagByURL(url);
        Request.Builder requestBuilder = new Request.Builder().url(url).tag(retTag);

        RequestBody body = RequestBody.create(MediaType_JSON, json);
        if (null != headerMap) {
            for (String key : headerMap.keySet()) {
                // The key match is exact and case-sensitive, so a 'content-type' key only sets the
                // header and leaves the body's JSON media type in place.
                if (TextUtils.equals("Content-Type", key)) {
                    body = RequestBody.create(MediaType.parse(headerMap.get(key)), json);
                }
                requestBuilder.header(key, headerMap.get(key));
            }
        }
        // The cookie is attached only when the request interceptor allows automatic cookies, and
        // it then overrides any cookie header from headerMap.
        if (CookieManager.getInstance().getCookie(url) != null && HttpConfig.getHttpConfig().getHttpRequestInterceptor().autoSetCookie()) {
            requestBuilder.header("cookie", CookieManager.getInstance().getCookie(url));
        }
        LogUtil.d("url=" + url);
        Request request = requestBuilder.post(body).build();
        Call call = okClient.newCall(request);
        CallbackWithTimeout cbWithTimeout = wrapCallbackWithTimeout(call, request, responseCallback, timeout, isCRN);
        call.enqueue(cbWithTimeout);
        return retTag;
    }

    public String asyncPostWithTimeout(String url, String json, final CtripHTTPCallbackV2 responseCallback, int timeout) {
        return asyncPostWithTimeout(url, json, responseCallback, timeout, null);
    }

    public String asyncPost(String url, Map<String, Object> param, final CtripHTTPCallbackV2 responseCallback, int timeout, Map<String, String> headerMap) {
        String json = JsonUtils.toJson(param);
        return asyncPostWithTimeout(url, json, responseCallback, timeout, headerMap);
    }

    public String asyncPost(String url, Map<String, Object> param, final CtripHTTPCallbackV2 responseCallback, int timeout) {
        String json = JsonUtils.toJson(param);
        return asyncPostWithTimeout(url, json, responseCallback, timeout);
    }

    public String asyncPost(String url, String json, final CtripHTTPCallbackV2 responseCallback) {
        return asyncPostWithTimeout(url, json, responseCallback, kDefaultTimeout);
    }

    /**
     * Blocking JSON POST on the calling thread. The derived client shares okClient's pool and
     * interceptor but uses the given connect timeout, while read and write stay at 120 s. No bean
     * is stored, so no handler timer runs. An IOException yields null, and the caller must close
     * any Response it gets.
     */
    public Response syncPostWithTimeout(String url, String json, int timeout) {
        RequestBody body = RequestBody.create(MediaType_JSON, json);
        final String finalUrl = filterUrl(url);
        Request request = new Request.Builder().url(finalUrl).post(body).build();
        OkHttpClient client = okClient.newBuilder().connectTimeout(timeout, TimeUnit.MILLISECONDS).build();
        Response response = null;
        try {
            response = client.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    public Response syncPost(String url, String json) {
        return syncPostWithTimeout(url, json, kDefaultTimeout);
    }

    public static com.alibaba.fastjson.JSONObject buildRequestHeadForFastjson(Map<String, Object> multiParams) {
        return HttpConfig.getHttpConfig().httpHeaderFactory.getFastJsonHead(multiParams);
    }

    /**
     * Turns the header factory's fastjson object into org.json by re-serialising it. A null object
     * or a parse error yields an empty JSONObject.
     */
    public static org.json.JSONObject buildRequestHead(HashMap<String, Object> multiParams) {
        com.alibaba.fastjson.JSONObject jsonObject = HttpConfig.getHttpConfig().httpHeaderFactory.getFastJsonHead(multiParams);
        if (jsonObject != null) {
            try {
                return new org.json.JSONObject(jsonObject.toJSONString());
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.e("CtripHTTPClient", "error when get org json object", e);
            }
        }
        return new org.json.JSONObject();
    }

    /**
     * Creates the callback given to enqueue and sets up its timer: a Message with what 0 and obj
     * set to the callback, which the interceptor later posts to a new OkHandler on the shared
     * looper. Returns null if call or request is null.
     */
    private CallbackWithTimeout wrapCallbackWithTimeout(final Call call, final Request request, final CtripHTTPCallbackV2 responseCallback, int timeout, boolean isCRN) {
        if (call == null || request == null) return null;

        // Used as the metrics start time only when no bean was found in the map for this request.
        final long startWrapTime = System.currentTimeMillis();
        final OkHandler handler = new OkHandler(sharedThread.getLooper());
        handler.request = request;
        handler.call = call;
        Message msg = Message.obtain();
        msg.what = 0;

        final CallbackWithTimeout callbackWithTimeout = new CallbackWithTimeout() {

            // Handles both OkHttp failures and the timeout that OkHandler injects. The order
            // matters: the timer and map entry are cleared first, cancelled calls stop here, the
            // observer is told, and only then do the flags decide whether the caller still hears
            // of it.
            @Override
            public void onFailure(final Call call, final IOException e) {
                // removeMessages matches on what 0 and on obj, which is this callback, so only
                // this request's timer is dropped.
                handler.removeMessages(0, this);
                RequestSaveBean requestSaveBean;
                synchronized (CtripHTTPClientV2.class) {
                    requestSaveBean = requestsHashMap.remove(call.request());
                }
                // Covers cancelRequest and the cancel that OkHandler issues after reporting a
                // timeout, so OkHttp's later failure for that call is not delivered a second time.
                if (call.isCanceled()) return;

                try {
                    if (httpResponseObserver != null) {
                        httpResponseObserver.onFailed(call.request().url().toString(), e);
                    }
                } catch (Exception ex) {
                    LogUtil.e("error when do http failed callbacl");
                }
                // Nothing more is done if a timeout was already reported or a response already
                // reached the caller. A timeout sets mTimeout, so onResponse ignores any response
                // that arrives afterward.
                synchronized (this) {
                    if (mTimeout || mResponded) return;
                    if (timeoutException.equals(e)) {
                        mTimeout = true;
                    }
                }
                logHTTPRequestMetrics(request, null, "HTTP Request失败:" + e.getMessage(), requestSaveBean == null ? startWrapTime : requestSaveBean.startTime, isCRN);

                // The caller's onFailure runs on a background thread, not on OkHttp's thread or
                // the handler thread. Any exception it throws is caught and printed.
                ThreadUtils.runOnBackgroundThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (null != responseCallback) {
                                CtripHttpFailure failure = new CtripHttpFailure();
                                failure.setCall(call);
                                failure.setException(e);
                                responseCallback.onFailure(failure);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Runs on OkHttp's thread. It removes the timer first, then drops the response if the
            // call was cancelled or has already timed out; otherwise it sets mResponded, so a late
            // timer cannot report a failure to the caller.
            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                handler.removeMessages(0, this);
                RequestSaveBean requestSaveBean;
                synchronized (CtripHTTPClientV2.class) {
                    requestSaveBean = requestsHashMap.remove(call.request());
                }
                synchronized (this) {
                    if (call.isCanceled() || mTimeout) return;
                    mResponded = true;
                }

                LogUtil.e("CtripHttpV2", "Response : " + response.toString());

                int responseCode = response.code();
                // Anti-bot codes end handling here: no metrics are logged, and neither the caller
                // nor the observer is told.
                if (responseCode == RESPONSE_CODE_431 || responseCode == RESPONSE_CODE_432 || responseCode == RESPONSE_CODE_430 || responseCode == RESPONSE_CODE_429) {
                    HttpConfig.getHttpConfig().httpRequestInterceptor.antiBot("" + responseCode);
                    response.close();
                    return;
                }

                // isSuccessful means a code from 200 to 299. Other codes, such as 404 or 500, go
                // to the failure branch.
                if (response != null && response.isSuccessful()) {
                    logHTTPRequestMetrics(request, response, null, requestSaveBean == null ? startWrapTime : requestSaveBean.startTime, isCRN);

                    // The Response is handed over still open inside CtripHttpResponse. Reading and
                    // closing its body is left to the caller's onResponse, which runs on a
                    // background thread.
                    if (null != responseCallback) {
                        final CtripHttpResponse ctripHttpResponse = new CtripHttpResponse();
                        ctripHttpResponse.setCall(call);
                        ctripHttpResponse.setResponse(response);
                        ThreadUtils.runOnBackgroundThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    responseCallback.onResponse(ctripHttpResponse);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    try {
                        if (httpResponseObserver != null) {
                            httpResponseObserver.onSuccess(call.request().url().toString());
                        }
                    } catch (Exception ex) {
                        LogUtil.e("error when do http success callbacl");
                    }

                } else {
                    // Metrics record the code as the error text, e.g. 'HTTP Response code:500'.
                    // That text has no ';', so errorCode stays unset.
                    logHTTPRequestMetrics(request, response, "HTTP Response code:" + response.code(), requestSaveBean == null ? startWrapTime : requestSaveBean.startTime, isCRN);

                    final CtripHttpFailure failure = new CtripHttpFailure();
                    failure.setCall(call);
                    // The Response is passed to SOAIOExceptionV2, and that exception is given to
                    // both the caller's onFailure and the observer.
                    failure.setException(new SOAIOExceptionV2("Http Response error", response));
                    ThreadUtils.runOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (null != responseCallback) {
                                    responseCallback.onFailure(failure);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    try {
                        if (httpResponseObserver != null) {
                            httpResponseObserver.onFailed(call.request().url().toString(), failure.getException());
                        }
                    } catch (Exception ex) {
                        LogUtil.e("error when do http success callbacl");
                    }
                }
            }
        };
        // msg.obj is the callback itself, so OkHandler can call it and removeMessages can match
        // it.
        msg.obj = callbackWithTimeout;
        RequestSaveBean requestSaveBean = new RequestSaveBean();
        requestSaveBean.message = msg;
        // The timer delay is the clamped timeout, not the raw argument.
        requestSaveBean.time = formatTimeout(timeout);
        requestSaveBean.mOkHandler = handler;
        requestSaveBean.inqueueTime = System.currentTimeMillis();
        // The bean is registered before the caller can enqueue. The interceptor finds it by this
        // same Request object, and the callbacks remove it.
        synchronized (CtripHTTPClientV2.class) {
            requestsHashMap.put(request, requestSaveBean);
        }
        return callbackWithTimeout;
    }

    /**
     * Builds one metrics map for each finished request. It is logged as o_http_fail when error is
     * non-empty and as o_http_success otherwise, together with the seconds elapsed since
     * startTimestamp.
     */
    public void logHTTPRequestMetrics(Request request, Response response, String error, long startTimestamp, boolean isCRN) {
        HashMap<String, String> map = new HashMap<>();
        // For this one host, only the path is logged, without scheme, host or query. Other hosts
        // log the full URL, query included.
        if ("m.travel.example".equals(request.url().host())) {
            String url = request.url().url().getPath();
            if (!TextUtils.isEmpty(url) && url.contains("?")) {
                url = url.substring(0, url.indexOf("?"));
            }
            map.put("requestUrl", url);
        } else {
            map.put("requestUrl", request.url().toString());
        }

        map.put("method", request.method());

        // Status and sizes are set only when a response exists, so failures without a response
        // have no statusCode, reqLength or respLength.
        if (response != null) {
            if (response.code() > 0) {
                map.put("statusCode", String.valueOf(response.code()));
            } else {
                map.put("statusCode", "Unknown");
            }
            long requestSize = 0L;
            long responseSize = 0L;
            try {
                if (request.body() != null) {
                    // contentLength is -1 when the length is unknown, e.g. for a chunked response,
                    // and that value is logged as it is.
                    requestSize = request.body().contentLength();
                }
                if (response.body() != null) {
                    responseSize = response.body().contentLength();
                }
                map.put("reqLength", String.valueOf(requestSize));
                map.put("respLength", String.valueOf(responseSize));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Passing a default makes an absent gateway header log as an empty string.
            map.put("CLOGGING_TRACE_ID", response.header("CLOGGING_TRACE_ID", "")); // 网关响应header
            map.put("RootMessageId", response.header("RootMessageId", ""));
            map.put("gatewayTime", response.header("x-service-call", "")); // 网关额外的一些信息
        }

        if (!TextUtils.isEmpty(error)) {
            // An error of the form 'reason;code' is split into its first two parts; for example,
            // 'Read failed;502' gives errorReason 'Read failed' and errorCode '502'. Text without
            // ';' goes whole into errorReason.
            if (error.contains(";") && error.split(";").length > 1) {
                map.put("errorReason", error.split(";")[0]);
                map.put("errorCode", error.split(";")[1]);
            } else {
                map.put("errorReason", error);
            }
        } else {
            map.put("errorReason", "");
        }

        if (isCRN) {
            map.put("log_from", "crn");
        }
        // useSotp is 1 only when the request tag is exactly the string "useSotp".
        map.put("useSotp", "useSotp".equals(request.tag()) ? "1" : "0");
        map.put("isAppOnForeground", HttpConfig.getHttpConfig().iLoggerFactory.isAppOnForeground() ? "1" : "0");

        // serviceCode and operation come from parseSOACode, and they are empty strings when the
        // URL is not a parsable soa2 path.
        Pair<String, String> codePair = parseSOACode(request.url().toString());
        if (codePair != null) {
            map.put("serviceCode", codePair.first);
            map.put("operation", codePair.second);
        } else {
            map.put("serviceCode", "");
            map.put("operation", "");
        }

        // Converts milliseconds to seconds; for example, a start 2500 ms ago logs 2.5.
        double interval = (System.currentTimeMillis() - startTimestamp) / 1000.0F;
        if (!TextUtils.isEmpty(error)) {
            LogUtil.log("o_http_fail", interval, map);
            if (HttpConfig.getHttpConfig().canShowLog())
                LogUtil.d("HTTPRequest->error:" + error + " url:" + request.url().toString());
        } else {
            LogUtil.log("o_http_success", interval, map);
            if (HttpConfig.getHttpConfig().canShowLog())
                LogUtil.d("HTTPRequest->success  url:" + request.url().toString());
        }
    }

    /**
     * 生成requestTag，使用URL路径+时间戳
     */
    private String getRequestTagByURL(String url) {
        String suffix = "--";
        if (!TextUtils.isEmpty(url)) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            String path = builder.build().getPath();
            suffix = path;
        }
        String retTag = "RequestTag:" + suffix + ":" + System.currentTimeMillis();
        return retTag;
    }

    /**
     * Keeps timeouts from 5000 to 120000 ms inclusive and replaces anything else with 30000. For
     * example, 3000 or 0 becomes 30000, while 60000 stays 60000.
     */
    private int formatTimeout(int timeOut) {
        int timeout = timeOut;
        if (timeout < kMinTimeout || timeout > kMaxTimeout) {
            timeout = kDefaultTimeout;
        }
        return timeout;
    }

    private String filterUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            url = "";
        } else if (url.contains("restapi/soa2") && url.trim().startsWith("http://")) {
            url = url.replace("http://", "https://");
        }
        return url;
    }

    /**
     * Called on OkHttp's thread or the handler thread, not on the background thread used for
     * caller callbacks.
     */
    public interface HttpResponseObserver {
        void onSuccess(String url);

        void onFailed(String url, Exception e);
    }

    /**
     * One instance per request, running on the shared thread's looper and holding the Call that a
     * timeout cancels.
     */
    private static class OkHandler extends Handler {
        public Request request;
        public Call call;

        OkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the CallbackWithTimeout that wrapCallbackWithTimeout stored in the
            // message.
            CallbackWithTimeout callbackWithTimeout = (CallbackWithTimeout) msg.obj;
            // onFailure runs before cancel() so that call.isCanceled() is still false and the
            // timeout failure reaches the caller; cancel() then makes OkHttp's own later callback
            // return early at its isCanceled check. A call whose response already reached the
            // caller is not cancelled, so its body can still be read.
            callbackWithTimeout.onFailure(call, timeoutException);
            if (call != null && !callbackWithTimeout.mResponded) {
                call.cancel();
            }
        }
    }

    /**
     * Base type for the per-request callback. The flags record whether a timeout or a response was
     * delivered, and the subclass reads and writes them under its own lock.
     */
    private static class CallbackWithTimeout implements Callback {
        protected boolean mTimeout = false;
        protected boolean mResponded = false;

        @Override
        public void onFailure(Call call, IOException e) {

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

        }
    }

    /**
     * Per-request timer data held in requestsHashMap: the delayed message and its handler, the
     * delay in ms, when the call started running and when it was registered.
     */
    public static class RequestSaveBean {
        public Message message;
        public int time;
        public OkHandler mOkHandler;
        public long startTime;
        public long inqueueTime;
    }

    /**
     * Extracts the service code and operation from paths under /restapi/soa2, whose segments are
     * restapi, soa2, the code and then the operation form. For example,
     * /restapi/soa2/12345/json/getFoo and /restapi/soa2/12345/getFoo.json both give (12345,
     * getFoo). Any exception, such as too few segments, yields null.
     */
    public Pair<String, String> parseSOACode(String url) {
        try {
            Uri uri = Uri.parse(url);
            if (uri.getPath().startsWith("/restapi/soa2")) {
                List<String> paths = uri.getPathSegments();
                String code = paths.get(2);
                String operation;
                if (paths.get(3).equals("json")) {
                    operation = paths.get(4);
                } else if (paths.get(3).contains(".json")) {
                    operation = paths.get(3).replace(".json", "");
                } else {
                    // Otherwise the operation is the rest of the URL after the first occurrence of
                    // the code, with the query removed. For example,
                    // /restapi/soa2/12345/getFoo?x=1 gives '/getFoo', leading slash included.
                    String path = url.substring(url.indexOf(code) + code.length(), url.length());
                    if (!TextUtils.isEmpty(path) && path.contains("?")) {
                        path = path.substring(0, path.indexOf("?"));
                    }
                    operation = path;
                }

                // Both parts must be non-empty, or the result is null, as it is for paths outside
                // soa2.
                if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(operation)) {
                    return new Pair<>(code, operation);
                }
            }
            return null;
        } catch (Exception e) {
            LogUtil.e("error when parse soa code", e.getMessage(), e);
            return null;
        }
    }
}
