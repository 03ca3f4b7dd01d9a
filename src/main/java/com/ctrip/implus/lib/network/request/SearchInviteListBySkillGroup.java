/*
 * Calls "searchInviteMemberListBySkillGroup" and binds the response's "results" object to
 * InviteBySkillGroupRespInfo, which is reported with SUCCESS through responseOnWorkThread.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.InviteBySkillGroupRespInfo;

public class SearchInviteListBySkillGroup extends HttpRequest {

    public SearchInviteListBySkillGroup() {
    }

    @Override
    public String getMethod() {
        return "searchInviteMemberListBySkillGroup";
    }

    @Override
    public String getLogTraceKey() {
        return "103760";
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        // A missing "results" key gives null, and SUCCESS is still reported with that null result.
        InviteBySkillGroupRespInfo searchInviteResult = jsonObject.getObject("results", InviteBySkillGroupRespInfo.class);
        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, searchInviteResult);
    }

}
