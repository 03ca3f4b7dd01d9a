/*
 * Fetches the latest conversation for a group id and maps the network Conversation model onto the
 * business Conversation before reporting success. It also overrides error handling, so a failed
 * request reaches the callback as FAILED with the exception attached.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.Conversation;

public class GetLatestConversationByGidRequest extends HttpRequest {
    @Override
    public String getMethod() {
        return "getLatestConversationByGid";
    }

    @Override
    public String getLogTraceKey() {
        return "104384";
    }

    @Override
    public void handleErrorResponse(Exception e) {
        super.handleErrorResponse(e);
        // This runs after the base handling, so the callback still hears of the failure, with the
        // exception as its payload.
        responseOnWorkThread(ResultCallBack.StatusCode.FAILED, e);
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        Conversation conversation = jsonObject.getObject("conversation", Conversation.class);
        com.ctrip.implus.lib.model.Conversation businessConversation = null;
        if (conversation != null) {
            businessConversation = conversation.toBusinessModel();
        }
        // A missing "conversation" key still reports SUCCESS, with null as the payload.
        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, businessConversation);
    }
}
