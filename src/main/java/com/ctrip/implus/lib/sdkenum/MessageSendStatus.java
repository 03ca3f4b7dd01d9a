/*
 * Numbers the send states 0 to 6, and fromValue turns a stored code back into a constant.
 */
package com.ctrip.implus.lib.sdkenum;

/**
 * 消息状态
 *
 * 发送状态 ： 未知、发送中、已发送、已读、发送错误、超时
 */
public enum MessageSendStatus {

    UNKNOWN(0),
    SENDING(1),
    SENT(2),
    RCV(3),
    ERROR(4),
    TIMEOUT(5),
    SELF_REVOKE(6)
    ;

    int _status = 0;

    MessageSendStatus(int status) {
        this._status = status;
    }

    /**
     * There is no case for 0. It reaches UNKNOWN through the default together with every code
     * outside 1 to 6, so 0, 7 and -1 all give UNKNOWN.
     */
    public static MessageSendStatus fromValue(int value) {
        switch (value) {
            case 1:
                return SENDING;
            case 2:
                return SENT;
            case 3:
                return RCV;
            case 4:
                return ERROR;
            case 5:
                return TIMEOUT;
            case 6:
                return SELF_REVOKE;
            default:
                return UNKNOWN;
        }
    }

    public int getValue() {
        return _status;
    }
}
