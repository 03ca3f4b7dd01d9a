/*
 * Numbers the conversation channels 1 to 3, and fromValue maps a stored code back into a constant.
 */
package com.ctrip.implus.lib.sdkenum;

/**
 * 会话渠道
 */
public enum ConversationChannel {

    RONG_CLOUD(1),
    SOCIAL(2),
    CTRIP_IM(3),
    ;
    final int nativeInt;

    ConversationChannel(int nativeInt) {
        this.nativeInt = nativeInt;
    }

    public int getValue() {
        return nativeInt;
    }

    public static ConversationChannel fromValue(int value) {
        switch (value) {
            case 1:
                return RONG_CLOUD;
            case 2:
                return SOCIAL;
            case 3:
                return CTRIP_IM;
            // Unlisted codes, such as 0 or 4, resolve to CTRIP_IM, the same constant as code 3.
            default:
                return CTRIP_IM;
        }
    }
}
