/*
 * Builds an InviteMemberRespInfo from an invite-member response. The "agentInfos" array becomes
 * InviteMemberAgentInfo objects, the "serverType" array becomes strings, and "pageInfo" is bound
 * to InviteMemberPageInfo. Each part is set only when present in the JSON, and the assembled
 * object is always delivered as a success.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.InviteMemberAgentInfo;
import com.ctrip.implus.lib.network.model.InviteMemberPageInfo;
import com.ctrip.implus.lib.network.model.InviteMemberRespInfo;

import java.util.List;

public class GetInviteGroupMembers extends HttpRequest {
    @Override
    public String getMethod() {
        return "getInviteMemberList";
    }

    @Override
    public String getLogTraceKey() {
        return "103760";
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        InviteMemberRespInfo respInfo = new InviteMemberRespInfo();
        JSONArray agentInfosArray = jsonObject.getJSONArray("agentInfos");
        if (agentInfosArray != null) {
            List<InviteMemberAgentInfo> agentInfos = JSONObject.parseArray(agentInfosArray.toJSONString(), InviteMemberAgentInfo.class);
            respInfo.setAgentInfos(agentInfos);
        }

        JSONArray serverTypeArray = jsonObject.getJSONArray("serverType");
        if (serverTypeArray != null){
            // The JSON key is "serverType", but the parsed list is stored through setServiceType.
            List<String> serverTypes = JSONObject.parseArray(serverTypeArray.toJSONString(), String.class);
            respInfo.setServiceType(serverTypes);
        }

        // getObject yields null when "pageInfo" is absent, and the check then leaves the default
        // page info in place.
        InviteMemberPageInfo pageInfo = jsonObject.getObject("pageInfo", InviteMemberPageInfo.class);
        if (pageInfo != null) {
            respInfo.setPageInfo(pageInfo);
        }

        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, respInfo);
    }
}
