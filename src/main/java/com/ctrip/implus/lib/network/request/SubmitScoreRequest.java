/*
 * Submits a score under its own service code and makes the response's "isAssessed" flag the
 * outcome. True reports SUCCESS and false reports FAILED, each with a null result through
 * responseOnWorkThread.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class SubmitScoreRequest extends HttpRequest {
    public SubmitScoreRequest() {
    }

    @Override
    public String getMethod() {
        return "submitScore";
    }

    @Override
    public String getLogTraceKey() {
        return "104175";
    }

    @Override
    public int getServiceCode() {
        return 16037;
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        boolean isAssessed = jsonObject.getBoolean("isAssessed");
        if (isAssessed) {
            responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, null);
        } else {
            responseOnWorkThread(ResultCallBack.StatusCode.FAILED, null);
        }
    }
}
