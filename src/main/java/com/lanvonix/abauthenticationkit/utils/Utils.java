package com.lanvonix.abauthenticationkit.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class Utils {
    private static long lastClickTime;
    private static final int CLICK_MAX_TIME = 500;
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CARD_CHECK_CODES = "10X98765432";

    /**
     * Keeps only what a real name is written with: letters (Chinese characters included), the
     * middle dot of transcribed names, and spaces.
     */
    public static InputFilter specialCharFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            StringBuilder sb = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (Character.isLetter(c) || c == '·' || c == ' ') {
                    sb.append(c);
                }
            }
            return sb.length() == end - start ? null : sb.toString();
        }
    };

    /**
     * A click less than 500 ms after the last counted one is fast and not counted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < CLICK_MAX_TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * An 18-character resident ID number: 17 digits with a valid birth date (positions 7-14), then
     * the ISO 7064 check character (0-9 or X) of those 17 digits.
     */
    public static boolean isIdCardValidate(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        int month = Integer.parseInt(idCard.substring(10, 12));
        int day = Integer.parseInt(idCard.substring(12, 14));
        if (month < 1 || month > 12 || day < 1 || day > 31) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        return Character.toUpperCase(idCard.charAt(17)) == ID_CARD_CHECK_CODES.charAt(sum % 11);
    }
}
