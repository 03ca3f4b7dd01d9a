/*
 * Carries the paging numbers of one invite-member reply and copies them into the app's PageInfo
 * through toBusinessModel.
 */
package com.ctrip.implus.lib.network.model;

import com.ctrip.implus.lib.model.PageInfo;

/**
 * Paging of getInviteMemberList (pageInfo): page index, page size and total count.
 */
public class InviteMemberPageInfo {
    private int pageIndex;
    private int pageSize;
    private int totalCount;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Builds a new PageInfo on each call and copies all three numbers as they are. There is no
     * range check, so any number never set arrives as 0.
     */
    public PageInfo toBusinessModel() {
        PageInfo pageInfo = new PageInfo();
        pageInfo.setPageIndex(pageIndex);
        pageInfo.setPageSize(pageSize);
        pageInfo.setTotalCount(totalCount);
        return pageInfo;
    }
}
