/*
 * Builds and sends the JSON POST calls that HttpRequest issues through the OkHttpUtils wrapper,
 * and cancels them by tag. makeRequest resolves the URL from the service code, path and
 * environment, then adds account-specific authentication: a head object in the body or a cookie
 * header. It serializes the parameters with org.json, posts them, parses the raw reply with
 * fastjson and passes it to the ResultCallback. Any exception while building or sending is
 * reported through onError. getInstance creates the shared instance lazily.
 */
package com.ctrip.implus.lib.network.core;

import android.common.lib.logcat.L;
import android.common.lib.network.okhttp.OkHttpUtils;
import android.common.lib.network.okhttp.builder.OkHttpRequestBuilder;
import android.common.lib.network.okhttp.callback.StringCallback;

import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.sdkenum.AccountType;
import com.ctrip.implus.lib.utils.IMPlusEnvUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONObject;

public class RemoteService {

    private static RemoteService mInstance;


    public static RemoteService getInstance() {
        if (mInstance == null) {
            synchronized (RemoteService.class) {
                if (mInstance == null) {
                    mInstance = new RemoteService();
                }
            }
        }

        return mInstance;
    }


    private RemoteService() {
    }


    /**
     * Defaults to formatting the body, which matches the default of
     * HttpRequest.needFormatRequestBody.
     */
    public void makeRequest(int serviceCode, String path, String tag, Map<String, Object> params, final ResultCallback callback) {

        makeRequest(serviceCode, path, tag, params, callback, true);
    }


    public void makeRequest(int serviceCode, String path, String tag, Map<String, Object> params,
                            final ResultCallback callback, boolean formatRequestBody) {

        try {

            String realUrl = completionUrl(serviceCode, path);
            // A non-null map belongs to the caller, so the head entry added below stays in it and
            // appears in what HttpRequest.getRequestParams later returns for tracing.
            if (params == null) {
                params = new HashMap<>();
            }

            // C accounts carry their credentials inside the body's head object, and B accounts
            // carry the token as a cookie, added below. Other account types get neither.
            if (IMPlusAccountManager.getInstance().getAccountType() == AccountType.C) {
                params.put("head", buildRequestHead(null));
            }

            JSONObject requestParamJsonObject = mapToJsonObject(params);
            String postBodyJson;
            if (formatRequestBody) {
                // Turns the escaped slashes produced by toString back into plain slashes before
                // posting.
                postBodyJson = requestParamJsonObject.toString().replace("\\/", "/");
            } else {
                postBodyJson = requestParamJsonObject.toString();
            }

            OkHttpRequestBuilder cb = OkHttpUtils.postString().url(realUrl).content(postBodyJson).mediaType(MediaType.parse("application/json; charset=utf-8"));
            cb.tag(tag);
            if (IMPlusAccountManager.getInstance().getAccountType() == AccountType.B) {
                HashMap<String, String> cookies = new HashMap<>();
                cookies.put("bticket", IMPlusAccountManager.getInstance().getToken());
                String cookieHeaders = buildCookieHeader(cookies);
                cb.addHeader("Cookie", cookieHeaders);
            }

            // Errors from execute arrive in onError. Exceptions thrown before this point,
            // including a failure while building the URL or body, are caught below and reported on
            // the calling thread.
            cb.build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            if (callback != null) {
                                callback.onError(e);
                            }
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (callback != null) {

                                // A body that fastjson cannot parse is still reported through
                                // onSuccess, with null, and HttpRequest.handleSuccessResponse
                                // turns that null into FAILED.
                                com.alibaba.fastjson.JSONObject jsonObject = null;
                                try {
                                    jsonObject = com.alibaba.fastjson.JSONObject.parseObject(response);
                                } catch (Exception e) {
                                    L.exception(e);
                                }
                                callback.onSuccess(jsonObject);
                            }
                        }
                    })
            ;

        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }

    }


    public void cancelRequest(String callTag) {
        OkHttpUtils.getInstance().cancelTag(callTag);
    }

    /**
     * bizInfo is not read. The head always gets the same nine keys, three of them empty strings,
     * and if a put throws, the keys added before it remain.
     */
    public JSONObject buildRequestHead(HashMap<String, Object> bizInfo) {

        JSONObject head = new JSONObject();

        try {

            head.put("syscode", IMPlusSettingManager.getInstance().getSystemCode());
            head.put("lang", IMPlusSettingManager.getInstance().getLang());
            head.put("auth", IMPlusAccountManager.getInstance().getToken());
            head.put("cid", IMPlusSettingManager.getInstance().getClientId());
            head.put("ctok", "");
            head.put("cver", IMPlusSettingManager.getInstance().getAppVersion());
            head.put("sid", "");
            head.put("appid", IMPlusSettingManager.getInstance().getAppId());
            head.put("sauth", "");

        } catch (Exception e) {
            L.exception(e);
        }


        return head;

    }

    /**
     * Example: {bticket=abc} gives "bticket=abc", and two entries give "a=1; b=2" in the map's
     * iteration order. A null or empty map gives "". Values are appended as they are, with no
     * encoding.
     */
    public String buildCookieHeader(Map<String, String> cookies) {

        StringBuilder cookieValue = new StringBuilder();
        if (cookies != null) {
            for (String key : cookies.keySet()) {
                if (cookieValue.length() > 0) {
                    cookieValue.append("; ");
                }
                cookieValue.append(key).append("=").append(cookies.get(key));
            }
        }

        return cookieValue.toString();
    }

    /**
     * org.json drops a key whose value is null, so null parameters are not sent. If a put throws,
     * the error is logged and the keys added before it are still returned.
     */
    public static JSONObject mapToJsonObject(Map<String, Object> paramMap) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (paramMap != null) {
                for (String key : paramMap.keySet()) {
                    jsonObject.put(key, paramMap.get(key));
                }
            }
        } catch (Exception e) {
            L.exception(e);
        }

        return jsonObject;
    }


    /**
     * Example: code 0 and path "getList" in the default environment give a URL ending in
     * "/restapi/soa2/16037/json/getList". An empty path yields null, and a path starting with
     * "http" is used unchanged, with no environment host.
     */
    public String completionUrl(int serviceCode, String path) {

        String requestUrl = null;

        int sCode = serviceCode;
        if (sCode == 0) {
            sCode = 16037;
        }

        if (!StringUtils.isEmpty(path)) {
            if (path.startsWith("http") || path.startsWith("https")) {
                requestUrl = path;
            } else {

                switch (IMPlusEnvUtils.getEnvType()) {
                    case FAT: {
                        requestUrl = String.format(Locale.getDefault(), "http://gateway.fat.example/restapi/soa2/%d/json/%s", sCode, path);

                    }
                    break;

                    case UAT: {
                        requestUrl = String.format(Locale.getDefault(), "http://gateway.uat.example/restapi/soa2/%d/json/%s", sCode, path);

                    }
                    break;

                    default: {
                        requestUrl = String.format(Locale.getDefault(), "https://api.example/restapi/soa2/%d/json/%s", sCode, path);

                    }
                    break;
                }

                L.d("http url is : " + requestUrl);
            }
        }

        return requestUrl;
    }


}
