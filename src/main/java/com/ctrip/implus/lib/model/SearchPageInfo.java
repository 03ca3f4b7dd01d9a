/*
 * Plain holder for the paging state of a conversation search, with a one-line toString; all three
 * fields are 0 until set.
 */
package com.ctrip.implus.lib.model;

/**
 * Paging of searchConversation (pageInfo): page number, page size and total count.
 */
public class SearchPageInfo {
    private int pageNo;
    private int pageSize;
    private int totalCount;

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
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

    @Override
    public String toString() {
        // For pageNo 1, pageSize 20 and totalCount 3 this gives SearchPageInfo{pageNo=1,
        // pageSize=20, totalCount=3}.
        return "SearchPageInfo{pageNo=" + pageNo + ", pageSize=" + pageSize + ", totalCount=" + totalCount + '}';
    }
}
