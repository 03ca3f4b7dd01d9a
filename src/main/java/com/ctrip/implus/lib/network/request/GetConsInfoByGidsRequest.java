/*
 * Calls getConversationInfoByGidList and builds a GetConsInfoByGidsResp with one detail per
 * non-null entry; each detail holds the gid, the unread count and, when present, the entry's
 * message converted with toBusinessModel. The response object goes to responseOnWorkThread in
 * every case, including an empty list.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.GetConsInfoByGidsResp;
import com.ctrip.implus.lib.model.GetConsInfoByGidsRespDetail;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据gid列表获取会话信息(未读数和消息)
 */
public class GetConsInfoByGidsRequest extends HttpRequest {
    @Override
    public String getMethod() {
        return "getConversationInfoByGidList";
    }

    @Override
    public void handleBusinessSuccess(JSONObject businessObj) {
        JSONArray jsonArray = businessObj.getJSONArray("conversationInfoList");
        GetConsInfoByGidsResp resp = new GetConsInfoByGidsResp();
        // Details are set only for a non-empty array; for a missing or empty list, the response
        // keeps whatever default its details field has.
        if (jsonArray != null && jsonArray.size() > 0) {
            List<GetConsInfoByGidsRespDetail> details = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Null entries are skipped, so three entries with one null produce two details.
                if (jsonObject != null) {
                    GetConsInfoByGidsRespDetail detail = new GetConsInfoByGidsRespDetail();
                    detail.setGid(jsonObject.getString("gid"));
                    // getIntValue gives 0 when unreadCount is missing.
                    detail.setUnreadCount(jsonObject.getIntValue("unreadCount"));
                    Message message = jsonObject.getObject("message", Message.class);
                    // An entry without a message still yields a detail, just with no message set.
                    if (message != null) {
                        detail.setMessage(message.toBusinessModel());
                    }
                    details.add(detail);
                }
            }
            resp.setDetails(details);
        }
        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, resp);
    }
}
