/*
 * Requests the time-zone list and turns the response's "timeZoneList" array into TimeZoneListInfo
 * objects, which reach the callback with SUCCESS through responseOnUiThread. It overrides only the
 * method name and log trace key and leaves the service code to the base class.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.TimeZoneListInfo;

import java.util.List;

public class GetTimeZoneListRequest extends HttpRequest {

    public GetTimeZoneListRequest() {
    }

    @Override
    public String getMethod() {
        return "getTimeZoneList";
    }

    @Override
    public String getLogTraceKey() {
        return "104172";
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        // Stays null when the array is missing, so the callback gets a null list rather than an
        // empty one; an empty array gives an empty list.
        List<TimeZoneListInfo> timeZoneListInfo = null;
        JSONArray jsonArray = jsonObject.getJSONArray("timeZoneList");
        if (null != jsonArray) {
            // The array is serialized back to text and reparsed so fastjson can bind each element
            // to TimeZoneListInfo.
            timeZoneListInfo = com.alibaba.fastjson.JSONObject.parseArray(jsonArray.toJSONString(), TimeZoneListInfo.class);
        }
        responseOnUiThread(ResultCallBack.StatusCode.SUCCESS, timeZoneListInfo);
    }
}
