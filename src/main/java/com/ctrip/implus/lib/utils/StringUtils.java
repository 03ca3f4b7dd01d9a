package com.ctrip.implus.lib.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * Null-safe string helpers.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /**
     * Two nulls are equal; a null never equals a non-null.
     */
    public static boolean isEquals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    public static boolean isEqualsIgnoreCase(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equalsIgnoreCase(str2);
    }

    public static boolean equalsIgnoreCase(String str1, String str2) {
        return isEqualsIgnoreCase(str1, str2);
    }

    /**
     * Null stays null.
     */
    public static String toLowerCase(String str) {
        return str == null ? null : str.toLowerCase(Locale.ENGLISH);
    }

    /**
     * 0 for null or text that is not a number.
     */
    public static long toLong(String str) {
        try {
            return Long.parseLong(str.trim());
        } catch (Exception e) {
            return 0L;
        }
    }

    public static int toInt(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double toDouble(String str) {
        try {
            return Double.parseDouble(str.trim());
        } catch (Exception e) {
            return 0D;
        }
    }

    /**
     * Masks a uid for display: the first two and last two characters stay, the rest become '*'.
     * Uids of four characters or fewer are returned unchanged.
     */
    public static String encryptUID(String uid) {
        if (isEmpty(uid) || uid.length() <= 4) {
            return uid;
        }
        StringBuilder sb = new StringBuilder(uid.length());
        sb.append(uid, 0, 2);
        for (int i = 2; i < uid.length() - 2; i++) {
            sb.append('*');
        }
        sb.append(uid, uid.length() - 2, uid.length());
        return sb.toString();
    }

    /**
     * The text with every occurrence of keyword (ignoring case) in the given ARGB colour. A null
     * text gives an empty string.
     */
    public static SpannableString getSpannableString(String text, String keyword, int color) {
        String content = text == null ? "" : text;
        SpannableString spannableString = new SpannableString(content);
        if (isEmpty(keyword)) {
            return spannableString;
        }
        String lowerContent = content.toLowerCase(Locale.ENGLISH);
        String lowerKeyword = keyword.toLowerCase(Locale.ENGLISH);
        int start = lowerContent.indexOf(lowerKeyword);
        while (start >= 0) {
            int end = start + lowerKeyword.length();
            spannableString.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lowerContent.indexOf(lowerKeyword, end);
        }
        return spannableString;
    }

    /**
     * Turns Java escape sequences back into the characters they stand for: \\ \" \' \/ \b \f \n \r
     * \t and \\uXXXX. A backslash before any other character is dropped. Null stays null.
     */
    public static String unescapeJava(String str) {
        if (str == null) {
            return null;
        }
        int size = str.length();
        StringBuilder out = new StringBuilder(size);
        for (int i = 0; i < size; i++) {
            char ch = str.charAt(i);
            if (ch != '\\' || i + 1 >= size) {
                out.append(ch);
                continue;
            }
            char next = str.charAt(++i);
            switch (next) {
                case 'b':
                    out.append('\b');
                    break;
                case 'f':
                    out.append('\f');
                    break;
                case 'n':
                    out.append('\n');
                    break;
                case 'r':
                    out.append('\r');
                    break;
                case 't':
                    out.append('\t');
                    break;
                case 'u':
                    if (i + 4 < size) {
                        try {
                            out.append((char) Integer.parseInt(str.substring(i + 1, i + 5), 16));
                            i += 4;
                            break;
                        } catch (NumberFormatException e) {
                            // not a unicode escape: keep the letter
                        }
                    }
                    out.append(next);
                    break;
                default:
                    out.append(next);
                    break;
            }
        }
        return out.toString();
    }
}
