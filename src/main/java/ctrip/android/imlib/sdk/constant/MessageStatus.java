/*
 * Lists twelve message states covering sending, receipt, download, playback and revocation, each
 * tied to an integer from 0 to 11. statusOfValue turns a stored integer back into its constant and
 * getValue gives the integer back, so the pair round-trips for 0 through 11.
 */
package ctrip.android.imlib.sdk.constant;

/**
 * @ClassName MessageStatus
 * @Description 消息的各种状态值
 */
public enum MessageStatus {

    /**
     * 普通消息
     */
    NORMAL(0),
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
     * 正在下载
     */
    DOWNLOADING(5),

    /**
     * 正在播放
     */
    PLAYING(6),

    /**
     * 已经播放
     */
    PLAYED(7),

    /**
     * 播放被取消
     */
    PLAYCANCELED(8),

    /**
     * 自己撤回
     */
    MINEREVOKE(9),

    /**
     * 他人撤回
     */
    OTHERREVOKE(10),

    /**
     * 系统撤回
     */
    SYSTEMREVOKE(11);

    /**
     * Set once from the constant's declaration. If a number changes here, the matching case in
     * statusOfValue must change too, or that constant can no longer be looked up.
     */
    int _status;

    MessageStatus(int status) {
        _status = status;
    }

    public static MessageStatus statusOfValue(int value) {
        MessageStatus status;
        switch (value) {
            case 1:
                status = MessageStatus.SENDING;
                break;
            case 2:
                status = MessageStatus.SENT;
                break;
            case 3:
                status = MessageStatus.RCV;
                break;
            case 4:
                status = MessageStatus.ERROR;
                break;
            case 5:
                status = MessageStatus.DOWNLOADING;
                break;
            case 6:
                status = MessageStatus.PLAYING;
                break;
            case 7:
                status = MessageStatus.PLAYED;
                break;
            case 8:
                status = MessageStatus.PLAYCANCELED;
                break;
            case 9:
                status = MessageStatus.MINEREVOKE;
                break;
            case 10:
                status = MessageStatus.OTHERREVOKE;
                break;
            case 11:
                status = MessageStatus.SYSTEMREVOKE;
                break;
            // 0 has no case of its own and lands here with every unknown value, so
            // statusOfValue(0), statusOfValue(12) and statusOfValue(-1) all return NORMAL.
            default:
                status = MessageStatus.NORMAL;
                break;
        }
        return status;
    }

    public int getValue() {
        return _status;
    }
}
