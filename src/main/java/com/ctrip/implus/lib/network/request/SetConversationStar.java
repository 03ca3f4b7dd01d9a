/*
 * Calls "setWorkSheetStar" under its own service code and log trace key. Nothing is read from the
 * response, and SUCCESS is reported with a null result through responseOnUiThread.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class SetConversationStar extends HttpRequest {

    public SetConversationStar() {
    }

    @Override
    public String getMethod() {
        return "setWorkSheetStar";
    }

    @Override
    public String getLogTraceKey() {
        return "103767";
    }

    @Override
    public int getServiceCode() {
        return 16037;
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        responseOnUiThread(ResultCallBack.StatusCode.SUCCESS, null);
    }
}
