/*
 * Fetches thread information under its own service code. On business success the response's
 * "threadInfo" object is bound to ThreadInfo and passed to the callback with SUCCESS through
 * responseOnWorkThread.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.ThreadInfo;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class GetThreadRequest extends HttpRequest {

    public GetThreadRequest() {
    }

    @Override
    public String getMethod() {
        return "getThreadInfo";
    }

    @Override
    public int getServiceCode() {
        return 16037;
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        // If "threadInfo" is absent, getObject yields null, and SUCCESS is still reported with
        // that null result.
        ThreadInfo threadInfo = jsonObject.getObject("threadInfo", ThreadInfo.class);
        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, threadInfo);
    }
}
