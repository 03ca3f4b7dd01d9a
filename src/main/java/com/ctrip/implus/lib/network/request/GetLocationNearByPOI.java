/*
 * Requests points of interest near a location and hands the response JSON back unparsed, leaving
 * field extraction to the caller.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

/**
 * 获取某地点附近POI
 */
public class GetLocationNearByPOI extends HttpRequest {

    @Override
    public int getServiceCode() {
        return 12378;
    }

    @Override
    public String getLogTraceKey() {
        return "103761";
    }

    @Override
    public String getMethod() {
        return "searchNearbyPOI";
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        // Answers through responseOnUiThread, not responseOnWorkThread, and passes the whole JSON
        // object as the result.
        responseOnUiThread(ResultCallBack.StatusCode.SUCCESS, jsonObject);
    }

}
