/*
 * Builds request URLs for the liveness backend and issues its three calls, which are login, result
 * submission and the token check, as JSON POSTs through AbHttpHelper. The static environment field
 * picks the host used by getHttpAddress, so it has to be set before a request is built for that
 * request to use it. Callers share one lazily created APIClient, whose methods keep no state of
 * their own.
 */
package com.lanvonix.ablivedetectkit.net;

import com.lanvonix.ablivedetectkit.AbLiveDetectSDKInitializer;
import com.lanvonix.ablivedetectkit.bean.AbLiveCheckReq;
import com.lanvonix.ablivedetectkit.bean.LoginReq;
import com.lanvonix.ablivedetectkit.util.SerializeUtils;

import java.util.HashMap;
import java.util.Map;

public class APIClient {

    public static final String GET_METHOD_NAME = "GET";
    public static final String POST_METHOD_NAME = "POST";
    /**
     * 正式环境
     */
    public static final int LANVONIX_DEFAULT = 0;
    /**
     * 测试环境
     */
    public static final int LANVONIX_ENV1 = 1;
    /**
     * 测试环境
     */
    public static final int LANVONIX_ENV2 = 2;
    /**
     * 测试环境
     */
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
     * Picks the host for every request built afterwards; the default LANVONIX_ENV4 maps to
     * NEW_RELEASE_HOST.
     */
    public static int environment = LANVONIX_ENV4;
    /**
     * Created on the first getAPIClientInstance call and returned by every later call.
     */
    public static APIClient client;

    public static String getHttpAddress(String interName) {
        // An environment value outside the six listed constants falls back to RELEASE_HOST. For
        // example, environment 11 with "/api/sdk/auth/login.json" gives NEW_ALPHA1_HOST followed
        // by that path.
        String host = RELEASE_HOST;
        switch (environment) {
            case LANVONIX_DEFAULT:
                host = RELEASE_HOST;
                break;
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
        // The host is joined to the path without a separator, so interName must begin with "/".
        return host + interName;
    }

    public static APIClient getAPIClientInstance() {
        if (null == client) {
            client = new APIClient();
        }
        return client;
    }

    /**
     * 登录接口
     *
     * @param loginReq
     * @param iRequestCallback
     */
    public void login(LoginReq loginReq, AbHttpCallback iRequestCallback) {
        // Passing a null header map lets AbHttpHelper add the SDK access token itself whenever one
        // is set.
        AbHttpHelper.getInstance().connectionHttp(null, getHttpAddress("/api/sdk/auth/login.json"), POST_METHOD_NAME, SerializeUtils.toJson(loginReq), iRequestCallback);
    }

    /**
     * 提交检测结果
     *
     * @param liveCheckReq
     * @param iRequestCallback
     */
    public void verifyCheck(AbLiveCheckReq liveCheckReq, AbHttpCallback iRequestCallback) {
        AbHttpHelper.getInstance().connectionHttp(null, getHttpAddress("/api/sdk/auth/verifyCheck.json"), POST_METHOD_NAME, SerializeUtils.toJson(liveCheckReq), iRequestCallback);
    }

    /**
     * 验证token
     *
     * @param iRequestCallback
     */
    public void checkToken(AbHttpCallback iRequestCallback) {
        // Sends the landlord token under the accessToken header instead of the SDK token. The
        // empty body is still written, because the method is POST.
        Map<String, String> head = new HashMap<>();
        head.put("accessToken", AbLiveDetectSDKInitializer.getDefault().getLandlordAccessToken());
        AbHttpHelper.getInstance().connectionHttp(head, getHttpAddress("/api/v1/service/checkToken.json"), POST_METHOD_NAME, "", iRequestCallback);
    }

}
