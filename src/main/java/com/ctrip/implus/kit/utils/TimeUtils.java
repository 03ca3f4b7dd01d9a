/*
 * Formats message timestamps into relative labels for the conversation list and the chat view.
 * Both main formatters compute today's midnight, yesterday's midnight and the moment seven days
 * back, then pick the first bucket the timestamp falls in: today, yesterday, the past week
 * (weekday name), the current year, or older. Localized words come from SharkI18NManager string
 * keys, while clock and date patterns go through the lib TimeUtils.getFormatTime. Day and year
 * boundaries come from round-tripping a Date through a SimpleDateFormat pattern, so they follow
 * the device's default time zone.
 */
package com.ctrip.implus.kit.utils;

import android.content.Context;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
    /**
     * Returns "HH:mm" for today, the localized "yesterday" word, a weekday name within seven days,
     * "MM-dd" within the current year, and "yyyy-MM-dd" otherwise. For example, if it is now
     * Wednesday 10:00, a Monday 09:00 timestamp falls before yesterday's midnight but after last
     * Wednesday 10:00, so it shows Monday's name.
     */
    public static String getConversationTimeStr(Context context, long timestamp) {
        String timeStr = "";
        // getTimeInMillis returns epoch milliseconds whatever the calendar's zone, so today is
        // simply the current instant.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        long localTime = c.getTimeInMillis();
        Date today = new Date(localTime);
        Date sevenDayAgo;
        long todayStartTime;
        long yesterdayStartTime;
        Date timeDate = new Date(timestamp);
        todayStartTime = getDateStartTimeMillis(today);
        yesterdayStartTime = getDateStartTimeMillis(getDateBefore(today, 1));
        if (timestamp >= todayStartTime) {
            timeStr = com.ctrip.implus.lib.utils.TimeUtils.getFormatTime(timeDate, "HH:mm");
        } else if (timestamp >= yesterdayStartTime) {
            timeStr = SharkI18NManager.getInstance().getI18NString(context, R.string.key_implus_yesterday);
        } else {
            sevenDayAgo = getDateBefore(today, 7);
            // sevenDayAgo keeps the current time of day and the comparison is strict, so a
            // timestamp exactly seven days ago to the millisecond falls through to date
            // formatting.
            if (timestamp > ((Date) sevenDayAgo).getTime()) {
                timeStr = getDayOfWeek(context, timeDate);
            } else {
                long yearStartTime = getYearStartTimeMillis(today);
                // yearStartTime is 00:00 on the first day of the current year, as produced by
                // getYearStartTimeMillis.
                if (timestamp > yearStartTime) {
                    timeStr = com.ctrip.implus.lib.utils.TimeUtils.getFormatTime(timeDate, "MM-dd");
                } else {
                    timeStr = com.ctrip.implus.lib.utils.TimeUtils.getFormatTime(timeDate, "yyyy-MM-dd");
                }
            }
        }
        return timeStr;
    }

    /**
     * Uses the same buckets as getConversationTimeStr, but always appends the HH:mm clock time,
     * joined with no separator; for example, the yesterday word is followed directly by "14:05".
     * Dates before this year use a localized date pattern taken from key_implus_year_month_day.
     */
    public static String getChatTimeStr(Context context, long timestamp) {
        String timeStr = "";
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        long localTime = c.getTimeInMillis();
        Date today = new Date(localTime);
        Date sevenDayAgo;
        long todayStartTime;
        long yesterdayStartTime;
        Date timeDate = new Date(timestamp);
        todayStartTime = getDateStartTimeMillis(today);
        yesterdayStartTime = getDateStartTimeMillis(getDateBefore(today, 1));

        String timeTemp = com.ctrip.implus.lib.utils.TimeUtils.getFormatTime(timeDate, "HH:mm");

        if (timestamp >= todayStartTime) {
            timeStr = SharkI18NManager.getInstance().getI18NString(context, R.string.key_implus_today) + timeTemp;
        } else if (timestamp >= yesterdayStartTime) {
            timeStr = SharkI18NManager.getInstance().getI18NString(context, R.string.key_implus_yesterday) + timeTemp;
        } else {
            sevenDayAgo = getDateBefore(today, 7);
            if (timestamp > ((Date) sevenDayAgo).getTime()) {
                timeStr = getDayOfWeek(context, timeDate) + timeTemp;
            } else {
                long yearStartTime = getYearStartTimeMillis(today);
                if (timestamp > yearStartTime) {
                    // The already-formatted clock time is embedded in the pattern string itself
                    // rather than appended after formatting.
                    timeStr = com.ctrip.implus.lib.utils.TimeUtils.getFormatTime(timeDate, "MM-dd " + timeTemp);
                } else {
                    // The localized string is passed as a format pattern, so its translation must
                    // be a valid date pattern.
                    timeStr = com.ctrip.implus.lib.utils.TimeUtils.getFormatTime(timeDate, SharkI18NManager.getInstance().getI18NString(context, R.string.key_implus_year_month_day) + " " + timeTemp);
                }
            }
        }
        return timeStr;
    }

    /**
     * 获取指定日期是星期几<br>
     */
    public static String getDayOfWeek(Context context, Date date) {
        String timeStr = "";
        // The weekday is computed with the default zone and locale calendar.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int i = cal.get(Calendar.DAY_OF_WEEK);
        switch (i) {
            case Calendar.SUNDAY:
                timeStr = SharkI18NManager.getInstance().getI18NString(context, R.string.key_implus_sunday);
                break;
            case Calendar.MONDAY:
                timeStr = SharkI18NManager.getInstance().getI18NString(context, R.string.key_implus_monday);
                break;
            case Calendar.TUESDAY:
                timeStr = SharkI18NManager.getInstance().getI18NString(context, R.string.key_implus_tuesday);
                break;
            case Calendar.WEDNESDAY:
                timeStr = SharkI18NManager.getInstance().getI18NString(context, R.string.key_implus_wednesday);
                break;
            case Calendar.THURSDAY:
                timeStr = SharkI18NManager.getInstance().getI18NString(context, R.string.key_implus_thursday);
                break;
            case Calendar.FRIDAY:
                timeStr = SharkI18NManager.getInstance().getI18NString(context, R.string.key_implus_friday);
                break;
            case Calendar.SATURDAY:
                timeStr = SharkI18NManager.getInstance().getI18NString(context, R.string.key_implus_saturday);
                break;
            default:
                //1为星期天
                timeStr = SharkI18NManager.getInstance().getI18NString(context, R.string.key_implus_sunday);
                break;

        }
        return timeStr;
    }

    /**
     * Subtracts days through a lenient Calendar, which rolls across month and year boundaries. For
     * example, the 3rd minus 7 sets DATE to -4, which after a 28-day month lands on the 24th. The
     * time of day is kept.
     */
    public static Date getDateBefore(Date d, int day) {
        Calendar now = Calendar.getInstance();
        now.setTime(d);
        now.set(Calendar.DATE, now.get(Calendar.DATE) - day);
        return now.getTime();
    }

    /**
     * The mirror of getDateBefore, adding days with the same rollover behaviour.
     */
    public static Date getDateAfter(Date d, int day) {
        Calendar now = Calendar.getInstance();
        now.setTime(d);
        now.set(Calendar.DATE, now.get(Calendar.DATE) + day);
        return now.getTime();
    }

    /**
     * 当天开始的时间戳<br>
     */
    public static long getDateStartTimeMillis(Date d) {
        // A null date falls back to the current instant rather than a midnight.
        if (d == null) {
            return System.currentTimeMillis();
        }
        // Formatting to a date-only string and parsing it back drops the time of day, so 15:30 on
        // some day becomes 00:00 of that day in the default zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String ss = sdf.format(d);
        try {
            Date da = new SimpleDateFormat("yyyy-MM-dd").parse(ss);
            return da.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when parsing fails, returning the current instant.
        return System.currentTimeMillis();
    }

    /**
     * 当年开始的时间戳<br>
     */
    public static long getYearStartTimeMillis(Date date) {
        // Uses the same round trip with "yyyy", giving 00:00 on the first day of that year.
        if (date == null) {
            return System.currentTimeMillis();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.getDefault());
        String ss = sdf.format(date);
        try {
            Date da = new SimpleDateFormat("yyyy").parse(ss);
            return da.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return System.currentTimeMillis();
    }


    /**
     * A value of 0 means no time and yields an empty string. Any value at or after today's
     * midnight, including future ones, shows as "HH:mm"; anything earlier shows the full
     * "yyyy-MM-dd HH:mm".
     */
    public static String buildSimpleTimeStringForChat(Context context, long value) {

        if (value == 0) {
            return "";
        }

        String timeStr = "";
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        long localTime = c.getTimeInMillis();
        Date today = new Date(localTime);
        long todayStartTime;
        Date timeDate = new Date(value);
        todayStartTime = getDateStartTimeMillis(today);
        if (value >= todayStartTime) {
            timeStr = com.ctrip.implus.lib.utils.TimeUtils.getFormatTime(timeDate, "HH:mm");
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            timeStr = sdf.format(new Date(value));
        }
        return timeStr;
    }
}
