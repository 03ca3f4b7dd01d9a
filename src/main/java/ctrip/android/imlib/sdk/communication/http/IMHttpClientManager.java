/*
 * Holds one shared helper over the process-wide CtripHTTPClientV2 for the IM SDK's HTTP traffic.
 * The public asyncPostRequest adds a common "head" built by getFastJsonHead to the parameters, and
 * for business accounts it sets a ticket cookie. It sends the request through SOAHTTPHelperV2 and
 * passes the result to an IMResultCallBack inside ThreadUtil.threadWork. Each finished request
 * also logs a monitor metric whose key comes from the last path segment and whose value is the
 * elapsed seconds. excuteDownload issues a plain GET through the client's OkHttpClient, and
 * wrapCallback turns OkHttp results into IMResultCallBack codes. cancelRequest forwards a tag to
 * the client's cancel call.
 */
package ctrip.android.imlib.sdk.communication.http;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.http.CtripHTTPClientV2;
import ctrip.android.http.SOAHTTPHelperV2;
import ctrip.android.imlib.sdk.IMSDK;
import ctrip.android.imlib.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.sdk.config.IMSDKConfig;
import ctrip.android.imlib.sdk.db.util.IMLogger;
import ctrip.android.imlib.sdk.login.IMLoginInfo;
import ctrip.android.imlib.sdk.manager.IMLoginManager;
import ctrip.android.imlib.sdk.manager.IMManager;
import ctrip.android.imlib.sdk.ubt.CtripActionLogUtil;
import ctrip.android.imlib.sdk.utils.BaseContextUtil;
import ctrip.android.imlib.sdk.utils.DeviceUtil;
import ctrip.android.imlib.sdk.utils.IMLibUtil;
import ctrip.android.imlib.sdk.utils.ThreadUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IMHTTPClient
 */
public class IMHttpClientManager extends IMManager {

    /**
     * Both are created eagerly when the class loads; httpClient is the same CtripHTTPClientV2
     * instance that getHttpClient hands out.
     */
    private static IMHttpClientManager inst = new IMHttpClientManager();
    private static CtripHTTPClientV2 httpClient = CtripHTTPClientV2.getInstance();
    private IMLogger logger;

    public static IMHttpClientManager instance() {
        return inst;
    }

    //没人直接创建Http对象,确保http对象是单例（从CtripHTTPClientv2中获取）
    private IMHttpClientManager() {
        logger = IMLogger.getLogger(IMHttpClientManager.class);
        logger.d("IMHttpClientManager in ... ");
        if(!IMSDKConfig.isMainApp()){
            initHtpClient();
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void doOnStart() {

    }

    public CtripHTTPClientV2 getHttpClient() {
        logger.d("getHttpClient in ... and httpClient = " + httpClient);
        return httpClient;
    }


    private void initHtpClient() {

    }

    /**
     * Builds a GET request, since the builder's method is left unset, and enqueues it on the
     * shared OkHttpClient; the outcome arrives only through resultCallBack.
     */
    public void excuteDownload(String url, final IMResultCallBack<Response> resultCallBack) {
        logger.d("excuteDownload", "url:" + url);
        final Request request = new Request.Builder().url(url).build();
        final OkHttpClient cloneClient = httpClient.getOkHttpClient();
        Call call = cloneClient.newCall(request);
        Callback cbWithTimeout = wrapCallback(call, request, resultCallBack);
        call.enqueue(cbWithTimeout);
    }


    /**
     * Returns null only when call or request is null, which excuteDownload never passes.
     */
    private Callback wrapCallback(final Call call, final Request request, final IMResultCallBack<Response> resultCallBack) {
        if (call == null || request == null) {
            return null;
        }

        return new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call is only logged and the caller's callback is not invoked, so
                // callers that cancel must not wait for a result.
                if (call.isCanceled()) {
                    logger.d("Request cancel : " + request.toString());
                } else {
                    logger.d("Request error : " + request.toString() + ", exception = " + e.toString());
                    if (resultCallBack != null) {
                        resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A cancelled call also reports nothing here, matching onFailure.
                if (call.isCanceled() || response == null) {
                    return;
                }

                if (response.isSuccessful()) {
                    logger.d("Response success : " + response.toString());
                    if (resultCallBack != null) {
                        resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, response, null);
                    }
                } else {
                    logger.d("Response error : " + response.toString());
                    if (resultCallBack != null) {
                        // A non-2xx response is reported as FAILED with a synthetic IOException,
                        // and the Response itself is not passed on.
                        resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, new IOException("response is failed"));
                    }
                }

                // The body is closed as soon as onResult returns, so a callback must read the body
                // synchronously inside onResult and not keep it for later.
                response.body().close();
            }
        };
    }


