/*
 * Loads a vendor agent's option data and merges it into one ConfigOptionInfo. The service-type and
 * skill-group arrays are parsed into ConfigOption lists, and the single "agentOption" object is
 * parsed the same way. Each ConfigOption is turned into a ConfigOptionItem through toBusinessModel
 * before it is set on the result. The combined object is reported as SUCCESS through
 * responseOnWorkThread even when every part is absent.
 */
package com.ctrip.implus.lib.network.request;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.ConfigOptionInfo;
import com.ctrip.implus.lib.model.ConfigOptionItem;
import com.ctrip.implus.lib.network.core.HttpRequest;
import com.ctrip.implus.lib.network.model.ConfigOption;

import java.util.ArrayList;
import java.util.List;

public class GetVendorAgentOptionRequest extends HttpRequest {

    public GetVendorAgentOptionRequest() {
    }

    @Override
    public String getMethod() {
        return "getVendorAgentOption";
    }

    @Override
    public int getServiceCode() {
        return 16037;
    }

    @Override
    public void handleBusinessSuccess(JSONObject jsonObject) {
        // Null when "serviceTypeOptionList" is missing; the size check further down treats that
        // the same as an empty list.
        List<ConfigOption> serviceTypeOptions = null;
        JSONArray jsonArray = jsonObject.getJSONArray("serviceTypeOptionList");
        if (null != jsonArray) {
            serviceTypeOptions = com.alibaba.fastjson.JSONObject.parseArray(jsonArray.toJSONString(), ConfigOption.class);
        }

        List<ConfigOption> skillGroupOptions = null;
        JSONArray jsonArray1 = jsonObject.getJSONArray("skillGroupOptionList");
        if (null != jsonArray1) {
            skillGroupOptions = com.alibaba.fastjson.JSONObject.parseArray(jsonArray1.toJSONString(), ConfigOption.class);
        }

        // Created unconditionally, so the callback receives a non-null object whose unset parts
        // keep their defaults.
        ConfigOptionInfo configOptionInfo = new ConfigOptionInfo();
        ConfigOption configOption = jsonObject.getObject("agentOption", ConfigOption.class);

        if (null != configOption) {
            ConfigOptionItem agentOption = configOption.toBusinessModel();
            configOptionInfo.setAgentOption(agentOption);
        }

        // A missing or empty list leaves the setter uncalled. Null elements are skipped, so [a,
        // null, b] gives a list of two items.
        if (null != serviceTypeOptions && serviceTypeOptions.size() > 0) {
            List<ConfigOptionItem> serviceTypeOptionItems = new ArrayList<>();
            for (ConfigOption item : serviceTypeOptions) {
                if (null != item) {
                    serviceTypeOptionItems.add(item.toBusinessModel());
                }
            }
            configOptionInfo.setServiceTypeOptions(serviceTypeOptionItems);
        }

        // Same rule as the service types: the setter runs only for a non-empty list, and null
        // elements are dropped.
        if (null != skillGroupOptions && skillGroupOptions.size() > 0) {
            List<ConfigOptionItem> skillGroupOptionItems = new ArrayList<>();
            for (ConfigOption item : skillGroupOptions) {
                if (null != item) {
                    skillGroupOptionItems.add(item.toBusinessModel());
                }
            }
            configOptionInfo.setSkillGroupOptions(skillGroupOptionItems);
        }
        responseOnWorkThread(ResultCallBack.StatusCode.SUCCESS, configOptionInfo);
    }
}
