/*
 * Identifies a system type both by an integer from -1 to 2 and by a name string, and parses either
 * form back into a constant. Both parsers return UNKNOW for input they do not recognise.
 */
package com.ctrip.implus.lib.sdkenum;

/**
 * @Description 系统类型
 */
public enum OSType {
    UNKNOW(-1, "UNKNOW"),
    MIUI(0, "MIUI"),
    EMUI(1, "EMUI"),
    FLYME(2, "FLYME"),
    ;

    final int nativeInt;
    final String value;

    OSType(int nativeInt, String value) {
        this.nativeInt = nativeInt;
        this.value = value;
    }

    public int getType() {
        return nativeInt;
    }

    public String getValue() {
        return value;
    }

    /**
     * Only 0, 1 and 2 have cases; -1 and any other code fall through to UNKNOW.
     */
    public static OSType fromType(int type) {
        switch (type) {
            case 0:
                return MIUI;
            case 1:
                return EMUI;
            case 2:
                return FLYME;
            default:
                return UNKNOW;
        }
    }

    public static OSType fromValue(String value){

        // The match ignores case, so "miui" gives MIUI. Calling equalsIgnoreCase on the constant's
        // string means a null argument reaches UNKNOW without throwing.
        if(MIUI.value.equalsIgnoreCase(value)){
            return MIUI;
        }else if(EMUI.value.equalsIgnoreCase(value)){
            return EMUI;
        }else if(FLYME.value.equalsIgnoreCase(value)){
            return FLYME;
        }
        // The string "UNKNOW" gets no test of its own but still ends here.
        return UNKNOW;
    }
}
