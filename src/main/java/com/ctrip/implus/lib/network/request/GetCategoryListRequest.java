/*
 * Calls getCategoryList and turns the nodeList array into ScoreTagNode objects, which are reported
 * through responseOnWorkThread.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.ScoreTagNode;
import com.ctrip.implus.lib.network.core.HttpRequest;

import java.util.List;

// 获取评价标签列表
public class GetCategoryListRequest extends HttpRequest {
    @Override
    public String getMethod() {
        return "getCategoryList";
    }

    @Override
    public String getLogTraceKey() {
        return "104165";
    }

    @Override
    public void handleBusinessSuccess(JSONObject businessObj) {
        JSONArray jsonArray = businessObj.getJSONArray("nodeList");
        // Round-tripping through toJSONString lets parseArray bind every node to ScoreTagNode, and
        // an empty array gives an empty list.
        List<ScoreTagNode> infoList = JSONObject.parseArray(jsonArray.toJSONString(), ScoreTagNode.class);
        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, infoList);
    }
}
