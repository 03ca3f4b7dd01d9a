package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.FastReplyGroup;

import java.util.List;

//获取群发语分组列表
public class GetCategoriesRequest extends HttpRequest {
    @Override
    public String getMethod() {
        return "getCategories";
    }

    @Override
    public String getLogTraceKey() {
        return "106148";
    }

    @Override
    public void handleBusinessSuccess(JSONObject businessObj) {
        JSONArray jsonArray = businessObj.getJSONArray("categories");
        // A response is sent only when categories is present; without it the callback never fires.
        if (jsonArray != null) {
            // Goes back through JSON text so each element binds to FastReplyGroup.
            List<FastReplyGroup> fastReplyGroupList = JSONObject.parseArray(jsonArray.toJSONString(), FastReplyGroup.class);
            responseOnUiThread(ResultCallBack.StatusCode.SUCCESS, fastReplyGroupList);
        }
    }
}
