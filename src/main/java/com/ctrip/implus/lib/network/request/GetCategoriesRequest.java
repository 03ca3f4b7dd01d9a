/*
 * Calls getCategories and delivers the groups as FastReplyGroup objects through
 * responseOnUiThread.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.FastReplyGroup;

import java.util.ArrayList;
import java.util.List;

//获取群发语分组列表
public class GetCategoriesRequest extends HttpRequest {
    @Override
    public String getMethod() {
        return "getCategories";
    }

    @Override
    public String getLogTraceKey() {
        // The same trace key is used by CreateRootCategory.
        return "106148";
    }

    @Override
    public void handleBusinessSuccess(JSONObject businessObj) {
        JSONArray jsonArray = businessObj.getJSONArray("categories");
        // When categories is absent, an empty list is sent so the callback still fires.
        if (jsonArray != null) {
            // The array is written back to text and parsed again so fastjson can bind each entry
            // to FastReplyGroup; an empty array yields an empty list, which matches the fallback
            // branch.
            List<FastReplyGroup> fastReplyGroupList = JSONObject.parseArray(jsonArray.toJSONString(), FastReplyGroup.class);
            responseOnUiThread(ResultCallBack.StatusCode.SUCCESS, fastReplyGroupList);
        } else {
            responseOnUiThread(ResultCallBack.StatusCode.SUCCESS, new ArrayList<FastReplyGroup>());
        }
    }
}
