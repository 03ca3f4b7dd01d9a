/*
 * Each write has a matching read that must be called at the same position. Every value is preceded
 * by an int flag, 1 for present and 0 for absent, and the readers check that flag before reading
 * the value.
 */
package com.ctrip.implus.lib.utils;

import android.os.Parcel;

/**
 * Writes and reads nullable values in a Parcel: a 1/0 presence flag, then the value.
 */
public class ParcelUtils {

    private static final int EXIST_SEPARATOR = 1;
    private static final int NON_SEPARATOR = 0;

    public static void writeToParcel(Parcel out, String obj) {
        if (obj != null) {
            out.writeInt(EXIST_SEPARATOR);
            out.writeString(obj);
        } else {
            out.writeInt(NON_SEPARATOR);
        }
    }

    /**
     * An int can never be absent, so the flag here is always 1; the pair still takes two ints so
     * that readIntFromParcel can read it.
     */
    public static void writeToParcel(Parcel out, int value) {
        out.writeInt(EXIST_SEPARATOR);
        out.writeInt(value);
    }

    /**
     * Any flag other than 1 gives null without reading further.
     */
    public static String readFromParcel(Parcel in) {
        int flag = in.readInt();
        if (flag == EXIST_SEPARATOR) {
            return in.readString();
        }
        return null;
    }

    /**
     * 0 when no value was written.
     */
    public static int readIntFromParcel(Parcel in) {
        // A written 0 and a missing value read back the same.
        int flag = in.readInt();
        if (flag == EXIST_SEPARATOR) {
            return in.readInt();
        }
        return 0;
    }
}
