package com.ctrip.implus.lib.model;

/**
 * New position (sortNo) of one fast-reply group or content (id).
 */
public class SortInfo {
    private long id;
    private int sortNo;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }
}
