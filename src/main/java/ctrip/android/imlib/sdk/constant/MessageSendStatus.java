package ctrip.android.imlib.sdk.constant;

/**
 * Description: 消息发送的各种状态
 */
public enum MessageSendStatus {
    /**
     * 未知
     */
    UNKNOWN(0),
    /**
     * 发送中
     */
    SENDING(1),
    /**
     * 已发送
     */
    SENT(2),
    /**
     * 接收到的消息
     */
    RCV(3),
    /**
     * 发送失败
     */
    ERROR(4),
    /**
     * 发送超时
     */
    TIMEOUT(5),

    /**
     * 自己撤回
     */
    SELF_REVOKE(6);

    /**
     * sendStatus对应的数值（默认UNKNOWN、0）
     */
    int _status = 0;

    /**
     * getValue returns this number, and statusOfValue(int) reverses it.
     */
    MessageSendStatus(int newType) {
        _status = newType;
    }

    /**
     * Description:通过数值取到对应的MessageSendStatus枚举值
     *
     * @param value 发送状态的数值
     * @return 对应的枚举值，未知数值返回UNKNOWN
     */
    public static MessageSendStatus statusOfValue(int value) {
        MessageSendStatus status;
        // 0 and every value outside 1 to 6 fall to UNKNOWN. UNKNOWN is therefore both the explicit
        // 0 and the fallback.
        switch (value) {
            case 1:
                status = MessageSendStatus.SENDING;
                break;

            case 2:
                status = MessageSendStatus.SENT;
                break;

            case 3:
                status = MessageSendStatus.RCV;
                break;

            case 4:
                status = MessageSendStatus.ERROR;
                break;

            case 5:
                status = MessageSendStatus.TIMEOUT;
                break;

            case 6:
                status = MessageSendStatus.SELF_REVOKE;
                break;

            default:
                status = MessageSendStatus.UNKNOWN;
                break;
        }
        return status;
    }

    /**
     * This is the number given in the constant's declaration, with no lookup.
     */
    public int getValue() {
        return _status;
    }
}
