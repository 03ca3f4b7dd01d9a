/*
 * Posts the SDK's requests as JSON to one of several hosts, picked by the static environment
 * field, through a single lazily created instance that wraps one AsyncHttpClient. Each public call
 * names a path and optional header pairs and goes through post, which adds an Accept header, turns
 * the body into JSON with Gson and, when an answer arrives, reads the ret/errcode/errmsg envelope.
 * A successful envelope passes the raw body to AbHttpCallback.onSuccess(String) for the typed
 * parse; every failure reaches the callback as an AbAuthApiException.
 */
package com.lanvonix.abauthenticationkit.net;

import com.google.gson.Gson;
import com.lanvonix.abauthenticationkit.AbAuthManager;
import com.lanvonix.abauthenticationkit.bean.AbAuthReq;
import com.lanvonix.abauthenticationkit.bean.AbLandlordAuthReq;
import com.lanvonix.abauthenticationkit.bean.LoginReq;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The real-name calls: JSON bodies posted to the selected environment's host, answers checked
 * against the ret/errcode/errmsg envelope before the typed parse in AbHttpCallback.
 */
public class APIClient {
    /**
     * 正式环境
     */
    public static final int LANVONIX_DEFAULT = 0;
    /**
     * 测试环境
     */
    public static final int LANVONIX_ENV1 = 1;
    /**
     * Codes 2 and 3 select ALPHA2_HOST and ALPHA3_HOST in getHttpAddress.
     */
    public static final int LANVONIX_ENV2 = 2;
    public static final int LANVONIX_ENV3 = 3;
    /**
     * 新后台正式环境
     */
    public static final int LANVONIX_ENV4 = 4;
    /**
     * 新后台测试环境
     */
    public static final int LANVONIX_ENV11 = 11;

    public static final String RELEASE_HOST = "https://auth.service.example";
    public static final String ALPHA1_HOST = "https://auth1.test.service.example";
    public static final String ALPHA2_HOST = "https://auth2.test.service.example";
    public static final String ALPHA3_HOST = "https://auth3.test.service.example";
    public static final String NEW_RELEASE_HOST = "https://opapi.service.example";
    public static final String NEW_ALPHA1_HOST = "https://opapi1-test.service.example";

    /**
     * Read on every request, so a change takes effect from the next call; the starting value picks
     * NEW_RELEASE_HOST.
     */
    public static int environment = LANVONIX_ENV4;
    private static APIClient client;

    private final AsyncHttpClient httpClient = new AsyncHttpClient();

    private APIClient() {
        httpClient.setTimeout(1000 * 5);
    }

    /**
     * Created on first use and then shared, so the 5-second (1000 * 5 ms) timeout and the HTTP
     * client are common to all calls.
     */
    public static APIClient getAPIClientInstance() {
        if (null == client) {
            client = new APIClient();
        }
        return client;
    }

    public static String getHttpAddress(String interName) {
        String host = RELEASE_HOST;
        // Any value without a case, LANVONIX_DEFAULT (0) included, keeps RELEASE_HOST. With
        // environment 11 and interName "/api/sdk/auth/login.json", the result is NEW_ALPHA1_HOST
        // followed by that path.
        switch (environment) {
            case LANVONIX_ENV1:
                host = ALPHA1_HOST;
                break;
            case LANVONIX_ENV2:
                host = ALPHA2_HOST;
                break;
            case LANVONIX_ENV3:
                host = ALPHA3_HOST;
                break;
            case LANVONIX_ENV4:
                host = NEW_RELEASE_HOST;
                break;
            case LANVONIX_ENV11:
                host = NEW_ALPHA1_HOST;
                break;
        }
        return host + interName;
    }

    /**
     * 登录接口: data.accessToken is the SDK token.
     */
    public void login(LoginReq loginReq, AbHttpCallback callback) {
        post("/api/sdk/auth/login.json", loginReq, callback);
    }

    /**
     * 入住人实名认证, sent with the SDK token.
     */
    public void auth(AbAuthReq authReq, AbHttpCallback callback) {
        // A null token from AbAuthManager drops the header instead of sending an empty one,
        // because post skips any pair whose value is null.
        post("/api/sdk/auth/realNameAuth.json", authReq, callback, "accessToken", AbAuthManager.getAccessToken());
    }

    /**
     * 房东实名认证, sent with the landlord account and token; data.requestBizNo names the result.
     */
    public void landlordRealNameAuth(AbLandlordAuthReq landlordAuthReq, AbHttpCallback callback) {
        // Two header pairs; each one is dropped on its own when its value is null.
        post("/api/v1/service/realNameAuth.json", landlordAuthReq, callback,
                "account", AbAuthManager.getLandlordAccount(), "accessToken", AbAuthManager.getLandlordAccessToken());
    }

    /**
     * 验证token: an empty body with the token to check as the "accessToken" header.
     */
    public void checkToken(String accessToken, AbHttpCallback callback) {
        // A null body makes post send zero bytes instead of JSON.
        post("/api/v1/service/checkToken.json", null, callback, "accessToken", accessToken);
    }

    /**
     * headers are name/value pairs; a pair with a null value is left out.
     */
    private void post(String interName, Object body, final AbHttpCallback callback, String... headers) {
        final Gson gson = new Gson();
        List<Header> headerList = new ArrayList<>();
        headerList.add(new BasicHeader("Accept", "application/json"));
        // Steps two entries at a time, and a trailing name with no value is ignored. Example:
        // ("account", null, "accessToken", "t") yields only Accept and accessToken: t.
        for (int i = 0; i + 1 < headers.length; i += 2) {
            if (headers[i + 1] != null) {
                headerList.add(new BasicHeader(headers[i], headers[i + 1]));
            }
        }
        // The JSON is encoded as UTF-8 to match the charset declared in the content type below.
        ByteArrayEntity entity = new ByteArrayEntity((body == null ? "" : gson.toJson(body)).getBytes(StandardCharsets.UTF_8));
        httpClient.post(null, getHttpAddress(interName), headerList.toArray(new Header[0]), entity,
                "application/json;charset=utf8", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        ResponseBaseBean response = null;
                        // A null response body becomes "", which Gson parses to null, so it ends
                        // as the -1 error below.
                        String body = responseBody == null ? "" : new String(responseBody);
                        try {
                            // A body that is not valid JSON leaves response null here instead of
                            // throwing out of the handler.
                            response = gson.fromJson(body, ResponseBaseBean.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Without a callback the answer is still parsed, but nothing is reported.
                        if (callback == null) {
                            return;
                        }
                        if (response == null) {
                            callback.onError(new AbAuthApiException(-1, "服务器异常"));
                        } else if (response.ret) {
                            callback.onSuccess(body);
                        } else {
                            callback.onError(new AbAuthApiException(response.errcode, response.errmsg));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                        if (callback == null) {
                            return;
                        }
                        // A JSON error body gives errcode and errmsg; anything else is -1 "服务器异常".
                        try {
                            // A null errorResponse makes new String throw. An empty one gives a
                            // null response, and reading its errcode throws. Both cases land in
                            // the catch below.
                            ResponseBaseBean response = gson.fromJson(new String(errorResponse), ResponseBaseBean.class);
                            callback.onError(new AbAuthApiException(response.errcode, response.errmsg));
                        } catch (Exception ex) {
                            callback.onError(new AbAuthApiException(-1, "服务器异常"));
                        }
                    }
                });
    }
}
