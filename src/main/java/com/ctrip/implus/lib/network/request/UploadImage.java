/*
 * Uses its own service code and method name, then passes the response's "Url" string to the
 * callback with SUCCESS through responseOnUiThread. A missing "Url" field gives a null result.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class UploadImage extends HttpRequest {

    public UploadImage() {
    }

    @Override
    public String getMethod() {
        return "ImUploadImage";
    }

    @Override
    public String getLogTraceKey() {
        return "103772";
    }

    @Override
    public int getServiceCode() {
        return 11258;
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        responseOnUiThread(ResultCallBack.StatusCode.SUCCESS, jsonObject.getString("Url"));
    }
}
