/*
 * Lists the received and revoked states of a message, each tied to a stored integer, with lookups
 * from that integer or from the constant's name. Neither lookup throws on bad input: both fall
 * back to UNREAD, so a corrupt stored value reads as an unread message.
 */
package ctrip.android.imlib.sdk.constant;

/**
 * Description:消息可合并的接收状态及扩展状态
 */
public enum MessageReceivedStatus {
    /**
     * 未读
     */
    UNREAD(0),

    /**
     * 已读
     */
    READ(1),

    /**
     * 他人撤回
     */
    OTHER_REVOKE(2),

    /**
     * 系统撤回
     */
    SYSTEM_REVOKE(3);

    /**
     * receivedStatus对应的数值
     */
    int _type = 0;

    MessageReceivedStatus(int newType) {
        _type = newType;
    }

    /**
     * Description:通过数值取到对应的MessageReceivedStatus枚举值
     *
     * @param value 接收状态的数值
     * @return 对应的枚举值，未知数值返回UNREAD
     */
    public static MessageReceivedStatus statusOfValue(int value) {
        MessageReceivedStatus status;
        switch (value) {
            case 0:
                status = MessageReceivedStatus.UNREAD;
                break;

            case 1:
                status = MessageReceivedStatus.READ;
                break;

            case 2:
                status = MessageReceivedStatus.OTHER_REVOKE;
                break;

            case 3:
                status = MessageReceivedStatus.SYSTEM_REVOKE;
                break;

            // A round trip loses unknown numbers: statusOfValue(7) gives UNREAD, whose getValue()
            // is 0, so 7 comes back as 0.
            default:
                status = MessageReceivedStatus.UNREAD;
                break;
        }
        return status;
    }

    /**
     * Description:通过枚举名称取到对应的MessageReceivedStatus枚举值
     *
     * @param value 枚举名称
     * @return 对应的枚举值，无法解析时返回UNREAD
     */
    public static MessageReceivedStatus statusOfValue(String value) {
        MessageReceivedStatus eType = MessageReceivedStatus.UNREAD;
        try {
            // valueOf wants the exact constant name, so "READ" gives READ, while "read", "1" or
            // null throw and the empty catch leaves UNREAD.
            eType = valueOf(value);
        } catch (Exception e) {
        }
        return eType;
    }

    /**
     * Description:获取接收状态枚举值对对应的数值
     *
     * @return 接收状态的数值
     */
    @SuppressWarnings("unused")
    public int getValue() {
        return _type;
    }
}
