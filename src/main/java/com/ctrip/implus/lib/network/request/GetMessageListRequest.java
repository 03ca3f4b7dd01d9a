/*
 * Reads a "rangeMessage" object and lets RangeMessage.toBusinessModel build the business messages.
 * These are wrapped in a GetMsgListResp with a haveRest flag and the time bounds of the returned
 * list.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.GetMsgListResp;
import com.ctrip.implus.lib.network.model.RangeMessage;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.MessageUtils;

import java.util.List;

/**
 * 获取消息列表
 */
public class GetMessageListRequest extends HttpRequest {
    @Override
    public String getMethod() {
        return "getMessageList";
    }


    @Override
    public String getLogTraceKey() {
        return "103762";
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        RangeMessage rangeMessage = jsonObject.getObject("rangeMessage", RangeMessage.class);
        List<Message> messages = rangeMessage.toBusinessModel();

        GetMsgListResp resp = new GetMsgListResp();
        resp.setMessageList(messages);

        // 是否还有更多数据
        if (CollectionUtils.isNotEmpty(rangeMessage.getMessages()) && rangeMessage.getMessages().size() == 100) {
            resp.setHaveRest(true);
        } else {
            resp.setHaveRest(false);
        }

        if (CollectionUtils.isNotEmpty(messages)) {
            // Here element 0 gives the first time and the last element gives the last time, the
            // opposite ordering to GetHistorySingleChatRequest. With an empty list, neither time
            // is set.
            resp.setFirstMessageTime(MessageUtils.getMsgTime(messages.get(0)));
            resp.setLastMessageTime(MessageUtils.getMsgTime(messages.get(messages.size() -1)));
        }

        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, resp);

    }
}
