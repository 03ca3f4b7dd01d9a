/*
 * Plain bean carrying two lists side by side, skill groups and invitable agents. Nothing in the
 * class links an agent entry to a skill group entry or checks either list for null.
 */
package com.ctrip.implus.lib.network.model;

import java.util.List;

/**
 * 按技能组邀请返回的技能组及坐席列表
 */
public class InviteBySkillGroupRespInfo {

    private List<SkillGroup> skillGroupList;

    /**
     * Held independently of skillGroupList; either list may be set without the other.
     */
    private List<InviteMemberAgentInfo> agentInfoList;

    public List<SkillGroup> getSkillGroupList() {
        return skillGroupList;
    }

    public void setSkillGroupList(List<SkillGroup> skillGroupList) {
        this.skillGroupList = skillGroupList;
    }

    public List<InviteMemberAgentInfo> getAgentInfoList() {
        return agentInfoList;
    }

    public void setAgentInfoList(List<InviteMemberAgentInfo> agentInfoList) {
        this.agentInfoList = agentInfoList;
    }


}
