/*
 * Calls "setVenAgentStatus" without reading the response body. Business success becomes SUCCESS
 * with a null result through responseOnUiThread.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class SetAgentStateRequest extends HttpRequest {

    public SetAgentStateRequest() {
    }

    @Override
    public String getMethod() {
        return "setVenAgentStatus";
    }

    @Override
    public String getLogTraceKey() {
        return "103766";
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        responseOnUiThread(ResultCallBack.StatusCode.SUCCESS, null);
    }
}
