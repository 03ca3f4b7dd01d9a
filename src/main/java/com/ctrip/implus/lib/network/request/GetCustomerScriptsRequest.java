/*
 * Calls getCustomerScripts for a group and returns its entries as FastReplyContent objects through
 * responseOnUiThread.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.FastReplyContent;

import java.util.ArrayList;
import java.util.List;

// 获取特定群发语分组详情:获取某一分组中群发语
public class GetCustomerScriptsRequest extends HttpRequest {
    @Override
    public String getMethod() {
        return "getCustomerScripts";
    }

    @Override
    public void handleBusinessSuccess(JSONObject businessObj) {
        JSONArray jsonArray = businessObj.getJSONArray("customerScripts");
        // Without customerScripts, an empty list is sent.
        if (jsonArray != null) {
            // The array is turned back into JSON text and parsed again so each entry binds to
            // FastReplyContent; an empty array gives an empty list, the same as the fallback
            // branch.
            List<FastReplyContent> fastReplyGroupList = JSONObject.parseArray(jsonArray.toJSONString(), FastReplyContent.class);
            responseOnUiThread(ResultCallBack.StatusCode.SUCCESS, fastReplyGroupList);
        } else {
            responseOnUiThread(ResultCallBack.StatusCode.SUCCESS, new ArrayList<FastReplyContent>());
        }
    }
}
