package com.ctrip.implus.kit.view.widget.calendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日历日期工具: today's calendar and the day string ("yyyyMMdd") the calendar grid is keyed by.
 */
public class DateUtils {

    /**
     * Format code of the day string, "yyyyMMdd".
     */
    public static final int SIMPLEFORMATTYPE6 = 6;

    private static final String DAY_PATTERN = "yyyyMMdd";

    public static Calendar getCurrentCalendar() {
        return Calendar.getInstance();
    }

    /**
     * The calendar's day as "yyyyMMdd" in the given time zone (the default zone when null); a
     * null calendar means today. Format code 6 is the only one the calendar uses.
     */
    public static String getCalendarStrBySimpleDateFormat(Calendar calendar, TimeZone timeZone, int formatType) {
        Calendar source = calendar == null ? getCurrentCalendar() : calendar;
        SimpleDateFormat format = new SimpleDateFormat(DAY_PATTERN, Locale.US);
        format.setTimeZone(timeZone == null ? TimeZone.getDefault() : timeZone);
        return format.format(source.getTime());
    }

    /**
     * Midnight of the day a "yyyyMMdd" string names; today when the string can't be read.
     */
    public static Calendar getCalendarByDateStr(String dateStr) {
        Calendar calendar = getCurrentCalendar();
        if (dateStr != null && dateStr.length() >= 8) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(DAY_PATTERN, Locale.US);
                calendar.setTime(format.parse(dateStr.substring(0, 8)));
            } catch (ParseException e) {
                calendar = getCurrentCalendar();
            }
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
