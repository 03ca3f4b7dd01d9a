/*
 * Groups search results by the part that matched: message content, nickname or order. Each group
 * is a list of Conversation. It also carries the paging state for the search.
 */
package com.ctrip.implus.lib.model;

import java.util.List;

public class SearchInfo {

    /**
     * Unset lists stay null, not empty, so callers must null-check before iterating.
     */
    private List<Conversation> contents;
    private List<Conversation> nicks;
    private List<Conversation> orders;
    private SearchPageInfo pageInfo;

    public List<Conversation> getContents() {
        return contents;
    }

    public void setContents(List<Conversation> contents) {
        this.contents = contents;
    }

    public List<Conversation> getNicks() {
        return nicks;
    }

    public void setNicks(List<Conversation> nicks) {
        this.nicks = nicks;
    }

    public List<Conversation> getOrders() {
        return orders;
    }

    public void setOrders(List<Conversation> orders) {
        this.orders = orders;
    }

    public SearchPageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(SearchPageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    /**
     * Prints each list through its own toString, which in turn calls each Conversation's toString.
     * An unset list prints as "null".
     */
    @Override
    public String toString() {
        return "SearchInfo{" +
                "contents=" + contents +
                ", nicks=" + nicks +
                ", orders=" + orders +
                ", pageInfo=" + pageInfo +
                '}';
    }
}
