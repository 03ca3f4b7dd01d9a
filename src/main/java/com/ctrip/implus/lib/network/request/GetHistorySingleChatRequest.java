/*
 * Converts a page of single-chat history into a GetMsgListResp. Raw SingleMessage entries become
 * business Message objects, and unwanted ones are dropped by MessageUtils.notHandleMsg. The
 * handler then derives the page's time bounds and haveRest flag before sending the response
 * through responseOnWorkThread. An absent or empty "messages" array yields a response with
 * haveRest false and both times zero.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.GetMsgListResp;
import com.ctrip.implus.lib.network.model.SingleMessage;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊历史消息接口
 */
public class GetHistorySingleChatRequest extends HttpRequest {


    @Override
    public String getMethod() {
        return "getHistorySingleChat";
    }

    @Override
    public String getLogTraceKey() {
        return "103759";
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        List<SingleMessage> messages = null;
        JSONArray messagesArray = jsonObject.getJSONArray("messages");
        if (messagesArray != null) {
            messages = JSONObject.parseArray(messagesArray.toJSONString(), SingleMessage.class);
        }

        GetMsgListResp resp = new GetMsgListResp();
        if (messages != null && messages.size() > 0) {

            List<Message> newMessages = new ArrayList<>();
            for (SingleMessage msg : messages) {
                if (msg != null) {
                    Message newMessage = msg.toBusinessModel();
                    if (newMessage != null && !MessageUtils.notHandleMsg(newMessage)) {
                        newMessages.add(newMessage);

                    }
                }
            }
            // 是否还有更多数据
            if (messages.size() == 100) {
                resp.setHaveRest(true);
            } else {
                resp.setHaveRest(false);
            }

            resp.setMessageList(newMessages);


            // 取消息列表最老的时间
            long firstMessageTime = jsonObject.getLongValue("lastMessageTime");
            // The fallback takes the time of the final converted message. If filtering removed
            // every message, the value stays at whatever the server sent, possibly 0.
            if (firstMessageTime <= 0L && CollectionUtils.isNotEmpty(newMessages)) {
                firstMessageTime = MessageUtils.getMsgTime(newMessages.get(newMessages.size() - 1));
            }

            resp.setFirstMessageTime(firstMessageTime);


            //取消息列表最新的时间
            if (CollectionUtils.isNotEmpty(newMessages)) {
                long lastMessageTime = MessageUtils.getMsgTime(newMessages.get(0));
                resp.setLastMessageTime(lastMessageTime);
            }
        } else {
            resp.setHaveRest(false);
            resp.setLastMessageTime(0L);
            resp.setFirstMessageTime(0L);
        }


        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, resp);

    }
}
