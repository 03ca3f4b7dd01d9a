/*
 * Calls createChatB2B and builds a local Conversation from the reply, always marked with B2B
 * direction and GROUP type, then passes it to responseOnWorkThread. The field mapping matches the
 * B2O request, except that this one also copies extParams into the ext field.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationType;

public class CreateChatB2BRequest extends HttpRequest {
    @Override
    public String getMethod() {
        return "createChatB2B";
    }

    @Override
    public String getLogTraceKey() {
        return "104453";
    }

    @Override
    public void handleBusinessSuccess(JSONObject businessObj) {
        Conversation conversation = new Conversation();
        conversation.setDirection(ConversationDirection.B2B);
        conversation.setType(ConversationType.GROUP);
        // The returned groupId becomes the partner id of this group-typed conversation.
        conversation.setPartnerId(businessObj.getString("groupId"));
        conversation.setSessionId(businessObj.getString("sessionId"));
        // getLong returns a boxed Long that String.valueOf renders as decimal text, so workSheetId
        // 98765 becomes conversation id "98765".
        conversation.setConversationId(String.valueOf(businessObj.getLong("workSheetId")));
        conversation.setConversationKey(businessObj.getString("conversationKey"));
        // sidMod is kept in the generic extraStr1 slot.
        conversation.setExtraStr1(businessObj.getString("sidMod"));
        conversation.setExt(businessObj.getString("extParams"));
        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, conversation);
    }
}
