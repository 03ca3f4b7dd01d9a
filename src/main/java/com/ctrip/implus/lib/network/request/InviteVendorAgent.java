/*
 * Calls "inviteVenAgent" and decides the outcome from the fields of the response rather than from
 * business success alone.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.utils.StringUtils;

public class InviteVendorAgent extends HttpRequest {

    public InviteVendorAgent() {
    }

    @Override
    public String getMethod() {
        return "inviteVenAgent";
    }

    @Override
    public String getLogTraceKey() {
        return "103765";
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        String sessionId = jsonObject.getString("sessionId");
        String workSheetId = jsonObject.getString("workSheetId");
        // SUCCESS needs StringUtils.isNotEmpty to accept both sessionId and workSheetId; otherwise
        // FAILED is reported. Neither value is passed on, because the result is null in both
        // branches.
        if (StringUtils.isNotEmpty(sessionId) && StringUtils.isNotEmpty(workSheetId)) {
            responseOnUiThread(ResultCallBack.StatusCode.SUCCESS, null);
        } else {
            responseOnUiThread(ResultCallBack.StatusCode.FAILED, null);
        }
    }
}
