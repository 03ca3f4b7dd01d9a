/*
 * Calls getChatDetailInfo under service code 13500 and passes the reply's item object, bound to
 * ChatDetailItemInfo, to responseOnUiThread.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.ChatDetailItemInfo;

// 查询聊天详情
public class GetChatDetailInfoRequest extends HttpRequest {
    @Override
    public int getServiceCode() {
        return 13500;
    }

    @Override
    public String getLogTraceKey() {
        return "104166";
    }

    @Override
    public String getMethod() {
        return "getChatDetailInfo";
    }

    @Override
    public void handleBusinessSuccess(JSONObject businessObj) {
        // If item is absent, getObject returns null and that null is still reported with SUCCESS.
        ChatDetailItemInfo itemInfo = businessObj.getObject("item", ChatDetailItemInfo.class);
        responseOnUiThread(ResultCallBack.StatusCode.SUCCESS, itemInfo);
    }
}
