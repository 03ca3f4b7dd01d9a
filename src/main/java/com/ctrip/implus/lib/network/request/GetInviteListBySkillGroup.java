/*
 * Parses the "results" array of a skill-group invite lookup into InviteBySkillGroupRespInfo
 * objects. The bare list, not a wrapper object, goes to the work-thread callback. It shares its
 * log trace key with GetInviteGroupMembers.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.InviteBySkillGroupRespInfo;

import java.util.ArrayList;
import java.util.List;

public class GetInviteListBySkillGroup extends HttpRequest {

    @Override
    public String getMethod() {
        return "getInviteMemberListBySkillGroup";
    }

    @Override
    public String getLogTraceKey() {
        return "103760";
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.getJSONArray("results");
        // When "results" is absent, an empty list is delivered so the callback still fires.
        if (jsonArray != null) {
            // An empty JSON array parses to an empty list, so callers see the same shape as in the
            // absent-key branch below.
            List<InviteBySkillGroupRespInfo> inviteResultList = JSONObject.parseArray(jsonArray.toJSONString(), InviteBySkillGroupRespInfo.class);
            responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, inviteResultList);
        } else {
            responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, new ArrayList<InviteBySkillGroupRespInfo>());
        }
    }


}
