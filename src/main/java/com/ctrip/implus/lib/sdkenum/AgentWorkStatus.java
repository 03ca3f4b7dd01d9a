/*
 * A two-state work flag coded 1 for WORK and 0 for OFF, plus a separate index ordering, read by
 * fromIndex, in which WORK is 0 and OFF is 1.
 */
package com.ctrip.implus.lib.sdkenum;

public enum AgentWorkStatus implements IBaseFilterStatus {
    OFF(0, "下班", 1),
    WORK(1, "上班", 0),
    ;

    public String getDescription() {
        return description;
    }

    final int nativeInt;
    final String description;

    /**
     * The index argument is not stored; fromIndex repeats the same pairing in its switch.
     */
    AgentWorkStatus(int nativeInt, String description, int index) {
        this.nativeInt = nativeInt;
        this.description = description;
    }

    public int getValue() {
        return nativeInt;
    }

    public static AgentWorkStatus fromValue(int value) {
        switch (value) {
            case 1:
                return WORK;
            // Any value other than 1, including negatives, reads as OFF.
            default:
                return OFF;
        }
    }

    public static AgentWorkStatus fromIndex(int index) {
        switch (index) {
            case 0:
                return WORK;
            case 1:
                return OFF;
            // Unlike fromValue, this returns null for indexes outside 0 and 1.
            default:
                return null;
        }
    }
}
