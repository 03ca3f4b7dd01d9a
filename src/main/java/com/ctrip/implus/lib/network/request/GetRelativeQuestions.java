/*
 * Fetches suggested related questions. The "questions" field is parsed into AIQuestion objects,
 * and the list is passed to the work-thread callback as a success.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.AIQuestion;
import com.ctrip.implus.lib.network.core.HttpRequest;

import java.util.List;

/**
 * 相关问题联想
 */
public class GetRelativeQuestions extends HttpRequest {
    @Override
    public int getServiceCode() {
        return 13500;
    }

    @Override
    public String getLogTraceKey() {
        return "104170";
    }

    @Override
    public String getMethod() {
        return "getRelativeQuestions";
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        // "questions" is read as text and re-parsed, so each array element binds to AIQuestion by
        // field name.
        List<AIQuestion> aiQuestions = JSONObject.parseArray(jsonObject.getString("questions"), AIQuestion.class);
        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, aiQuestions);
    }
}
