/*
 * Calls createRootCategory and returns the created group through responseOnUiThread, after
 * fastjson binds the reply's category object into a FastReplyGroup.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.FastReplyGroup;

//添加自定义分组
public class CreateRootCategory extends HttpRequest {
    @Override
    public String getMethod() {
        return "createRootCategory";
    }

    @Override
    public String getLogTraceKey() {
        // This trace key is also used by GetCategoriesRequest.
        return "106148";
    }

    @Override
    public void handleBusinessSuccess(JSONObject businessObj) {
        FastReplyGroup fastReplyGroup = businessObj.getObject("category", FastReplyGroup.class);
        responseOnUiThread(ResultCallBack.StatusCode.SUCCESS, fastReplyGroup);
    }
}
