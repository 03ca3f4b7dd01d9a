/*
 * Calls dropOutManual and forwards the reply's success flag as a Boolean payload through
 * responseOnWorkThread.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

// 用户主动结束会话
public class DropOutManualRequest extends HttpRequest {
    @Override
    public String getMethod() {
        return "dropOutManual";
    }

    @Override
    public String getLogTraceKey() {
        return "104164";
    }

    @Override
    public void handleBusinessSuccess(JSONObject businessObj) {
        // The status is SUCCESS even when this flag is false, and getBooleanValue also gives false
        // when success is absent, so callers must check the payload.
        boolean isSuccess = businessObj.getBooleanValue("success");
        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, isSuccess);
    }
}
