/*
 * Plain holder for the paging state of an invite list, with a one-line toString; all three fields
 * are 0 until set.
 */
package com.ctrip.implus.lib.model;

/**
 * Paging of an invite list: page index, page size and total count.
 */
public class PageInfo {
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

    @Override
    public String toString() {
        // For pageIndex 2, pageSize 20 and totalCount 45 this gives PageInfo{pageIndex=2,
        // pageSize=20, totalCount=45}.
        return "PageInfo{pageIndex=" + pageIndex + ", pageSize=" + pageSize + ", totalCount=" + totalCount + '}';
    }
}
