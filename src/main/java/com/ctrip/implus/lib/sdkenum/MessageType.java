/*
 * Maps each content kind to the int code from Constants that getValue returns. There is no reverse
 * lookup from a code to a constant here.
 */
package com.ctrip.implus.lib.sdkenum;

import com.ctrip.implus.lib.utils.Constants;

/**
 * Content kind stored in a message row's msg_type column.
 */
public enum MessageType {

    TEXT(Constants.IM_MSGTYPE_TEXT),
    IMAGE(Constants.IM_MSGTYPE_IMAGE),
    CARD(Constants.IM_MSGTYPE_CARD),
    AUDIO(Constants.IM_MSGTYPE_AUDIO),
    FILE(Constants.IM_MSGTYPE_FILE),
    LOCATION(Constants.IM_MSGTYPE_LOCATION),
    CUSTOM(Constants.IM_MSGTYPE_CUSTOM),
    /**
     * SYSTEM takes its code from the remind constant, and CUSTOM_SYSTEM takes its code from the
     * custom-system constant.
     */
    SYSTEM(Constants.IM_MSGTYPE_REMIND),
    CUSTOM_SYSTEM(Constants.IM_MSGTYPE_CUSTOMSYS);

    private int value;

    MessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
