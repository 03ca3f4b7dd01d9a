/*
 * Binds the "translate" object of the response to a TranslateInfo and reports it as a success on
 * the work-thread path.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.TranslateInfo;

/**
 * 获取消息翻译表
 */
public class GetMessageTranslate extends HttpRequest {
    @Override
    public int getServiceCode() {
        return 11679;
    }

    @Override
    public String getLogTraceKey() {
        return "104168";
    }

    @Override
    public String getMethod() {
        return "getMessageTranslate";
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        // getObject yields null when "translate" is absent, and that null is still delivered with
        // SUCCESS.
        TranslateInfo translateInfo = jsonObject.getObject("translate", TranslateInfo.class);
        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, translateInfo);
    }
}
