/*
 * Holds one configuration option as a code and value text pair. The pair can be printed through
 * toString and converted to ConfigOptionDetail with toBusinessModel.
 */
package com.ctrip.implus.lib.network.model;

import com.ctrip.implus.lib.model.ConfigOptionDetail;

/**
 * One entry of venOptionList: optionCode and optionValue.
 */
public class OptionInfo {
    private String optionCode;
    private String optionValue;

    public String getOptionCode() {
        return optionCode;
    }

    public void setOptionCode(String optionCode) {
        this.optionCode = optionCode;
    }

    public String getOptionValue() {
        return optionValue;
    }

    public void setOptionValue(String optionValue) {
        this.optionValue = optionValue;
    }

    @Override
    public String toString() {
        // Wraps both strings in single quotes, so a null field prints as 'null' inside the quotes.
        return "OptionInfo{" +
                "optionCode='" + optionCode + '\'' +
                ", optionValue='" + optionValue + '\'' +
                '}';
    }

    /**
     * Each call builds a new ConfigOptionDetail with both strings copied as they are, nulls
     * included; the value is not parsed.
     */
    public ConfigOptionDetail toBusinessModel() {
        ConfigOptionDetail detail = new ConfigOptionDetail();
        detail.setOptionCode(optionCode);
        detail.setOptionValue(optionValue);
        return detail;
    }
}
