/*
 * Sends deleteCustomerScript; the reply body is not read, and callers receive SUCCESS with a null
 * payload whenever handleBusinessSuccess runs.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

// 删除自定义分组中的群发语
public class DeleteCustomerScriptRequest extends HttpRequest {
    @Override
    public String getMethod() {
        return "deleteCustomerScript";
    }

    @Override
    public void handleBusinessSuccess(JSONObject businessObj) {
        responseOnUiThread(ResultCallBack.StatusCode.SUCCESS, null);
    }
}
