/*
 * Holds one page of group members with the server's page and total counts; each entry is converted
 * on its own through MemberInfo.
 */
package com.ctrip.implus.lib.network.model;

import java.util.List;

/**
 * One page of getGroupMembersEn: the members, the page count and the total count.
 */
public class MembersRespInfo {
    private List<MemberInfo> memberInfos;
    /**
     * Number of pages as sent, kept as a long; nothing checks it against the size of memberInfos.
     */
    private long pageCount;
    private long totalCount;

    public List<MemberInfo> getMemberInfos() {
        return memberInfos;
    }

    public void setMemberInfos(List<MemberInfo> memberInfos) {
        this.memberInfos = memberInfos;
    }

    public long getPageCount() {
        return pageCount;
    }

    public void setPageCount(long pageCount) {
        this.pageCount = pageCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }
}
