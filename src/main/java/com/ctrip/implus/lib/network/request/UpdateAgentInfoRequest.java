/*
 * Calls "updateVenAgent" and ignores the response body. Business success is reported as SUCCESS
 * through responseOnUiThread, with an empty string rather than null as the result.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class UpdateAgentInfoRequest extends HttpRequest {

    public UpdateAgentInfoRequest() {
    }

    @Override
    public String getMethod() {
        return "updateVenAgent";
    }

    @Override
    public String getLogTraceKey() {
        return "103771";
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        responseOnUiThread(ResultCallBack.StatusCode.SUCCESS, "");
    }
}
