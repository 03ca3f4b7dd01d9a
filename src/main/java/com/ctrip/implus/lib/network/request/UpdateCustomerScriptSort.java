/*
 * Calls "updateCustomerScriptSort" without reading the response body. Business success is reported
 * as SUCCESS with a null result through responseOnUiThread.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class UpdateCustomerScriptSort extends HttpRequest {

    public UpdateCustomerScriptSort() {
    }

    @Override
    public String getMethod() {
        return "updateCustomerScriptSort";
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        responseOnUiThread(ResultCallBack.StatusCode.SUCCESS, null);
    }
}
