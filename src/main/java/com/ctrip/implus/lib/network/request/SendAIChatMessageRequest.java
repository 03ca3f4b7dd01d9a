/*
 * Uses its own service code and method name and turns off request-body formatting through
 * needFormatRequestBody. The whole response object is reparsed into SendAIChatMsgRespModel, not a
 * nested field, and reported with SUCCESS through responseOnWorkThread.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.SendAIChatMsgRespModel;

/**
 * 发送AI对话消息接口
 */
public class SendAIChatMessageRequest extends HttpRequest {

    public SendAIChatMessageRequest() {
    }

    @Override
    public String getMethod() {
        return "SendAIChatMessage";
    }

    @Override
    public int getServiceCode() {
        return 13500;
    }

    @Override
    public String getLogTraceKey() {
        return "104313";
    }

    @Override
    public boolean needFormatRequestBody() {
        return false;
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        // Serializing and reparsing binds every top-level field of the response to the model in
        // one step.
        SendAIChatMsgRespModel model = JSON.parseObject(jsonObject.toJSONString(),SendAIChatMsgRespModel.class);
        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, model);
    }
}
