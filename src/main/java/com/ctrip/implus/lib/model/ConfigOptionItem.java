package com.ctrip.implus.lib.model;

import java.util.List;

/**
 * The options configured for one owner: the owner type and code (agent uid, service type or skill
 * group) and its option list, null when none was sent.
 */
public class ConfigOptionItem {
    private String ownerType;
    private String ownerCode;
    private List<ConfigOptionDetail> venOptionList;

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public String getOwnerCode() {
        return ownerCode;
    }

    public void setOwnerCode(String ownerCode) {
        this.ownerCode = ownerCode;
    }

    public List<ConfigOptionDetail> getVenOptionList() {
        return venOptionList;
    }

    public void setVenOptionList(List<ConfigOptionDetail> venOptionList) {
        this.venOptionList = venOptionList;
    }

    @Override
    public String toString() {
        return "ConfigOptionItem{" +
                "ownerType='" + ownerType + '\'' +
                ", ownerCode='" + ownerCode + '\'' +
                ", venOptionList=" + venOptionList +
                '}';
    }
}
