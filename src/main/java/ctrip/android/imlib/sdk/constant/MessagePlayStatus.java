package ctrip.android.imlib.sdk.constant;

/**
 * Play state of a received audio message. The values match MessageStatus (NORMAL, PLAYING,
 * PLAYED) because the state is stored in the message status column.
 */
public enum MessagePlayStatus {
    UNPLAY(0),
    PLAYING(6),
    PLAY(7);

    int _type = 0;

    MessagePlayStatus(int newType) {
        _type = newType;
    }

    /** Any number without a constant reads as UNPLAY. */
    public static MessagePlayStatus statusOfValue(int value) {
        for (MessagePlayStatus item : values()) {
            if (item._type == value) {
                return item;
            }
        }
        return UNPLAY;
    }

    public int getValue() {
        return _type;
    }
}
