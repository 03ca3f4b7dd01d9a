/*
 * Codes conversation states as 1, 2 and 4, and fromValue maps a stored code back into a constant.
 */
package com.ctrip.implus.lib.sdkenum;

/**
 * 会话状态枚举
 */
public enum ConversationStatus {

    /**
     * 机器人状态
     */
    ROBOT(1),
    /**
     * 接入人工状态
     */
    OPEN(2),
    /**
     * 离线状态
     */
    FINISH(4),
    ;

    final int nativeInt;

    ConversationStatus(int nativeInt) {
        this.nativeInt = nativeInt;
    }

    public int getValue() {
        return nativeInt;
    }

    /**
     * No constant uses 3, so the codes run 1, 2 and 4.
     */
    public static ConversationStatus fromValue(int value) {
        switch (value) {
            case 1:
                return ROBOT;
            case 2:
                return OPEN;
            case 4:
                return FINISH;
            // Any other code, for example 3 or 0, is read as FINISH, the same constant as 4.
            default:
                return FINISH;
        }
    }
}
