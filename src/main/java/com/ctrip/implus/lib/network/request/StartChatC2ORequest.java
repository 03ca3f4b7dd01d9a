/*
 * Calls "startChatC2O" without reading the response. Business success is passed on as SUCCESS with
 * a null result through responseOnWorkThread.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class StartChatC2ORequest extends HttpRequest {

    @Override
    public String getMethod() {
        return "startChatC2O";
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, null);
    }
}
