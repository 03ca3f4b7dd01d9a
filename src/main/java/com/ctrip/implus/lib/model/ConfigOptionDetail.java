package com.ctrip.implus.lib.model;

/**
 * One option of a configuration item: its code (for example "send_voice_message") and value
 * ("Y" turns it on).
 */
public class ConfigOptionDetail {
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
        return "ConfigOptionDetail{" +
                "optionCode='" + optionCode + '\'' +
                ", optionValue='" + optionValue + '\'' +
                '}';
    }
}
