/*
 * Groups the selectable configuration options: a list of service-type items, one agent item and a
 * list of skill-group items. It is a mutable bean whose lists are stored and returned by reference
 * and stay null until set.
 */
package com.ctrip.implus.lib.model;

import java.util.List;

public class ConfigOptionInfo {
    /**
     * 服务类型配置项
     */
    private List<ConfigOptionItem> serviceTypeOptions;
    /**
     * 坐席配置项
     */
    private ConfigOptionItem agentOption;
    /**
     * 技能组配置项
     */
    private List<ConfigOptionItem> skillGroupOptions;

    public List<ConfigOptionItem> getServiceTypeOptions() {
        return serviceTypeOptions;
    }

    public void setServiceTypeOptions(List<ConfigOptionItem> serviceTypeOptions) {
        this.serviceTypeOptions = serviceTypeOptions;
    }

    /**
     * The agent option is a single item rather than a list, so it can be null.
     */
    public ConfigOptionItem getAgentOption() {
        return agentOption;
    }

    public void setAgentOption(ConfigOptionItem agentOption) {
        this.agentOption = agentOption;
    }

    public List<ConfigOptionItem> getSkillGroupOptions() {
        return skillGroupOptions;
    }

    public void setSkillGroupOptions(List<ConfigOptionItem> skillGroupOptions) {
        this.skillGroupOptions = skillGroupOptions;
    }
}
