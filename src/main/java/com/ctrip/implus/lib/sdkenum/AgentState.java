/*
 * Encodes agent states twice, as an integer type and as a string value, and fromType and fromValue
 * parse each form back into a constant. Both parsers fall back to OFF_WORK for input they do not
 * recognise, so neither one ever returns UNKNOW.
 */
package com.ctrip.implus.lib.sdkenum;

/**
 * @Description 坐席状态枚举
 */
public enum AgentState implements IBaseFilterStatus{
    UNKNOW(-1, "UNKNOW"),
    IDLE(0, "IDLE"),
    BUSY(1, "BUSY"),
    LEAVE(2, "LEAVING"),
    OFF_WORK(3, "GETOFF"),
    LOGOUT(4,"LOGOUT"),
    NO_DISTURB(5,"NODISTURB"),
    OFFLINE(11,"OFFLINE"),
    ;

    final int nativeInt;
    /**
     * The string need not equal the constant name: LEAVE carries "LEAVING" and OFF_WORK carries
     * "GETOFF".
     */
    final String value;

    AgentState(int nativeInt, String value) {
        this.nativeInt = nativeInt;
        this.value = value;
    }

    public int getType() {
        return nativeInt;
    }

    public String getValue() {
        return value;
    }

    public static AgentState fromType(int type) {
        switch (type) {
            case 1:
                return BUSY;
            case 2:
                return LEAVE;
            case 3:
                return OFF_WORK;
            case 0:
                return IDLE;
            case 4:
                return LOGOUT;
            case 5:
                return NO_DISTURB;
            case 11:
                return OFFLINE;
            // This also catches -1, so UNKNOW's own type parses to OFF_WORK.
            default:
                return OFF_WORK;
        }
    }

    public static AgentState fromValue(String value){

        // The comparison is called on the constant's string, so a null argument fails every test
        // and ends at OFF_WORK. The string "LOGOUT" is not among the checks and also yields
        // OFF_WORK.
        if(IDLE.value.equalsIgnoreCase(value)){
            return IDLE;
        }else if(BUSY.value.equalsIgnoreCase(value)){
            return BUSY;
        }else if(LEAVE.value.equalsIgnoreCase(value)){
            return LEAVE;
        }else if(OFF_WORK.value.equalsIgnoreCase(value)){
            return OFF_WORK;
        }else if(NO_DISTURB.value.equalsIgnoreCase(value)){
            return NO_DISTURB;
        }else if(OFFLINE.value.equalsIgnoreCase(value)){
            return OFFLINE;
        }

        return OFF_WORK;
    }
}
