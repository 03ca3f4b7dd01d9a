/*
 * Calls getCustomAndAgentBasicInfo and merges customers and agents into one Contact list for
 * responseOnUiThread. Both arrays are bound with fastjson, and each non-null element is converted
 * with toBusinessModel. Customers are added before agents, so the list is grouped in that order.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.AgentInfo;
import com.ctrip.implus.lib.network.model.CustomerInfo;

import java.util.ArrayList;
import java.util.List;

// 获取客人和客服用户基础信息,并和Contact进行类型转换
public class GetCustomerAndAgentInfo extends HttpRequest {
    @Override
    public String getMethod() {
        return "getCustomAndAgentBasicInfo";
    }

    @Override
    public String getLogTraceKey() {
        return "103782";
    }

    @Override
    public void handleBusinessSuccess(JSONObject businessObj) {
        List<Contact> contacts = new ArrayList<>();

        // Both lists stay null until their array is found, so a missing array simply adds no
        // contacts.
        List<CustomerInfo> customerInfos = null;
        List<AgentInfo> agentInfos = null;

        JSONArray jsonArray1 = businessObj.getJSONArray("customInfoList");
        if (jsonArray1 != null) {
            customerInfos = JSONObject.parseArray(jsonArray1.toJSONString(), CustomerInfo.class);
        }

        JSONArray jsonArraAgents = businessObj.getJSONArray("agentInfoList");
        if (jsonArraAgents != null) {
            agentInfos = JSONObject.parseArray(jsonArraAgents.toJSONString(), AgentInfo.class);
        }

        // Null elements are skipped; with two customers and one agent the result is customer,
        // customer, agent.
        if (customerInfos != null && customerInfos.size() > 0) {
            for (CustomerInfo customerInfo : customerInfos) {
                if (customerInfo != null) {
                    contacts.add(customerInfo.toBusinessModel());
                }
            }
        }

        if (agentInfos != null && agentInfos.size() > 0) {
            for (AgentInfo agentInfo : agentInfos) {
                if (agentInfo != null) {
                    contacts.add(agentInfo.toBusinessModel());
                }
            }
        }

        // The list is sent even when empty, which happens when neither array is present or both
        // hold only nulls.
        responseOnUiThread(ResultCallBack.StatusCode.SUCCESS, contacts);
    }
}
