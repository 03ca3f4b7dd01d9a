/*
 * Fetches the latest messages in bulk but reads only the first entry of "convMsgs". Its "messages"
 * are converted into business messages, filtered with MessageUtils.notHandleMsg, and the page is
 * bounded by message ids. Every path reports SUCCESS. When the array, the first entry's messages
 * or the parsed list is missing or empty, an unfilled GetMsgListResp is sent.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.GetMsgListResp;
import com.ctrip.implus.lib.network.model.Message;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 最新消息批量获取
 */
public class GetLatestMessageInBulkRequest extends HttpRequest {
    @Override
    public String getMethod() {
        return "getLatestMessageInBulk";
    }

    @Override
    public String getLogTraceKey() {
        return "104167";
    }

    @Override
    public int getServiceCode() {
        return 11679;
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        JSONArray convMsgArray = jsonObject.getJSONArray("convMsgs");
        GetMsgListResp resp = new GetMsgListResp();
        if (convMsgArray != null && convMsgArray.size() > 0) {
            // Any further entries in convMsgs are ignored.
            JSONArray messagesArray = convMsgArray.getJSONObject(0).getJSONArray("messages");
            if (messagesArray != null) {
                List<Message> messageList = JSONArray.parseArray(messagesArray.toJSONString(), Message.class);
                if (CollectionUtils.isNotEmpty(messageList)) {
                    List<com.ctrip.implus.lib.model.message.Message> newMessages = new ArrayList<>();
                    for (Message message : messageList) {
                        com.ctrip.implus.lib.model.message.Message newMessage = message.toBusinessModel();
                        if (newMessage != null && !MessageUtils.notHandleMsg(newMessage)) {
                            newMessages.add(newMessage);
                        }
                    }
                    resp.setMessageList(newMessages);
                    // 最后一条消息 msgId
                    resp.setFirstMessageTime(StringUtils.toLong(messageList.get(messageList.size() - 1).getMsgId()));
                    resp.setLastMessageTime(StringUtils.toLong(messageList.get(0).getMsgId()));
                    // Only a raw batch of exactly 100 sets haveRest. Otherwise the flag is left at
                    // the GetMsgListResp default.
                    if (messageList.size() == 100) {
                        resp.setHaveRest(true);
                    }
                }
                responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, resp);
                // The return keeps the shared call below from sending a second result.
                return;
            }
        }

        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, resp);
    }
}
