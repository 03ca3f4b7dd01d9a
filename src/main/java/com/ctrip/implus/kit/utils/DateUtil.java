/*
 * Builds a list of time slots covering one calendar day in the Asia/Shanghai zone. Every helper
 * creates its own Calendar in that zone, so results do not depend on the device's default time
 * zone.
 */
package com.ctrip.implus.kit.utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DateUtil {

    /**
     * Starts at 00:00:00.000 of now's day and adds intervalMinute until the next midnight,
     * excluding it; with 30 this gives 48 slots from 00:00 to 23:30, and with 7 it gives 206
     * ending at 23:55. intervalMinute must be positive, or the loop never reaches tomorrow.
     */
    public static List<Date> getDateByInterval(Date now, int intervalMinute){
        Date today = dayStartDate(now);
        Date tomorrow = nextDay(today);
        List<Date> dateList = new ArrayList<>();
        while (today.compareTo(tomorrow) < 0) {
            dateList.add(today);
            today = addIntervalMinute(today, intervalMinute);
        }
        return dateList;

    }
    private static Date addIntervalMinute(Date now, int minute) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        calendar.setTime(now);
        calendar.add(Calendar.MINUTE, minute);
        return calendar.getTime();
    }
    private static Date nextDay(Date now) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        calendar.setTime(now);
        calendar.add(Calendar.DATE, 1);
        return calendar.getTime();
    }

    /**
     * Clears all four sub-day fields, so the result is midnight exactly and compares cleanly with
     * nextDay's output.
     */
    private static Date dayStartDate(Date date) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }
}
