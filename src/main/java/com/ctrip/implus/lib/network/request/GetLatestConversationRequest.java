/*
 * Loads the recent conversation list. Each non-null SingleConversationInfo in "conversations"
 * becomes a business Conversation forced to the GROUP type. The list is wrapped in a
 * GetConListResp together with the paging flag and a timestamp. An absent or empty array still
 * produces a response with an empty, non-null list.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.GetConListResp;
import com.ctrip.implus.lib.network.model.SingleConversationInfo;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近会话列表接口
 */
public class GetLatestConversationRequest extends HttpRequest {
    @Override
    public int getServiceCode() {
        return 11679;
    }

    @Override
    public String getLogTraceKey() {
        return "104543";
    }

    @Override
    public String getMethod() {
        return "getLatestConversation";
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {

        // 返回数据
        List<Conversation> conversations = new ArrayList<>();
        List<SingleConversationInfo> singleConversationInfos = null;
        JSONArray conversationsArray = jsonObject.getJSONArray("conversations");
        if (conversationsArray != null) {
            singleConversationInfos = JSONObject.parseArray(conversationsArray.toJSONString(), SingleConversationInfo.class);
        }
        if (CollectionUtils.isNotEmpty(singleConversationInfos)) {
            for (SingleConversationInfo info : singleConversationInfos) {
                if (info != null) {
                    Conversation conversation = info.toBusinessModel();
                    // The type is overwritten here for every entry, whatever toBusinessModel
                    // produced. GetLatestSingleChatRequest builds the same objects without this
                    // step.
                    conversation.setType(ConversationType.GROUP);
                    conversations.add(conversation);
                }
            }
        }

        // fastjson's getBooleanValue and getLongValue read absent keys as false and 0, so a
        // response without them reports no further pages.
        boolean haveRest = jsonObject.getBooleanValue("haveRest");
        long lastMessageTime = jsonObject.getLongValue("lastMessageTime");

        GetConListResp resp = new GetConListResp();
        resp.setHaveRest(haveRest);
        // The server's "lastMessageTime" value is stored in the response's last-update-time field.
        resp.setLastUpdateTime(lastMessageTime);
        resp.setConversations(conversations);

        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, resp);

    }
}
