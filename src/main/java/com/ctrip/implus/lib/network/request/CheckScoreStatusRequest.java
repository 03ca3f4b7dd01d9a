/*
 * Queries the checkScoreStatus method and copies four fields from the business object into a
 * ScoreStatusInfo, which it hands to responseOnWorkThread.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.ScoreStatusInfo;
import com.ctrip.implus.lib.network.core.HttpRequest;

// 评价状态查询
public class CheckScoreStatusRequest extends HttpRequest {
    @Override
    public String getMethod() {
        return "checkScoreStatus";
    }

    @Override
    public String getLogTraceKey() {
        return "104161";
    }

    @Override
    public void handleBusinessSuccess(JSONObject businessObj) {
        // Each field is read with a defaulting fastjson getter: a missing isAssessed gives false
        // and a missing workSheetId gives 0, while a missing agentUid or scoreType stays null.
        ScoreStatusInfo info = new ScoreStatusInfo();
        info.setAssessed(businessObj.getBooleanValue("isAssessed"));
        info.setWorkSheetId(businessObj.getLongValue("workSheetId"));
        info.setAgentUid(businessObj.getString("agentUid"));
        info.setScoreType(businessObj.getString("scoreType"));
        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, info);
    }
}
