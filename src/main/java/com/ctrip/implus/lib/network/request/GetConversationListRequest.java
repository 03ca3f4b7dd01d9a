/*
 * Calls getConversationList and assembles a GetConListResp. The conversationList array is bound to
 * network-model Conversation objects, each one is converted with toBusinessModel, and then the
 * paging and status fields are copied from the reply. The result goes to responseOnWorkThread
 * whether or not any conversations came back.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.Conversation;
import com.ctrip.implus.lib.network.model.GetConListResp;
import com.ctrip.implus.lib.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class GetConversationListRequest extends HttpRequest {
    @Override
    public String getMethod() {
        return "getConversationList";
    }

    @Override
    public String getLogTraceKey() {
        return "103755";
    }

    @Override
    public void handleBusinessSuccess(JSONObject businessObj) {
        GetConListResp resp = new GetConListResp();
        JSONArray jsonArray = businessObj.getJSONArray("conversationList");
        if (jsonArray != null) {
            List<Conversation> conversations = JSONObject.parseArray(jsonArray.toJSONString(), Conversation.class);
            if (CollectionUtils.isNotEmpty(conversations)) {
                // Two Conversation classes are in play: the imported network model, and the fully
                // qualified business model collected here.
                List<com.ctrip.implus.lib.model.Conversation> newConversations = new ArrayList<>();
                for (Conversation conversation : conversations) {
                    // Null elements are dropped, so the converted list can be shorter than the
                    // array.
                    if (conversation != null) {
                        newConversations.add(conversation.toBusinessModel());
                    }
                }
                resp.setConversations(newConversations);
            }
        }
        // These scalar fields are read regardless of the list; absent values default to false or
        // 0.
        resp.setHaveRest(businessObj.getBooleanValue("haveRest"));
        resp.setLastUpdateTime(businessObj.getLongValue("lastUpdateTime"));
        resp.setCurrentStatus(businessObj.getIntValue("currentStatus"));
        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, resp);
    }
}
