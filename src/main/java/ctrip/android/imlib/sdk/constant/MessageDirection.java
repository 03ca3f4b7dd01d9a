/*
 * Maps message direction to stored integers: UNKNOW 0, SEND 1, RECEIVE 2.
 */
package ctrip.android.imlib.sdk.constant;

public enum MessageDirection {
    UNKNOW(0),
    SEND(1),
    RECEIVE(2);

    int _type = 0;

    MessageDirection(int newType) {
        _type = newType;
    }

    /** Any number without a constant reads as UNKNOW. */
    public static MessageDirection directionOfValue(int value) {
        // directionOfValue(2) gives RECEIVE; a value such as 3 matches nothing and gives UNKNOW,
        // the same as 0.
        for (MessageDirection item : values()) {
            if (item._type == value) {
                return item;
            }
        }
        return UNKNOW;
    }

    public int getValue() {
        return _type;
    }
}
