/*
 * Formats millisecond timestamps or Dates as text in the default locale and time zone. A negative
 * timestamp or a null Date falls back to the current time, and an empty pattern falls back to a
 * millisecond-precision pattern.
 */
package com.ctrip.implus.lib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间转换工具
 */
public class TimeUtils {

    /**
     * 根据时间戳获取时间
     *
     * @param timeMillis 时间戳
     * @return 格式化后的时间
     */
    public static String getConnSyncDate(long timeMillis) {
        String formatStr = "yyyy-MM-dd HH:mm:ss";
        return getFormatTime(timeMillis, formatStr);
    }

    /**
     * 根据时间戳获取格式化后的时间，时间戳为负时取当前时间
     *
     * @param timeMillis 时间戳
     * @param formatStr  格式化字串
     * @return 格式化后的时间
     */
    public static String getFormatTime(long timeMillis, String formatStr) {
        // A negative timestamp becomes null, which the Date overload turns into now. For example,
        // -1 prints the current time and 0 prints the epoch.
        Date date = timeMillis < 0L ? null : new Date(timeMillis);
        return getFormatTime(date, formatStr);
    }

    /**
     * 以formatStr格式返回date的时间字符串
     *
     * @param date       时间
     * @param formatStr  格式化字串
     * @return 格式化后的时间
     */
    public static String getFormatTime(Date date, String formatStr) {
        Date formatDate;
        if (date == null) {
            formatDate = new Date(System.currentTimeMillis());
        } else {
            formatDate = date;
        }
        String formatStr2;
        if (StringUtils.isEmpty(formatStr)) {
            formatStr2 = "yyyy-MM-dd HH:mm:ss SSS";
        } else {
            formatStr2 = formatStr;
        }
        // A new SimpleDateFormat is built per call, so no formatter state is shared between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr2, Locale.getDefault());
        return sdf.format(formatDate);
    }
}