    /**
     * @Title: asyncPostRequest
     * @Description: 异步发起Post请求
     * @param path
     *            请求路径
     * @param params
     *            参数
     */
    private String asyncPostRequest(final String path, String params,
                         final IMResultCallBack<JSONObject> resultCallBack, int timeOut) {
        // Returns whatever sendRequest returned, or null if anything throws before or during
        // sending.
        String request = null;
        try {
            final long beginTime = System.currentTimeMillis();
            final JSONObject jsonObject = new JSONObject(params);
            jsonObject.put("head", getFastJsonHead(null));
            logger.d("IMHTTPClientManager: asyncPostRequest & url path = " + path);
            String requestbody = jsonObject.toString();
            logger.d("IMHTTPClientManager: asyncPostRequest & request body = " + requestbody);
            /*************http request start**************/
            BaseHTTPRequest baseRequest = BaseHTTPRequest.buildReqeust(path, null);
            request = SOAHTTPHelperV2.getInstance().sendRequest(baseRequest, new SOAHTTPHelperV2.HttpCallback<com.alibaba.fastjson.JSONObject>() {

                @Override
                public void onSuccess(com.alibaba.fastjson.JSONObject jsonObject) {
                    logger.d("IMHTTPClientManager: asyncPostRequest success & url path = " + path);
                    final long endTime = System.currentTimeMillis();
                    try {
                        String result = jsonObject.toString();
                        JSONObject response = new JSONObject(result);
                        logger.d("IMHTTPClientManager: asyncPostRequest success & response body = " + result);
                        // Even when the JSON parses, only a successful ack in the response counts
                        // as SUCCESS; a failed ack is FAILED with a null exception.
                        if (IMLibUtil.isSoaAckSuccess(result)) {
                            if (resultCallBack != null) {
                                resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, response, null);
                            }
                        } else {
                            if (resultCallBack != null) {
                                resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (resultCallBack != null) {
                            resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, e);
                        }
                    } finally {
                        // The finally block runs even when parsing fails, so the metric key ends
                        // in "_success" whenever the transport succeeded; endTime is taken before
                        // parsing, so parsing time is not counted.
                        if (!TextUtils.isEmpty(path)
                                && path.lastIndexOf("/") != -1) {
                            // Millisecond difference over 1000.0 gives seconds, e.g. begin 1000
                            // and end 2250 give 1.25; a path "a/b/sendMsg" gives service "sendMsg"
                            // and key "o_im_sendMsg_success".
                            double eclapseTime = (endTime - beginTime) / 1000.0;
                            String serviceName = path.substring(path.lastIndexOf("/") + 1, path.length());
                            String keyName = "o_im_" + serviceName + "_success";
                            CtripActionLogUtil.logMonitor(keyName, eclapseTime, null);
                        }
                    }
                }

                @Override
                public void onFailed(BaseHTTPRequest baseHTTPRequest, Exception e) {
                    final long endTime = System.currentTimeMillis();
                    logger.d("IMHTTPClientManager: asyncPostRequest success & url path = " + path);
                    logger.d("IMHTTPClientManager: asyncPostRequest fail & response body = " + ((e != null)?e.getMessage():""));
                    if (resultCallBack != null) {
                        resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, e);
                    }
                    //monitor
                    if (!TextUtils.isEmpty(path)
                            && path.lastIndexOf("/") != -1) {
                        double eclapseTime = (endTime - beginTime) / 1000.0;
                        String serviceName = path.substring(path.lastIndexOf("/") + 1, path.length());
                        String keyName = "o_im_" + serviceName + "_fail";
                        CtripActionLogUtil.logMonitor(keyName, eclapseTime, null);
                    }
                }
            });
            /*************http request end**************/

        } catch (Exception e) {
            // Reached when params is not valid JSON or when building or sending throws; the
            // callback gets FAILED with that exception.
            if (resultCallBack != null) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, e);
            }
        }

        return request;
    }



    /**
     * The caller's map is modified, since "head" is put into it and replaces any existing head,
     * and a null map is replaced by a new one; path must be non-null because startsWith is called
     * on it.
     */
    public String asyncPostRequest(final String path, Map<String, Object> params,
                         final IMResultCallBack<JSONObject> resultCallBack, int timeOut) {
        // Taken before the head and cookie are built, so the logged elapsed time includes that
        // setup.
        final long beginTime = System.currentTimeMillis();
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("head", getFastJsonHead(null));
        //测试打印request，release不打印
        if(IMSDK.getSDKOptions().enableLog){
            // Serialising the whole map is costly, so it happens only when SDK logging is on.
            final String requestStr = JSON.toJSONString(params);
            logger.d("IMHTTPClientManager: asyncPostRequest & request body = "+requestStr);
        }
        // With no login info the ticket is an empty string; buildCookieHeader turns {bticket:
        // "abc"} into "bticket=abc", which is set on the WebView CookieManager for the request
        // path.
        if(IMSDKConfig.isCtripBizAccount()){
            IMLoginInfo imLoginInfo = IMLoginManager.instance().currentLoginInfo();
            String token = (imLoginInfo!= null)?imLoginInfo.getToken():"";
            Map<String,String> cookieParams = new HashMap<String,String>();
            cookieParams.put("bticket",token);
            String cookieString = buildCookieHeader(cookieParams);
            logger.d("IMHTTPClientManager: cookieHeaders = " + cookieParams.keySet());
            CookieManager.getInstance().setCookie(path, cookieString);
        }

        logger.d("IMHTTPClientManager: asyncPostRequest & url path = " + path);
        BaseHTTPRequest baseRequest = BaseHTTPRequest.buildReqeust(path, params);
        baseRequest.setTimeout(timeOut);
        // Any path starting with "http", which includes "https", is treated as a full URL; other
        // paths stay relative to what buildReqeust resolves.
        if(path.startsWith("http")){
            baseRequest.fullUrl(path);
        }
        return SOAHTTPHelperV2.getInstance().sendRequest(baseRequest, new SOAHTTPHelperV2.HttpCallback<com.alibaba.fastjson.JSONObject>() {
            @Override
            public void onSuccess(com.alibaba.fastjson.JSONObject jsonObjectResult) {
                // Result handling, including JSON conversion and the caller's callback, is moved
                // into ThreadUtil.threadWork instead of running in the helper's callback.
                ThreadUtil.threadWork(new Runnable() {
                    @Override
                    public void run() {
                        final long endTime = System.currentTimeMillis();
                        logger.d("IMHTTPClientManager: asyncPostRequest success & url path = "+path);
                        try {
                            String result = jsonObjectResult.toString();
							// The fastjson result is turned into a string and reparsed as
							// org.json, so callers always get an org.json.JSONObject; a parse
							// error falls into the catch and is reported as FAILED.
							final JSONObject response = new JSONObject(result);
                            logger.d("IMHTTPClientManager: asyncPostRequest success & response body = "+(response.toString()));
                            if (IMLibUtil.isSoaAckSuccess(result)) {
                                if (resultCallBack != null) {
                                    resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, response, null);
                                }
                            } else {
                                if (resultCallBack != null) {
                                    resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (resultCallBack != null) {
                                resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, e);
                            }
                        } finally {
                            // Same metric as in the private overload: for path "x/getMsgs" taking
                            // 800 ms the key is "o_im_getMsgs_success" with value 0.8; a path
                            // without "/" logs nothing.
                            if (!TextUtils.isEmpty(path)
                                    && path.lastIndexOf("/") != -1) {
                                double eclapseTime = (endTime - beginTime) / 1000.0;
                                String serviceName = path.substring(path.lastIndexOf("/") + 1, path.length());
                                String keyName = "o_im_" + serviceName + "_success";
                                CtripActionLogUtil.logMonitor(keyName, eclapseTime, null);
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailed(BaseHTTPRequest baseHTTPRequest, final Exception e) {
                ThreadUtil.threadWork(new Runnable() {
                    @Override
                    public void run() {
                        final long endTime = System.currentTimeMillis();
                        logger.d("IMHTTPClientManager: asyncPostRequest success & url path = "+path);
                        logger.d("IMHTTPClientManager: asyncPostRequest fail & response body = "+((e != null)?e.getMessage():""));
                        if (resultCallBack != null) {
                            resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, e);
                        }

                        //monitor
                        if (!TextUtils.isEmpty(path)
                                && path.lastIndexOf("/") != -1) {
                            double eclapseTime = (endTime - beginTime) / 1000.0;
                            String serviceName = path.substring(path.lastIndexOf("/") + 1, path.length());
                            String keyName = "o_im_" + serviceName + "_fail";
                            CtripActionLogUtil.logMonitor(keyName, eclapseTime, null);
                        }
                    }
                });
            }
        });
    }


    public void cancelRequest(final String tag) {
        logger.d("IMHTTPClientManager: cancelRequest & tag = "+tag);
        // A null or empty tag is ignored; otherwise the cancel runs inside ThreadUtil.threadWork,
        // so it may take effect after this method returns.
        if(!TextUtils.isEmpty(tag)){
            ThreadUtil.threadWork(new Runnable() {
                @Override
                public void run() {
                    httpClient.cancelRequest(tag);
                }
            });
        }
    }

    /**
     * Builds the common head from SDK config, the client id, the Android id and the login token;
     * any exception is printed and the head filled so far is still returned.
     */
    public com.alibaba.fastjson.JSONObject getFastJsonHead(Map<String, Object> extensions) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(BaseContextUtil.getApplicationContext());
        com.alibaba.fastjson.JSONObject head = new com.alibaba.fastjson.JSONObject();
        try {
            IMLoginInfo imLoginInfo = IMLoginManager.instance().currentLoginInfo();
            head.put("syscode", IMSDKConfig.currentSystemCode());
            head.put("lang", "01");
            head.put("cid", ClientIDManager.getClientId());
            head.put("ctok", DeviceUtil.getAndroidID());
            head.put("cver", IMSDKConfig.currentHttpVersion());
            head.put("sid", IMSDKConfig.currentSourceID());
            head.put("appid", IMSDKConfig.getChatAppID());
            head.put("auth", "");
            // Read from the default shared preferences; an empty string when the key is absent.
            head.put("sauth", sharedPreferences.getString("sauth", ""));
            // A null or empty map is replaced by a new one; a non-empty map from the caller is
            // itself modified by the puts below.
            if(extensions == null || extensions.keySet().size() == 0){
                extensions = new HashMap<>();
            }
            // Because this entry is always added, the extension array is always present in the
            // head.
            extensions.put("isNewIMVersion","1");
            if(IMSDKConfig.isOpenIMAccount()){
                extensions.put("openimtoken",(imLoginInfo != null)?imLoginInfo.getToken():"");
            }
            if(IMSDKConfig.isCtripCustomerAccount()){
                // "auth" stays "" unless the account is a customer account, in which case it holds
                // the login token, or "" when no one is logged in.
                head.put("auth", (imLoginInfo != null)?imLoginInfo.getToken():"");
            }
            if(extensions != null && extensions.keySet().size() > 0){
                // Each entry becomes {name, value}, e.g. isNewIMVersion gives
                // {"name":"isNewIMVersion","value":"1"}; the order follows the map's iteration
                // order, which a HashMap does not fix.
                JSONArray extensionsArray = new JSONArray();
                for(String key : extensions.keySet()){
                    com.alibaba.fastjson.JSONObject keyObject = new com.alibaba.fastjson.JSONObject();
                    keyObject.put("name",key);
                    keyObject.put("value",extensions.get(key));
                    extensionsArray.add(keyObject);
                }
                head.put("extension", extensionsArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return head;
    }

    /**
     * 构造cookie
     */
    private String buildCookieHeader(Map<String, String> cookies) {
        // Joins entries as "name=value" with "; " between them, e.g. {a:1, b:2} gives "a=1; b=2"
        // in map iteration order; a null or empty map gives "".
        StringBuilder cookieValue = new StringBuilder();
        if (cookies != null) {
            for (String name : cookies.keySet()) {
                if (cookieValue.length() > 0) {
                    cookieValue.append("; ");
                }
                cookieValue.append(name);
                cookieValue.append("=");
                cookieValue.append(cookies.get(name));
            }
        }
        return cookieValue.toString();
    }
}
