/*
 * Loads the recent single-chat conversation list by reading the "messages" array as
 * SingleConversationInfo records. Each non-null record is converted into a business Conversation,
 * and the list is wrapped in a GetConListResp with the paging flag and last message time. It
 * mirrors GetLatestConversationRequest, but it reads a different key and keeps whatever type
 * toBusinessModel sets.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.GetConListResp;
import com.ctrip.implus.lib.network.model.SingleConversationInfo;
import com.ctrip.implus.lib.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近会话列表接口
 */
public class GetLatestSingleChatRequest extends HttpRequest {
    @Override
    public String getMethod() {
        return "getLatestSingleChat";
    }

    @Override
    public String getLogTraceKey() {
        return "103758";
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {

        // 返回数据
        List<Conversation> conversations = new ArrayList<>();
        List<SingleConversationInfo> singleConversationInfos = null;
        // The entries under "messages" are conversation records, parsed as SingleConversationInfo.
        JSONArray messagesArray = jsonObject.getJSONArray("messages");
        if (messagesArray != null) {
            singleConversationInfos = JSONObject.parseArray(messagesArray.toJSONString(), SingleConversationInfo.class);
        }
        if (CollectionUtils.isNotEmpty(singleConversationInfos)) {
            for (SingleConversationInfo info : singleConversationInfos) {
                if (info != null) {
                    conversations.add(info.toBusinessModel());
                }
            }
        }

        // fastjson returns false and 0 for missing keys, so such a response reports no more pages
        // and a zero update time.
        boolean haveRest = jsonObject.getBooleanValue("haveRest");
        long lastMessageTime = jsonObject.getLongValue("lastMessageTime");

        GetConListResp resp = new GetConListResp();
        resp.setHaveRest(haveRest);
        resp.setLastUpdateTime(lastMessageTime);
        // The list is never null; it is empty when the array is missing or empty.
        resp.setConversations(conversations);

        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, resp);

    }
}
