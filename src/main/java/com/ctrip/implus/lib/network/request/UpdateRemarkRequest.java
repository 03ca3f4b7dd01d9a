/*
 * Calls "modifyRemark" and does not read the response. Business success is reported as SUCCESS
 * through responseOnWorkThread, with an empty string rather than null as the result.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class UpdateRemarkRequest extends HttpRequest {

    public UpdateRemarkRequest() {
    }

    @Override
    public String getMethod() {
        return "modifyRemark";
    }

    @Override
    public String getLogTraceKey() {
        return "103771";
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, "");
    }
}
