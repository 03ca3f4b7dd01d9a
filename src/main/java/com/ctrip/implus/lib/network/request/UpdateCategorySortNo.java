/*
 * Calls "updateCategorySortNo" and ignores the response body. Business success is reported as
 * SUCCESS with a null result through responseOnUiThread.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

public class UpdateCategorySortNo extends HttpRequest {

    public UpdateCategorySortNo() {
    }

    @Override
    public String getMethod() {
        return "updateCategorySortNo";
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        responseOnUiThread(ResultCallBack.StatusCode.SUCCESS, null);
    }

}
