/*
 * Asks the getCardMessageFromURL method to build card data and hands the bound CardMessageInfo to
 * responseOnUiThread.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.CardMessageInfo;

// 根据url组装卡片信息
public class GetCardMessageFromURLRequest extends HttpRequest {
    /**
     * Overrides getServiceCode, so this request reports service code 15223 rather than the
     * inherited value.
     */
    @Override
    public int getServiceCode() {
        return 15223;
    }

    @Override
    public String getLogTraceKey() {
        return "103754";
    }

    @Override
    public String getMethod() {
        return "getCardMessageFromURL";
    }

    @Override
    public void handleBusinessSuccess(JSONObject businessObj) {
        CardMessageInfo cardMessageInfo = businessObj.getObject("cardMessageInfo", CardMessageInfo.class);
        responseOnUiThread(ResultCallBack.StatusCode.SUCCESS, cardMessageInfo);
    }
}
