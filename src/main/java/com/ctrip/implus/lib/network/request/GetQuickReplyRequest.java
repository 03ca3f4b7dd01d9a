/*
 * Parses the "scriptList" field into a list of reply strings and delivers the list as a success.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;

import java.util.List;

/**
 * 快捷回复请求
 */
public class GetQuickReplyRequest extends HttpRequest {

    @Override
    public String getMethod() {
        return "getCustomerScript";
    }

    @Override
    public String getLogTraceKey() {
        return "104169";
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {

        // The field is fetched as text with getString and then re-parsed as an array of String.
        List<String> replyList = JSONObject.parseArray(jsonObject.getString("scriptList"), String.class);
        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, replyList);

    }
}
