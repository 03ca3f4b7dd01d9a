package com.nornetec.android.srm.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtil {

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; null when the text is neither.
     */
    public static Date stringToDate(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
            } catch (ParseException e) {
                // next pattern
            }
        }
        return null;
    }

    /**
     * True when now lies between start and end; false when either is missing.
     */
    public static boolean isRightTime(Date start, Date end) {
        if (start == null || end == null) {
            return false;
        }
        Date now = new Date();
        return !now.before(start) && !now.after(end);
    }
}
