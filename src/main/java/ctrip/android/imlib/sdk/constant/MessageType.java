/*
 * Maps message kinds to integer codes. The first group uses -1 to 9 and the rest 1001 to 1023,
 * with gaps such as 3, 8 and 1009 to 1020 unused.
 */
package ctrip.android.imlib.sdk.constant;

public enum MessageType {
    UNKNOW(-1),
    TEXT(0),
    IMAGE(1),
    MIXED(2),
    AUDIO(4),
    FILE(5),
    LOCATION(6),
    CUSTOM(7),
    REMIND(9),
    MUC_INVITE(1001),
    MUC_QUIT(1002),
    MUC_KICK(1003),
    MUC_CONFIG(1004),
    MUC_USER_CONFIG(1005),
    MUC_DIMISS(1006),
    SYS_CUSTOM(1007),
    OFFSITE_LOGIN(1008),
    MAM_READ(1021),
    MUC_READ(1022),
    MAM_RECEIPT(1023);

    int _type = 0;

    MessageType(int newType) {
        _type = newType;
    }

    /** Any number without a constant reads as UNKNOW. */
    public static MessageType typeOfValue(int value) {
        // typeOfValue(3) finds no constant and gives UNKNOW, whose own code is -1.
        for (MessageType item : values()) {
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
