/*
 * Calls checkSessionStatus and packs the reply's mode, queue number and session id into a
 * SessionStatusInfo, which is delivered via responseOnWorkThread.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.SessionStatusInfo;
import com.ctrip.implus.lib.network.core.HttpRequest;

// 会话状态查询
public class CheckSessionStatusRequest extends HttpRequest {
    @Override
    public String getMethod() {
        return "checkSessionStatus";
    }

    @Override
    public String getLogTraceKey() {
        return "104162";
    }

    @Override
    public void handleBusinessSuccess(JSONObject businessObj) {
        String mode = businessObj.getString("mode");
        // getIntValue yields 0 when queueNum is missing, so a missing value and a sent 0 look the
        // same downstream; mode and sessionId come back null instead.
        int queueNum = businessObj.getIntValue("queueNum");
        String sessionId = businessObj.getString("sessionId");
        SessionStatusInfo statusInfo = new SessionStatusInfo();
        statusInfo.setMode(mode);
        statusInfo.setQueueNum(queueNum);
        statusInfo.setSessionId(sessionId);
        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, statusInfo);
    }
}
