/*
 * Pairs account kinds B and C with integer codes 1 and 2. fromValue turns a code back into a
 * constant.
 */
package com.ctrip.implus.lib.sdkenum;

public enum AccountType {
    B(1),
    C(2),;

    final int nativeInt;

    AccountType(int nativeInt) {
        this.nativeInt = nativeInt;
    }

    public int getValue() {
        return nativeInt;
    }

    public static AccountType fromValue(int value) {
        switch (value) {
            case 1:
                return B;
            case 2:
                return C;
            // Zero, negatives and any code above 2 all resolve to C, the same constant as code 2.
            default:
                return C;
        }
    }
}
