package ctrip.android.imlib.sdk.utils;

import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Null-safe string helpers.
 */
public class StringUtil {

    private static final Pattern URL_PATTERN = Pattern.compile("^(https?|ftp)://[^\\s]+$", Pattern.CASE_INSENSITIVE);

    public static String toLowerCase(String value) {
        return value == null ? null : value.toLowerCase(Locale.ENGLISH);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static int toInt(String value, int defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long toLong(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static boolean isUrl(String value) {
        return value != null && URL_PATTERN.matcher(value.trim()).matches();
    }

    /**
     * Masks a user id for display where no nickname is known: the first and last two characters
     * are kept, the middle becomes "****" (ids of four characters or fewer keep their first one).
     */
    public static String encryptUID(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return "";
        }
        if (uid.length() <= 4) {
            return uid.charAt(0) + "****";
        }
        return uid.substring(0, 2) + "****" + uid.substring(uid.length() - 2);
    }
}
