/*
 * Calls "startChatB2C" and reports on the work thread in both branches. When the response has a
 * "groupId" key, the group, session, work-sheet and conversation-key fields are copied into a
 * StartChatResponse for the callback.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.StartChatResponse;

public class StartChatB2CRequest extends HttpRequest {

    public StartChatB2CRequest() {
    }

    @Override
    public String getMethod() {
        return "startChatB2C";
    }

    @Override
    public String getLogTraceKey() {
        return "103768";
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        // The key's presence alone decides the outcome, even if its value is null. Without the
        // key, FAILED is reported with a null result.
        if (jsonObject.containsKey("groupId")) {
            StartChatResponse response = new StartChatResponse();
            response.setGroupId(jsonObject.getString("groupId"));
            response.setSessionId(jsonObject.getString("sessionId"));
            // getLong converts the value to a Long; a missing field leaves it null.
            response.setWorkSheetId(jsonObject.getLong("workSheetId"));
            response.setConversationKey(jsonObject.getString("conversationKey"));

            responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, response);
        } else {
            responseOnWorkThread(ResultCallBack.StatusCode.FAILED, null);
        }
    }
}
