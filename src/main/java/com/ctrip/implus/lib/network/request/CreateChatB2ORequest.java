/*
 * Calls createChatB2O and maps the reply onto a new Conversation with B2O direction and GROUP
 * type, then reports it through responseOnWorkThread. The field mapping is the B2B one without
 * extParams.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationType;

public class CreateChatB2ORequest extends HttpRequest {
    @Override
    public String getMethod() {
        return "createChatB2O";
    }

    @Override
    public String getLogTraceKey() {
        return "104163";
    }

    @Override
    public void handleBusinessSuccess(JSONObject businessObj) {
        Conversation conversation = new Conversation();
        conversation.setDirection(ConversationDirection.B2O);
        conversation.setType(ConversationType.GROUP);
        conversation.setPartnerId(businessObj.getString("groupId"));
        conversation.setSessionId(businessObj.getString("sessionId"));
        // workSheetId is read as a Long and turned into text, so 4021 yields conversation id
        // "4021".
        conversation.setConversationId(String.valueOf(businessObj.getLong("workSheetId")));
        conversation.setConversationKey(businessObj.getString("conversationKey"));
        // sidMod goes into extraStr1 rather than into a dedicated field.
        conversation.setExtraStr1(businessObj.getString("sidMod"));
        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, conversation);
    }
}
