/*
 * Codes message direction as 0, 1 and 2, parsed either from an integer by fromValue or from a
 * constant name by fromString.
 */
package com.ctrip.implus.lib.sdkenum;

/**
 * 消息方向
 *
 * 发送方向 ： 发送、接受、 未知(默认未知)
 */
public enum MessageDirection {

    UNKNOW(0),
    SEND(1),
    RECEIVE(2),
    ;

    int _direction = 0;

    MessageDirection(int value) {
        this._direction = value;
    }

    public static MessageDirection fromValue(int value) {
        switch (value) {
            case 1:
                return SEND;
            case 2:
                return RECEIVE;
            default:
                // Zero and every other unlisted code read as UNKNOW.
                return UNKNOW;
        }
    }

    /**
     * valueOf needs the exact, case-sensitive constant name. A null name or a string like "send"
     * throws, and the catch turns that into UNKNOW.
     */
    public static MessageDirection fromString(String name) {
        try {
            return MessageDirection.valueOf(name);
        } catch (Exception e) {
            return UNKNOW;
        }
    }

    public int getValue() {
        return _direction;
    }
}
