/*
 * Turns system notices from the "messages" array into business Conversations via
 * SystemNoticeInfo.toBusinessModel and returns them inside a GetConListResp. Unlike the other
 * conversation-list requests, it sets neither haveRest nor a last update time.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.GetConListResp;
import com.ctrip.implus.lib.network.model.SystemNoticeInfo;
import com.ctrip.implus.lib.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class GetSystemNoticeRequest extends HttpRequest {

    @Override
    public String getMethod() {
        return "getSystemNotice";
    }

    @Override
    public String getLogTraceKey() {
        return "103764";
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {

        GetConListResp resp = new GetConListResp();

        List<Conversation> conversations = new ArrayList<>();
        List<SystemNoticeInfo> systemNoticeInfos = null;
        JSONArray messagesArray = jsonObject.getJSONArray("messages");
        if (messagesArray != null) {
            systemNoticeInfos = JSONObject.parseArray(messagesArray.toJSONString(), SystemNoticeInfo.class);
        }
        if (CollectionUtils.isNotEmpty(systemNoticeInfos)) {
            for (SystemNoticeInfo info : systemNoticeInfos) {
                if (info != null) {
                    conversations.add(info.toBusinessModel());
                }
            }
            // The list is attached only when at least one notice was parsed. An absent or empty
            // array leaves the conversations field at the GetConListResp default. If every parsed
            // entry is null, an empty list is still attached.
            resp.setConversations(conversations);
        }

        // SUCCESS is sent whether or not any notices were found.
        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, resp);


    }
}
