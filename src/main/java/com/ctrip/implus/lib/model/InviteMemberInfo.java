/*
 * Groups one page of invite-member results: the agent entries, the paging details, the server type
 * values and the skill groups. Each is passed through its getter and setter unchanged.
 */
package com.ctrip.implus.lib.model;

import com.ctrip.implus.lib.network.model.InviteMemberAgentInfo;
import com.ctrip.implus.lib.network.model.SkillGroup;

import java.util.List;

public class InviteMemberInfo {
private List<InviteMemberAgentInfo> members;
private PageInfo pageInfo;
/**
 * A list of server type strings, whereas InviteListQueryParam carries a single one.
 */
private List<String>  serverType;
private List<SkillGroup> skillGroups;

public List<InviteMemberAgentInfo> getMembers() {
    return members;
}

public void setMembers(List<InviteMemberAgentInfo> members) {
    this.members = members;
}

public PageInfo getPageInfo() {
    return pageInfo;
}

public void setPageInfo(PageInfo pageInfo) {
    this.pageInfo = pageInfo;
}

public void setServerType(List<String> serverType) {
    this.serverType = serverType;
}

public List<String> getServerType() {
    return serverType;
}

public List<SkillGroup> getSkillGroups() {
    return skillGroups;
}

public void setSkillGroups(List<SkillGroup> skillGroups) {
    this.skillGroups = skillGroups;
}
}
