/*
 * Calls finishConversation; success carries no payload and goes through responseOnWorkThread, not
 * the UI-thread variant that the category requests use.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

// 结束当前会话
public class FinishConversationRequest extends HttpRequest {
    @Override
    public String getMethod() {
        return "finishConversation";
    }

    @Override
    public String getLogTraceKey() {
        return "103750";
    }

    @Override
    public void handleBusinessSuccess(JSONObject businessObj) {
        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, null);
    }
}
