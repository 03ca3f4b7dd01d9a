/*
 * Reads the "welContent" and "leaveContent" fields of the response into a new AgentAboveWords and
 * reports it with SUCCESS through responseOnUiThread.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.AgentAboveWords;

public class GetWordsAbovesRequest extends HttpRequest {

    public GetWordsAbovesRequest() {
    }

    @Override
    public String getMethod() {
        return "getWordsAboves";
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        AgentAboveWords agentAboveWords = new AgentAboveWords();
        // A missing field gives null, which is stored as is; the AgentAboveWords passed on is
        // never null itself.
        String welContent = jsonObject.getString("welContent");
        String leaveContent = jsonObject.getString("leaveContent");
        agentAboveWords.setWelContent(welContent);
        agentAboveWords.setLeaveContent(leaveContent);
        responseOnUiThread(ResultCallBack.StatusCode.SUCCESS, agentAboveWords);
    }

}
