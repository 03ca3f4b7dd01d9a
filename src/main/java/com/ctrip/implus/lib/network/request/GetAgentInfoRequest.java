/*
 * Fetches agent data via getVenAgentByUid: the venAgent object is bound to a VenAgent, and the
 * separate venAgentOption object from the same reply is attached to it before it goes to
 * responseOnWorkThread.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.VenAgent;

// 根据UID获取属性,获取客服信息 getVenAgentByUid
public class GetAgentInfoRequest extends HttpRequest {
    @Override
    public String getMethod() {
        return "getVenAgentByUid";
    }

    @Override
    public String getLogTraceKey() {
        return "103752";
    }

    @Override
    public void handleBusinessSuccess(JSONObject businessObj) {
        VenAgent venAgent = businessObj.getObject("venAgent", VenAgent.class);
        venAgent.setVenAgentOption(businessObj.getJSONObject("venAgentOption"));
        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, venAgent);
    }
}
