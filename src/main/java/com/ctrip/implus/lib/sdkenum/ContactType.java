/*
 * Numbers contact kinds 1 to 3, and fromValue maps a code back into a constant.
 */
package com.ctrip.implus.lib.sdkenum;

/**
 * 联系人类型
 */
public enum ContactType {
    CUSTOMER(1),
    CTRIP_AGENT(2),
    VENDOR_AGENT(3),
    ;
    final int nativeInt;

    ContactType(int nativeInt) {
        this.nativeInt = nativeInt;
    }

    public int getValue() {
        return nativeInt;
    }

    public static ContactType fromValue(int value) {
        switch (value) {
            case 1:
                return CUSTOMER;
            case 2:
                return CTRIP_AGENT;
            case 3:
                return VENDOR_AGENT;
            // Zero, negatives and codes above 3 all become CUSTOMER, the same constant as code 1.
            default:
                return CUSTOMER;
        }
    }
}
