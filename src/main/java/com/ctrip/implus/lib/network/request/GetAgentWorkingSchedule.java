/*
 * Calls getAgentWorkingSchedule and binds the reply's workingSchedule object into a
 * WorkingScheduleInfo, which is passed to responseOnUiThread.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.WorkingScheduleInfo;

// 获取客服排班表
public class GetAgentWorkingSchedule extends HttpRequest {
    @Override
    public String getMethod() {
        return "getAgentWorkingSchedule";
    }

    @Override
    public String getLogTraceKey() {
        return "104177";
    }

    @Override
    public void handleBusinessSuccess(JSONObject businessObj) {
        // getObject returns null when workingSchedule is absent, and that null is still reported
        // with SUCCESS.
        WorkingScheduleInfo workingScheduleInfo = businessObj.getObject("workingSchedule", WorkingScheduleInfo.class);
        responseOnUiThread(ResultCallBack.StatusCode.SUCCESS, workingScheduleInfo);
    }
}
