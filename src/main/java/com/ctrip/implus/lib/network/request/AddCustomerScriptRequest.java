/*
 * Request for the addCustomerScript method; the business reply body is never read, and success is
 * reported through responseOnUiThread with a null payload.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

// 添加新的群发语到自定义分组
public class AddCustomerScriptRequest extends HttpRequest {
    @Override
    public String getMethod() {
        return "addCustomerScript";
    }

    @Override
    public void handleBusinessSuccess(JSONObject businessObj) {
        responseOnUiThread(ResultCallBack.StatusCode.SUCCESS, null);
    }
}
