/*
 * Sends the deleteCategory method; on business success it signals SUCCESS with a null payload and
 * ignores whatever the reply body holds.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

// 删除自定义群发语分组
public class DeleteCategoryRequest extends HttpRequest {
    @Override
    public String getMethod() {
        return "deleteCategory";
    }

    @Override
    public void handleBusinessSuccess(JSONObject businessObj) {
        responseOnUiThread(ResultCallBack.StatusCode.SUCCESS, null);
    }
}
