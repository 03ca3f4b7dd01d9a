/*
 * Calls "PutAdviceOfReadByMsgId" under its own service code and does not read the response body.
 * Business success is reported as SUCCESS with a null result through responseOnUiThread.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class PutAdviceOfReadByMsgIdRequest extends HttpRequest {

    @Override
    public int getServiceCode() {
        return 11679;
    }

    @Override
    public String getMethod() {
        return "PutAdviceOfReadByMsgId";
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        responseOnUiThread(ResultCallBack.StatusCode.SUCCESS, null);
    }
}
