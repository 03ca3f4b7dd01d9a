/*
 * Calls "modifyAgentWorkingSchedule" and reads nothing from the response. Business success is
 * reported as SUCCESS with a null result through responseOnUiThread.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class UpdateAgentWorkingSchedule extends HttpRequest {
    public UpdateAgentWorkingSchedule() {

    }

    @Override
    public String getMethod() {
        return "modifyAgentWorkingSchedule";
    }

    @Override
    public String getLogTraceKey() {
        return "104178";
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        responseOnUiThread(ResultCallBack.StatusCode.SUCCESS,null);
    }

}
