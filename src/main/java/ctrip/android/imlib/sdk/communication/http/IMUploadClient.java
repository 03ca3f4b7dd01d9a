/*
 * Sends asynchronous GET and POST requests through one OkHttp client and adds a per-request
 * timeout that runs on a shared looper thread. Each request gets a tag built from its path and the
 * current time, and cancelRequest later matches that tag against queued and running calls.
 * wrapCallbackWithTimeout registers a handler, a delayed message and a bean in a static map keyed
 * by the Request. The interceptor starts the timer when the call begins executing, and the first
 * of timer, failure or response removes it and settles the call. Results reach the caller's
 * callback on a background thread, and a static observer is told each URL's success or failure.
 */
package ctrip.android.imlib.sdk.communication.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.CookieManager;

import ctrip.android.http.CtripHTTPCallbackV2;
import ctrip.android.http.CtripHTTPThread;
import ctrip.android.http.CtripHttpFailure;
import ctrip.android.http.CtripHttpResponse;
import ctrip.android.http.HttpConfig;
import ctrip.android.http.SOAIOExceptionV2;
import ctrip.android.imlib.sdk.IMSDK;
import ctrip.android.imlib.sdk.utils.LogUtils;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class IMUploadClient {
    /**
     * Responses with any of these four codes go to the anti-bot hook in onResponse and reach
     * neither the caller's callback nor the observer.
     */
    public static final int RESPONSE_CODE_429 = 429;
    public static final int RESPONSE_CODE_430 = 430;
    public static final int RESPONSE_CODE_431 = 431;
    public static final int RESPONSE_CODE_432 = 432;
    /**
     * Process-wide observer shared by every instance and told the URL of each success or failure;
     * while null, nobody is told.
     */
    private static HttpResponseObserver httpResponseObserver;
    /**
     * Created lazily by getInstance; instances from getNew are separate but still share the static
     * map, thread and observer.
     */
    private static IMUploadClient instance = null;

    /**
     * formatTimeout replaces any timer value under kMinTimeout with kDefaultTimeout, while
     * kMaxTimeout is the fixed OkHttp connect, read and write limit and the pool keep-alive.
     */
    protected static final int kDefaultTimeout = 30000;
    protected static final int kMaxTimeout     = 360000;
    protected static final int kMinTimeout     = 5000;

    /**
     * A single shared instance lets onFailure tell a timer-raised failure from OkHttp's own by
     * equals, which for IOException is identity.
     */
    private static final IOException timeoutException = new IOException("网络请求超时,超过设定timeout(-110)");
    /**
     * Its looper runs every OkHandler, so all timeout messages are delivered on this one thread;
     * the constructor starts it the first time.
     */
    private static final CtripHTTPThread sharedThread = new CtripHTTPThread("CtripHTTPClient");

    protected OkHttpClient okClient;
    /**
     * Keyed by the exact Request object passed to newCall; written in wrapCallbackWithTimeout,
     * read by the interceptor, removed in the callbacks, and every access locks
     * IMUploadClient.class.
     */
    private static HashMap<Request, RequestSaveBean> requestsHashMap = new HashMap<>();

    protected IMUploadClient(){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(kMaxTimeout, TimeUnit.MILLISECONDS);
        builder.readTimeout(kMaxTimeout, TimeUnit.MILLISECONDS);
        builder.writeTimeout(kMaxTimeout, TimeUnit.MILLISECONDS);

        // Keeps at most 6 idle connections, each for up to kMaxTimeout.
        ConnectionPool connectionPool = new ConnectionPool(6, kMaxTimeout, TimeUnit.MILLISECONDS);
        builder.connectionPool(connectionPool);

        // This interceptor runs when the dispatcher actually starts the call, so the timer counts
        // from execution start, not from enqueue; time spent waiting in the dispatcher queue is
        // not timed.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                RequestSaveBean requestSaveBean;
                synchronized (IMUploadClient.class) {
                    // The lookup works because an application interceptor sees the same Request
                    // object that was stored; a request with no entry is sent without any timer.
                    requestSaveBean = requestsHashMap.get(chain.request());
                }
                if(null != requestSaveBean){
                    requestSaveBean.startTime = System.currentTimeMillis();
                    // Schedules the OkHandler message after time ms; if no callback removes it
                    // first, handleMessage reports timeoutException and cancels the call.
                    requestSaveBean.mOkHandler.sendMessageDelayed(requestSaveBean.message, requestSaveBean.time);
                }

                return chain.proceed(chain.request());
            }
        });

        if (IMSDK.isTest()) {
            try {
                final SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{mTrustManager}, null);
                SSLSocketFactory sslfactory = sslContext.getSocketFactory();
                builder.sslSocketFactory(sslfactory);
                builder.hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });

            } catch (Exception e) {
                // ignore
            }
        }
        okClient = builder.build();

        // Keeps the shared thread from being started again when a later instance is built; a
        // second start would throw IllegalThreadStateException, which is caught here.
        if (sharedThread.getState() == Thread.State.NEW){
            try{
                sharedThread.start();
            }catch(IllegalThreadStateException e){
                e.printStackTrace();
            }
        }
    }

    public static void setHttpResponseObserver(HttpResponseObserver httpResponseObserver) {
        IMUploadClient.httpResponseObserver = httpResponseObserver;
    }

    public static IMUploadClient getInstance(){
        if (instance == null) {
            instance = new IMUploadClient();
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient(){
        return okClient;
    }

    public static IMUploadClient getNew(){
        return new IMUploadClient();
    }

    /**
     * 根据tag值, 取消Call
     *
     * @param tag 请求Call的Tag标签
     */
    public void cancelRequest(final String tag){
        if(TextUtils.isEmpty(tag) || okClient == null){
            return;
        }
        // Cancellation runs off the caller's thread; an empty tag or a client that isn't built yet
        // is ignored.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                cancelCallsWithTag(tag);
            }
        });
    }

    /**
     * Both lists are checked because an enqueued call moves from queued to running when the
     * dispatcher starts it; tags compare by equals, so every call sharing one tag string is
     * canceled.
     */
    private void cancelCallsWithTag(Object tag) {
        if (tag == null || okClient == null) {
            return;
        }
        synchronized (okClient.dispatcher().getClass()) {
            for (Call call : okClient.dispatcher().queuedCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }

            for (Call call : okClient.dispatcher().runningCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }

    /**
     * 异步Get
     *
     * @param url               请求url，非空
     * @param paramMap          请求url将拼接的url参数，可以为null
     * @param responseCallback  可以为空
     * @param timeoutMillis     超时时间
     * @param headers           可以为null
     * @return                  当前Call的Tag标签
     */
    public String asyncGetWithTimeout(String url, Map<String, String> paramMap, CtripHTTPCallbackV2 responseCallback, int timeoutMillis, Map<String, String> headers){
        return asyncGetWithTimeout(url, paramMap, responseCallback, timeoutMillis, headers, false);
    }

    /**
     * Builds the final URL from filterUrl plus the query parameters, tags it by path, copies
     * headers, and enqueues the call with a timeout-wrapped callback; the returned tag is what
     * cancelRequest expects.
     */
    public String asyncGetWithTimeout(String url, Map<String, String> paramMap, CtripHTTPCallbackV2 responseCallback, int timeoutMillis, Map<String, String> headers, boolean isFromCRN){
        Uri.Builder urlBuilder = Uri.parse(filterUrl(url)).buildUpon();
        if (paramMap != null) {
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                urlBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        String realUrl = urlBuilder.build().toString();
        String retTag = getRequestTagByURL(realUrl);
        Request.Builder builder = new Request.Builder()
                .url(realUrl)
                .get()
                .tag(retTag);
        if(headers != null){
            for(String header: headers.keySet()){
                // header() replaces any earlier value with the same name.
                builder.header(header, headers.get(header));
            }
        }
        // The cookie is looked up for the unfiltered url argument and set after the caller's
        // headers, so it replaces any caller-supplied "cookie" header.
        if (CookieManager.getInstance().getCookie(url) != null) {
            builder.header("cookie", CookieManager.getInstance().getCookie(url));
        }
        LogUtil.d("url="+url);
        Request request = builder.build();
        Call call = okClient.newCall(request);
        CallbackWithTimeout cbWithTimeout = wrapCallbackWithTimeout(call, request, responseCallback, timeoutMillis, isFromCRN);
        call.enqueue(cbWithTimeout);
        return retTag;
    }

    /**
     * 异步Get
     *
     * @param url              请求url，非空
     * @param paramMap         请求url将拼接的url参数，可以为null
     * @param responseCallback 可以为空
     * @param timeoutMillis    超时时间
     * @param headers          可以为null
     * @return 当前Call的Tag标签
     */
    public String asyncGet(String url, Map<String, Object> paramMap, CtripHTTPCallbackV2 responseCallback, int timeoutMillis, Map<String, String> headers){
        // Object values become strings and nulls become empty strings, e.g. {id: 5, q: null}
        // becomes {id: "5", q: ""}; a null or empty map adds no parameters.
        Map<String, String> paramsStr = new HashMap<String, String>();
        if (paramMap != null && !paramMap.isEmpty()) {
            for (String key: paramMap.keySet()) {
                Object value = paramMap.get(key);
                paramsStr.put(key, value == null ? "":value.toString());
            }
        }
        return asyncGetWithTimeout(url, paramsStr, responseCallback, timeoutMillis, headers);
    }

    public String asyncGet(String url, Map<String, Object> paramMap, CtripHTTPCallbackV2 responseCallback, int timeoutMillis){
        return asyncGet(url, paramMap, responseCallback, timeoutMillis, null);
    }

    public String asyncGet(String url, Map<String, Object> params,CtripHTTPCallbackV2 responseCallback){
        // Uses kDefaultTimeout, 30000 ms, and no extra headers.
        return asyncGet(url, params, responseCallback, kDefaultTimeout);
    }

    /**
     * 异步Post
     *
     * @param url               请求url
     * @param contentType       Post请求的Content-Type
     * @param content           发送内容的字节数组
     * @param offset            发送内容的起始位置
     * @param byteCount         发送内容的字节数
     * @param extra             Post请求的Header参数，可以为null
     * @param responseCallback  请求返回接口，可以为null
     * @param timeoutMillis     超时时间
     * @return                  当前Call的Tag标签
     */
    public String asyncPostWithMediaContent(String url, MediaType contentType, byte[] content, int offset, int byteCount, HashMap<String, String> extra, CtripHTTPCallbackV2 responseCallback, int timeoutMillis){
        // Only the byteCount bytes of content starting at offset are sent.
        RequestBody contentBody = RequestBody.create(contentType, content, offset, byteCount);

        String s = filterUrl(url);
        String retTag = getRequestTagByURL(s);
        Request request = new Request.Builder()
                .url(s)
                .tag(retTag)
                .post(contentBody)
                .build();

        if (extra != null) {
            Iterator<Map.Entry<String, String>> iterator = extra.entrySet().iterator();
            // Each extra header rebuilds the Request; the last rebuilt object is what newCall and
            // the map both get, so the interceptor can still find its entry.
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                Request.Builder builder = request.newBuilder();
                builder.header(entry.getKey(), entry.getValue());
                request = builder.build();
            }
        }

        Call call = okClient.newCall(request);
        CallbackWithTimeout cbWithTimeout = wrapCallbackWithTimeout(call, request, responseCallback, timeoutMillis, false);
        call.enqueue(cbWithTimeout);
        return retTag;
    }

    /**
     * 异步Post
     *
     * @param url               请求url
     * @param contentType       Post请求的Content-Type
     * @param json              发送内容的json串
     * @param responseCallback  请求返回接口，可以为null
     * @param timeoutMillis     超时时间
     * @return                  当前Call的Tag标签
     */
    public String asyncPostWithMediaJson(MediaType contentType, String url, String json, final CtripHTTPCallbackV2 responseCallback, int timeoutMillis) {
        // Same flow as asyncPostWithMediaContent but with a string body and no extra headers;
        // OkHttp encodes the string in the media type's charset, or UTF-8 when none is given.
        RequestBody contentBody = RequestBody.create(contentType, json);

        String s = filterUrl(url);
        String retTag = getRequestTagByURL(s);
        Request request = new Request.Builder()
                .url(s)
                .tag(retTag)
                .post(contentBody)
                .build();

        Call call = okClient.newCall(request);
        CallbackWithTimeout cbWithTimeout = wrapCallbackWithTimeout(call, request, responseCallback, timeoutMillis, false);
        call.enqueue(cbWithTimeout);
        return retTag;
    }

    /**
     * No-op base whose real behavior is the anonymous subclass in wrapCallbackWithTimeout;
     * mTimeout turns true once a timeout has been reported, so later callbacks for that call are
     * dropped.
     */
    private static class CallbackWithTimeout implements okhttp3.Callback {
        protected boolean mTimeout = false;

        public void onFailure(Call call, IOException e) {

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

        }
    }

    /**
     * One handler per request, holding its call so that a fired timer can cancel it.
     */
    private static class OkHandler extends Handler {
        public Call call;
        public Request request;

        OkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.obj is the callback stored by wrapCallbackWithTimeout.
            CallbackWithTimeout callbackWithTimeout = (CallbackWithTimeout) msg.obj;
            // onFailure runs before cancel, so isCanceled is still false there and the timeout
            // reaches the caller; OkHttp's later failure for the canceled call then returns early.
            callbackWithTimeout.onFailure(call, timeoutException);

            if(null != call){
                call.cancel();
            }
        }
    }

    /**
     * Creates the per-request handler and timer message and records them in the map; callers pass
     * the result to enqueue on the same call. If call or request is null, it returns null and
     * records nothing.
     */
    private CallbackWithTimeout wrapCallbackWithTimeout(final Call call, final Request request, final CtripHTTPCallbackV2 responseCallback, int timeoutMillis, final boolean isFromCRN){
        final long startTimeStamp = System.currentTimeMillis();

        CallbackWithTimeout callbackWithTimeout = null;
        if(null != call && null != request){
            final OkHandler handler = new OkHandler(sharedThread.getLooper());
            handler.request = request;
            handler.call = call;
            Message message = Message.obtain();
            // what 0 with the callback as obj lets removeMessages(0, this) in either callback
            // clear exactly this request's timer.
            message.what = 0;
            callbackWithTimeout = new CallbackWithTimeout() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Stops the timer; this has no effect when the call itself came from the
                    // timer.
                    handler.removeMessages(0, this);

                    RequestSaveBean bean;
                    synchronized (IMUploadClient.class) {
                        bean = requestsHashMap.get(call.request());
                        requestsHashMap.remove(call.request());
                    }

                    // Canceled calls, whether by cancelRequest or by the timer's own cancel,
                    // produce no callback and no observer notice.
                    if(call.isCanceled() == true) return;

                    try {
                        if (httpResponseObserver != null) {
                            httpResponseObserver.onFailed(call.request().url().toString(), e);
                        }
                    } catch (Exception e1) {
                        LogUtil.e("error when do http failed callbacl");
                    }

                    // Trace: the timer fires, onFailure gets timeoutException, mTimeout is false
                    // so it is set true and the failure is delivered; the handler then cancels the
                    // call and OkHttp's later IOException returns at the isCanceled check.
                    if(mTimeout == true) return;

                    if (timeoutException.equals(e)) {
                        mTimeout = true;
                    }

                    // The caller's onFailure runs on a background thread, not on the OkHttp or
                    // handler thread.
                    ThreadUtils.runOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(null != responseCallback){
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

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    handler.removeMessages(0, this);

                    // A response arriving after a timeout or cancel is dropped.
                    if(call.isCanceled() == true) return;
                    if(mTimeout == true) return;

                    LogUtil.e("CtripHttpV2", "Response : " + response.toString());
                    int responseCode = response.code();
                    if (responseCode == RESPONSE_CODE_431
                            ||responseCode == RESPONSE_CODE_432
                            ||responseCode == RESPONSE_CODE_430
                            ||responseCode == RESPONSE_CODE_429) {
                        // The code is passed to the globally configured request interceptor as a
                        // string, e.g. "429"; the response is closed and the caller gets no
                        // callback.
                        HttpConfig.getHttpConfig().getHttpRequestInterceptor().antiBot(responseCode + "");
                        synchronized (IMUploadClient.class) {
                            requestsHashMap.remove(call.request());
                        }
                        response.close();
                        return;
                    }
                    final RequestSaveBean bean;
                    synchronized (IMUploadClient.class) {
                        bean = requestsHashMap.get(call.request());
                        requestsHashMap.remove(call.request());
                    }

                    // isSuccessful means a 2xx code; the response is not closed here, so the
                    // caller's onResponse owns its body.
                    if (response != null && response.isSuccessful()) {
                        if(null != responseCallback){
                            final CtripHttpResponse httpResponse = new CtripHttpResponse();
                            httpResponse.setCall(call);
                            httpResponse.setResponse(response);
                            ThreadUtils.runOnBackgroundThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        responseCallback.onResponse(httpResponse);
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
                        } catch (Exception e1) {
                            LogUtil.e("error when do http success callbacl");
                        }
                    } else {
                        // Any non-2xx code, such as 404 or 500, becomes a failure whose exception
                        // wraps the response.
                        final CtripHttpFailure failure = new CtripHttpFailure();
                        failure.setCall(call);
                        failure.setException(new SOAIOExceptionV2("Http Response error", response));

                        ThreadUtils.runOnBackgroundThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if(null != responseCallback){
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
                        } catch (Exception e1) {
                            LogUtil.e("error when do http success callbacl");
                        }
                    }
                }
            };

            message.obj = callbackWithTimeout;
            // The bean is stored before the caller enqueues, so the interceptor always finds it;
            // time is the adjusted timeout, e.g. 3000 becomes 30000 and 8000 stays 8000.
            RequestSaveBean saveBean = new RequestSaveBean();
            saveBean.message = message;
            saveBean.time = formatTimeout(timeoutMillis);
            saveBean.mOkHandler = handler;
            saveBean.inqueueTime = System.currentTimeMillis();
            synchronized (IMUploadClient.class) {
                requestsHashMap.put(request, saveBean);
            }
        }
        return callbackWithTimeout;
    }

    /**
     * A null or empty url gives path "--"; two requests to one path in the same millisecond get
     * equal tags, so cancelRequest cancels both.
     */
    private String  getRequestTagByURL(String url){
        String path = "--";
        if(!TextUtils.isEmpty(url)){
            Uri.Builder urlBuilder = Uri.parse(url).buildUpon();
            path = urlBuilder.build().getPath();
        }
        String retTag = "RequestTag:" + path + ":" + System.currentTimeMillis();
        return retTag;
    }

    /**
     * Only a lower bound is applied: 0 or 4999 becomes 30000, while 400000 is kept as it is.
     */
    protected int formatTimeout(int timeoutMillis) {
        if (timeoutMillis < kMinTimeout) {
            timeoutMillis = kDefaultTimeout;
        }
        LogUtils.d("IMSubHttpClientV2", "timeout = " + timeoutMillis);

        return timeoutMillis;
    }

    /**
     * Per-request timer state; inqueueTime is set when the callback is wrapped and startTime when
     * the interceptor starts the timer.
     */
    public static class RequestSaveBean {
        public OkHandler mOkHandler;
        public Message message;
        public int time;
        public long inqueueTime;
        public long startTime;
    }

    private String filterUrl(String url){
        if(TextUtils.isEmpty(url)){
            url = "";
        }else if(url.contains("restapi/soa2") && url.trim().startsWith("http://") ) {
            url = url.replace("http://", "https://");
        }

        return url;
    }

    private Pair<String, String> parseSOACode(String url) {
        try {
            Uri uri = Uri.parse(url);
            if (uri.getPath().startsWith("/restapi/soa2")) {
                List<String> pathSegs = uri.getPathSegments();
                String code = pathSegs.get(2);
                String operation;
                if (pathSegs.get(3).equals("json")) {
                    operation = pathSegs.get(4);
                } else if (pathSegs.get(3).contains(".json")) {
                    operation = pathSegs.get(3).replace(".json", "");
                } else {
                    operation = url.substring(url.indexOf(code) + code.length(), url.length());

                    if (!TextUtils.isEmpty(operation) && operation.contains("?")) {
                        operation = operation.substring(0, operation.indexOf("?"));
                    }
                }

                if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(operation)) {
                    Pair<String, String> pair = new Pair<>(code, operation);
                    return pair;
                }
            }

        } catch (Exception e) {
            LogUtil.e("error when parse soa code", e.getMessage(), e);
        }


        return null;
    }

    X509TrustManager mTrustManager = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                chain[0].checkValidity();
            } catch (Exception e) {
                LogUtil.e("checkServerTrusted", "-------Certificate not valid or trusted----="
                        + e.getMessage());
                throw new CertificateException("Certificate not valid or trusted.");
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    };
    /**
     * Global listener set through setHttpResponseObserver; anything it throws is caught and logged
     * inside the callbacks.
     */
    public interface HttpResponseObserver {
        void onSuccess(String url);

        void onFailed(String url, Exception e);
    }
}
