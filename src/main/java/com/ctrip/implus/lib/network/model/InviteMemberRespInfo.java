/*
 * Groups one invite-member reply: the agent entries, the filter values and an
 * InviteMemberPageInfo. It only stores them; any conversion is left to the nested types.
 */
package com.ctrip.implus.lib.network.model;

import java.util.List;

/**
 * Reply of getInviteMemberList: the agents, the service types offered as a filter, and the paging.
 */
public class InviteMemberRespInfo {
    /**
     * Null until set; check it with CollectionUtils.isEmpty before iterating.
     */
    private List<InviteMemberAgentInfo> agentInfos;
    private List<String> serviceType;
    /**
     * Call toBusinessModel on it to get a PageInfo; it is null if never set.
     */
    private InviteMemberPageInfo pageInfo;

    public List<InviteMemberAgentInfo> getAgentInfos() {
        return agentInfos;
    }

    public void setAgentInfos(List<InviteMemberAgentInfo> agentInfos) {
        this.agentInfos = agentInfos;
    }

    public List<String> getServiceType() {
        return serviceType;
    }

    public void setServiceType(List<String> serviceType) {
        this.serviceType = serviceType;
    }

    public InviteMemberPageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(InviteMemberPageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }
}
