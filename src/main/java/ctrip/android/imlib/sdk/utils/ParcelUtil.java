package ctrip.android.imlib.sdk.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Null-safe parcel helpers: every value is written after a flag (1 = present, 0 = null), and the
 * read methods expect the same order.
 */
public class ParcelUtil {

    private static final int EXIST = 1;
    private static final int NOT_EXIST = 0;

    public static void writeToParcel(Parcel out, String value) {
        if (value != null) {
            out.writeInt(EXIST);
            out.writeString(value);
        } else {
            out.writeInt(NOT_EXIST);
        }
    }

    public static void writeToParcel(Parcel out, int value) {
        out.writeInt(EXIST);
        out.writeInt(value);
    }

    public static void writeToParcel(Parcel out, long value) {
        out.writeInt(EXIST);
        out.writeLong(value);
    }

    public static <T extends Parcelable> void writeToParcel(Parcel out, T value) {
        if (value != null) {
            out.writeInt(EXIST);
            out.writeParcelable(value, 0);
        } else {
            out.writeInt(NOT_EXIST);
        }
    }

    public static String readFromParcel(Parcel in) {
        return in.readInt() == EXIST ? in.readString() : null;
    }

    /** Reads a parcelable; the class (may be null) gives the class loader to find it with. */
    public static <T extends Parcelable> T readFromParcel(Parcel in, Class<T> clazz) {
        if (in.readInt() != EXIST) {
            return null;
        }
        ClassLoader loader = clazz != null ? clazz.getClassLoader() : ParcelUtil.class.getClassLoader();
        return in.readParcelable(loader);
    }

    public static int readIntFromParcel(Parcel in) {
        return in.readInt() == EXIST ? in.readInt() : 0;
    }

    public static long readLongFromParcel(Parcel in) {
        return in.readInt() == EXIST ? in.readLong() : 0L;
    }
}
