/*
 * Calls getSignatureUrl under service code 12901 and passes the raw business JSONObject to
 * responseOnUiThread without extracting any field, so callers read the reply's fields themselves.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

// 获取静态地图的签名URL
public class GetGoogleStaticMap extends HttpRequest {
    @Override
    public int getServiceCode() {
        return 12901;
    }

    @Override
    public String getLogTraceKey() {
        return "103756";
    }

    @Override
    public String getMethod() {
        return "getSignatureUrl";
    }

    @Override
    public void handleBusinessSuccess(JSONObject businessObj) {
        responseOnUiThread(ResultCallBack.StatusCode.SUCCESS, businessObj);
    }
}
