/*
 * Lists seven conversation directions, each carrying an integer type from 1 to 7 and a string
 * equal to its constant name. fromType and fromValue parse the integer and the string forms back
 * into constants. Both fall back to C2B for input they do not recognise, so unknown data is read
 * as C2B rather than failing.
 */
package com.ctrip.implus.lib.sdkenum;

public enum ConversationDirection {

    B2C(1, "B2C"),
    C2B(2, "C2B"),
    O2C(3, "O2C"),
    C2O(4, "C2O"),
    B2O(5, "B2O"),
    O2B(6, "O2B"),
    B2B(7, "B2B"),
    ;

    public int getType() {
        return _type;
    }

    public String getValue() {
        return _value;
    }

    int _type;
    String _value;

    ConversationDirection(int type, String value) {
        this._type = type;
        this._value = value;
    }


    /**
     * Resolves a code with a direct switch over 1 to 7, so the order of the constants does not
     * affect the result.
     */
    public static ConversationDirection fromType(int type) {
        switch (type) {
            case 1:
                return B2C;
            case 2:
                return C2B;
            case 3:
                return O2C;
            case 4:
                return C2O;
            case 5:
                return B2O;
            case 6:
                return O2B;
            case 7:
                return B2B;
            // For example, 0 or 8 yields C2B, the same constant as type 2.
            default:
                return C2B;
        }
    }

    /**
     * The match ignores case, so "b2c" gives B2C. Each test calls equalsIgnoreCase on the
     * constant's string, so a null argument fails every test instead of throwing.
     */
    public static ConversationDirection fromValue(String value) {
        if (B2C.getValue().equalsIgnoreCase(value)) {
            return B2C;
        } else if (C2B.getValue().equalsIgnoreCase(value)) {
            return C2B;
        } else if (O2C.getValue().equalsIgnoreCase(value)) {
            return O2C;
        } else if (C2O.getValue().equalsIgnoreCase(value)) {
            return C2O;
        } else if (B2O.getValue().equalsIgnoreCase(value)) {
            return B2O;
        } else if (O2B.getValue().equalsIgnoreCase(value)) {
            return O2B;
        } else if (B2B.getValue().equalsIgnoreCase(value)) {
            return B2B;
        } else {
            return C2B;
        }
    }

}
