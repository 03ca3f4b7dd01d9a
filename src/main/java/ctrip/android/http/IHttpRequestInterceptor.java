package ctrip.android.http;

import com.alibaba.fastjson.JSONObject;

/**
 * Lets the app take over SOA requests (another channel), and tells it about cookies and replies.
 */
public interface IHttpRequestInterceptor {

    boolean needInterceptSOARequest(String serviceCode, String operation);

    String interceptSOARequest(String serviceCode, String operation, JSONObject requestBody, String customHeader,
                               String debugHeader, long timeOutInMillis, String requestedTag,
                               CtripHTTPCallbackV2 callback);

    void cancelRequest(String requestTag);

    boolean autoSetCookie();

    void antiBot(String responseBody);
}
