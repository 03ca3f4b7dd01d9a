/*
 * Holds one owner's configuration as received from the network: an owner type, an owner code and a
 * list of option entries. toBusinessModel copies these into a ConfigOptionItem. It converts each
 * OptionInfo through that class's own toBusinessModel.
 */
package com.ctrip.implus.lib.network.model;

import com.ctrip.implus.lib.model.ConfigOptionDetail;
import com.ctrip.implus.lib.model.ConfigOptionItem;

import java.util.ArrayList;
import java.util.List;

public class ConfigOption {


    /**
     * 配置类型
     */
    private String ownerType;

    /**
     * 配置对象id 商户id/UID
     */
    private String ownerCode;

    /**
     * 配置项列表
     */
    private List<OptionInfo> venOptionList;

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

    public List<OptionInfo> getVenOptionList() {
        return venOptionList;
    }

    public void setVenOptionList(List<OptionInfo> venOptionList) {
        this.venOptionList = venOptionList;
    }

    @Override
    public String toString() {
        return "ConfigOption{" +
                "ownerType='" + ownerType + '\'' +
                ", ownerCode='" + ownerCode + '\'' +
                ", venOptionList=" + venOptionList +
                '}';
    }

    /**
     * A null or empty option list leaves the item's list unset rather than set to an empty list.
     * Null entries are skipped and the rest keep their order, e.g. [a, null, b] yields two details
     * converted from a and b.
     */
    public ConfigOptionItem toBusinessModel() {
        ConfigOptionItem item = new ConfigOptionItem();
        item.setOwnerCode(getOwnerCode());
        item.setOwnerType(getOwnerType());

        List<OptionInfo> options = getVenOptionList();
        if (options != null && options.size() > 0) {
            List<ConfigOptionDetail> list = new ArrayList<>();
            for (OptionInfo optionInfo : options) {
                if (optionInfo != null) {
                    list.add(optionInfo.toBusinessModel());
                }
            }
            item.setVenOptionList(list);
        }
        return item;
    }
}
