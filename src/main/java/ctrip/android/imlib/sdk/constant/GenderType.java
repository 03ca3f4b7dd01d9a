/*
 * Maps genders to stored integers: UNKNOW 0, MALE 1, FEMALE 2. UNKNOW is also the fallback.
 */
package ctrip.android.imlib.sdk.constant;

public enum GenderType {
    UNKNOW(0),
    MALE(1),
    FEMALE(2);

    int _type = 0;

    GenderType(int newType) {
        _type = newType;
    }

    /** Any number without a constant reads as UNKNOW. */
    public static GenderType genderOfValue(int value) {
        // genderOfValue(1) gives MALE; genderOfValue(-1) matches nothing and gives UNKNOW.
        for (GenderType item : values()) {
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
