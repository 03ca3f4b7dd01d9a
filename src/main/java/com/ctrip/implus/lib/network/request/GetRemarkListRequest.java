/*
 * Loads a remark list and reports it as a list of MemberInfo through the work-thread callback,
 * always with SUCCESS.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.MemberInfo;

import java.util.ArrayList;
import java.util.List;

public class GetRemarkListRequest extends HttpRequest {

    @Override
    public String getMethod() {
        return "getRemarkList";
    }

    @Override
    public String getLogTraceKey() {
        // This trace key is shared with GetGroupMembers.
        return "103757";
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        JSONArray jsonArray = jsonObject.getJSONArray("remarkList");
        // Remarks are parsed as MemberInfo. An empty list is delivered when "remarkList" is missing.
        if (jsonArray != null) {
            // The list is delivered bare, without the paging data that GetGroupMembers adds
            // through MembersRespInfo.
            List<MemberInfo> infoList = JSONObject.parseArray(jsonArray.toJSONString(), MemberInfo.class);
            responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, infoList);
        } else {
            responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, new ArrayList<MemberInfo>());
        }

    }



}
