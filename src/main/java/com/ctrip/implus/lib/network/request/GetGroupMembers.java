/*
 * Turns a group-member response into a MembersRespInfo. The "members" array becomes MemberInfo
 * objects, and the optional "pageResult" object supplies the page and total counts. Each part is
 * copied only when it is present, so absent keys leave the MembersRespInfo defaults in place.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.MemberInfo;
import com.ctrip.implus.lib.network.model.MembersRespInfo;

import java.util.List;

/**
 * 获取群成员列表接口
 */
public class GetGroupMembers extends HttpRequest {
    @Override
    public int getServiceCode() {
        return 11679;
    }

    @Override
    public String getLogTraceKey() {
        return "103757";
    }

    @Override
    public String getMethod() {
        return "getGroupMembersEn";
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        MembersRespInfo respInfo = new MembersRespInfo();
        List<MemberInfo> memberInfos = null;
        JSONArray membersArray = jsonObject.getJSONArray("members");
        if (membersArray != null) {
            memberInfos = JSONObject.parseArray(membersArray.toJSONString(), MemberInfo.class);
        }
        if (memberInfos != null) {
            respInfo.setMemberInfos(memberInfos);
        }
        // pageCount and totalCount are each read only when their own key exists. A pageResult
        // holding just totalCount still sets the total and leaves the page count untouched.
        JSONObject pageResult = jsonObject.getJSONObject("pageResult");
        if (pageResult != null) {
            if (pageResult.containsKey("pageCount")) {
                long pageCount = pageResult.getLong("pageCount");
                respInfo.setPageCount(pageCount);
            }
            if (pageResult.containsKey("totalCount")) {
                long totalCount = pageResult.getLong("totalCount");
                respInfo.setTotalCount(totalCount);
            }
        }
        // The result goes straight to the callback's onResult with a null third argument, not
        // through responseOnWorkThread as most requests here do.
        getCallBack().onResult(ResultCallBack.StatusCode.SUCCESS, respInfo, null);
    }

}
