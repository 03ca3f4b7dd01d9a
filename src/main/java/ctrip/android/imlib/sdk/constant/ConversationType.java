/*
 * Maps conversation kinds to the integers they are stored as: NORMAL 0, CHAT 1, GROUP_CHAT 2.
 */
package ctrip.android.imlib.sdk.constant;

public enum ConversationType {
    NORMAL(0),
    CHAT(1),
    GROUP_CHAT(2);

    int _type = 0;

    ConversationType(int newType) {
        _type = newType;
    }

    /** Any number without a constant reads as NORMAL. */
    public static ConversationType typeOfValue(int value) {
        // Linear search over the constants. typeOfValue(2) gives GROUP_CHAT and typeOfValue(5)
        // gives NORMAL.
        for (ConversationType item : values()) {
            if (item._type == value) {
                return item;
            }
        }
        return NORMAL;
    }

    public int getValue() {
        return _type;
    }
}
