/*
 * Calls getAgentStatus and hands the resulting list of AgentStatusInfo to responseOnUiThread.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.AgentStatusInfo;

import java.util.List;

//获取客服人员对应状态
public class GetAgentStatusRequest extends HttpRequest {
    @Override
    public String getMethod() {
        return "getAgentStatus";
    }

    @Override
    public String getLogTraceKey() {
        return "103753";
    }

    @Override
    public void handleBusinessSuccess(JSONObject businessObj) {
        // agentStatusList is read as JSON text and parsed again by fastjson, giving one typed
        // AgentStatusInfo per array entry.
        List<AgentStatusInfo> agentStatusInfos = JSONObject.parseArray(businessObj.getString("agentStatusList"), AgentStatusInfo.class);
        responseOnUiThread(ResultCallBack.StatusCode.SUCCESS, agentStatusInfos);
    }
}
