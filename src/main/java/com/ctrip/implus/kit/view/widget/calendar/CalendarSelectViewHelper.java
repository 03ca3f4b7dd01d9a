/*
 * Builds and caches a month-by-month grid of day cells for the calendar views. initData computes a
 * date string for the given calendar and rebuilds the grid through calAllDates only when that
 * string differs from the cached static one. getAllDates then returns the months from a minimum
 * date onward. The instance from getInstance owns the grid, so resetCalendarModel clears marks on
 * the same cell objects every caller holds. The nested CalendarModel is a per-day cell, unrelated
 * to the picker's configuration class of the same name.
 */
package com.ctrip.implus.kit.view.widget.calendar;

import android.graphics.Color;
import android.util.MonthDisplayHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class CalendarSelectViewHelper {

    /**
     * Month bound used when maxMonth is zero or negative.
     */
    private final int mMaxMouthNum = 32;
    /**
     * Static cache key: only a different string from initData triggers a rebuild, so changing
     * monthSpan or maxMonth alone keeps the old grid.
     */
    private static String currentDate = "";
    public static CalendarSelectViewHelper calendarSelectViewHelper;
    private ArrayList<ArrayList<CalendarModel>> arrayList;

    private CalendarSelectViewHelper() {
    }

    public static synchronized CalendarSelectViewHelper getInstance() {
        if (calendarSelectViewHelper == null) {
            calendarSelectViewHelper = new CalendarSelectViewHelper();
        }
        return calendarSelectViewHelper;
    }

    public void initData(Calendar calendar, int monthSpan, int maxMonth) {
        TimeZone tz = null;
        if (calendar != null) {
            tz = calendar.getTimeZone();
        }
        // A null calendar gives a null time zone; both go to DateUtils, whose result becomes the
        // cache key.
        String thisDate = DateUtils.getCalendarStrBySimpleDateFormat(calendar, tz, 6);
        if (!currentDate.equals(thisDate)) {
            currentDate = thisDate;
            arrayList = calAllDates(monthSpan, maxMonth);
        }
    }

    /**
     * Without minDate the cached date string is the lower bound; the outer list is new but its
     * month lists are the shared cells.
     */
    public ArrayList<ArrayList<CalendarModel>> getAllDates(Calendar minDate) {
        Calendar minCalendar;
        if (minDate == null) {
            minCalendar = DateUtils.getCalendarByDateStr(currentDate);
        } else {
            minCalendar = minDate;
        }

        ArrayList<ArrayList<CalendarModel>> showArrayList = new ArrayList<>();
        Calendar temp;
        if (arrayList != null && arrayList.size() > 0) {
            // Cell 8 lies in the second row, which always falls inside the month, so temp dates
            // the first generated month.
            temp = arrayList.get(0).get(8).getCalendar();
        } else {
            temp = null;
        }
        // Months to skip: with the grid starting twelve months back and minCalendar in the current
        // month, the offset is 12 and the sublist starts at the current month.
        int monthOffset = getCalenderMonthDuration(temp, minCalendar);
        // A min date before the grid start gives a negative offset and falls back to the whole
        // list; an offset equal to the size yields an empty list.
        if (monthOffset < 0 || monthOffset > arrayList.size()) {
            monthOffset = 0;
        }
        showArrayList.addAll(arrayList.subList(monthOffset, arrayList.size()));
        return showArrayList;
    }

    /**
     * Counts month boundaries and ignores days: min in November (MONTH 10) and max in February
     * (MONTH 1) of the next year give 1 - 10 + 1 * 12 = 3. Returns 0 when either is null.
     */
    private static int getCalenderMonthDuration(Calendar minDate, Calendar maxDate) {
        int nCount = 0;
        if (minDate != null && maxDate != null) {
            int nYear = maxDate.get(Calendar.YEAR) - minDate.get(Calendar.YEAR);
            nCount = maxDate.get(Calendar.MONTH) - minDate.get(Calendar.MONTH) + nYear * 12;
        }
        return nCount;
    }

    // 清除行程单日期等业务给每个date打的标。
    public void resetCalendarModel() {
        if (arrayList != null) {
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                ArrayList<CalendarModel> tempList = arrayList.get(i);
                int tempSize = tempList.size();
                for (int j = 0; j < tempSize; j++) {
                    CalendarModel calendarModel = tempList.get(j);

                    // Restores the field defaults and clears both flags and extraData; isToday,
                    // isHoliday, dateType, colorlessText and the cell's date keep their built
                    // values.
                    calendarModel.setDateColor(Color.WHITE);
                    calendarModel.setPriceColor(0xFFFF3513);
                    calendarModel.setPrice("");
                    calendarModel.setLabelColor(0xff999999);
                    calendarModel.setLabel("");
                    calendarModel.setDisableFalse();
                    calendarModel.setEnableFalse();
                    calendarModel.extraData = null;
                    calendarModel.setInfoIconType(0);
                }

            }
        }
    }

    /**
     * Returns the live grid, not a copy; null until initData has built one.
     */
    public ArrayList<ArrayList<CalendarModel>> getArrayList() {
        return arrayList;
    }

    private ArrayList<ArrayList<CalendarModel>> calAllDates(int monthSpan, int maxMonth) {
        Calendar todayCalendar = DateUtils.getCalendarByDateStr(currentDate);
        boolean isFindToday = false;//是否找到了今天
        ArrayList<ArrayList<CalendarModel>> allDates = new ArrayList<>();
        // A non-negative monthSpan becomes -12, so the grid always starts in the past; maxMonth at
        // or below zero becomes 32.
        if (monthSpan >= 0) {
            monthSpan = -12;
        }
        if (maxMonth <= 0) {
            maxMonth = mMaxMouthNum;
        }
        // Builds maxMonth - 1 - monthSpan months: with -12 and 32 that is offsets -12 through 30
        // from the cached date, 43 month lists.
        for (int i = monthSpan; i < maxMonth - 1; i++) {
            ArrayList<CalendarModel> dates = new ArrayList<>(42);
            Calendar tempCalendar = DateUtils.getCalendarByDateStr(currentDate);
            tempCalendar.add(Calendar.MONTH, i);
            MonthDisplayHelper helper = new MonthDisplayHelper(tempCalendar.get(Calendar.YEAR), tempCalendar.get(Calendar.MONTH));
            // helper1 and helper2 refer to the previous and next month and fill the leading and
            // trailing cells.
            MonthDisplayHelper helper1 = new MonthDisplayHelper(tempCalendar.get(Calendar.YEAR), tempCalendar.get(Calendar.MONTH));
            helper1.previousMonth();
            MonthDisplayHelper helper2 = new MonthDisplayHelper(tempCalendar.get(Calendar.YEAR), tempCalendar.get(Calendar.MONTH));
            helper2.nextMonth();
            // Only whole weeks are built: the row of the last day plus one, times seven, giving
            // 28, 35 or 42 cells. With offset 3 and 31 days, day 31 sits at index 33 in row 4, so
            // the month gets 35 cells.
            for (int j = 0; j < (helper.getRowOf(helper.getNumberOfDaysInMonth()) + 1) * 7; j++) {
                CalendarModel calendarModel = new CalendarModel();
                int day;
                int month;
                int year;
                if (helper.isWithinCurrentMonth(j / 7, j % 7)) {
                    calendarModel.setWithinCurrentMonth(true);
                    day = helper.getDayAt(j / 7, j % 7);
                    month = helper.getMonth();
                    year = helper.getYear();
                } else {
                    calendarModel.setWithinCurrentMonth(false);
                    // Leading cells take the previous month's last row at the same column, and
                    // trailing cells take the next month's first row. With offset 3, cells 0 to 2
                    // hold the previous month's last three days.
                    if (j < helper.getOffset()) {
                        day = helper1.getDayAt(helper1.getRowOf(helper1.getNumberOfDaysInMonth()), j % 7);
                        month = helper1.getMonth();
                        year = helper1.getYear();
                    } else {
                        day = helper2.getDayAt(0, j % 7);
                        month = helper2.getMonth();
                        year = helper2.getYear();
                    }
                }
                Calendar calendar = DateUtils.getCalendarByDateStr(currentDate);
                // Time fields and milliseconds are zeroed so each cell holds the start of its day.
                calendar.set(year, month, day, 0, 0, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                calendarModel.setCalendar(calendar);
                //判断是否是今天
                if (!isFindToday && helper.isWithinCurrentMonth(j / 7, j % 7)) {
                    if (year == (todayCalendar.get(Calendar.YEAR))
                            && month == todayCalendar.get(Calendar.MONTH)
                            && day == todayCalendar.get(Calendar.DAY_OF_MONTH)) {
                        calendarModel.setToday(true);
                        isFindToday = true; //已经找到了今天
                    }
                }
                if (!helper.isWithinCurrentMonth(j / 7, j % 7)) { //不是本月时候
                    calendarModel.setColorlessText("");
                }
                dates.add(calendarModel);
            }
            allDates.add(dates);
        }
        return allDates;
    }

    /**
     * One day cell: its date plus display state that callers set per day and resetCalendarModel
     * clears.
     */
    public static class CalendarModel {

        public static final int SHOW_CELL_ICON = 1;
        private Calendar calendar;
        private String price = "";
        private String label = "";
        private int dateColor = Color.WHITE;
        private int priceColor = 0xFFFF3513;
        private int labelColor = 0xff999999;
        //外显出一个固定type
        private int dateType = -1;
        /**
         * isDisable and isEnable are independent: each is set by disable() or enable() and cleared
         * by its own setter, so a cell can hold both at once.
         */
        private boolean isDisable = false;
        private boolean isEnable = false;
        private boolean isHoliday = false;
        private boolean isToday = false;

        //标记是否是当前月的日期
        private boolean isWithinCurrentMonth = true;

        private String colorlessText = "";
        /**
         * Untyped slot for caller data; resetCalendarModel sets it back to null.
         */
        public Object extraData;
        //底部显示图片提示
        private int infoIconType;

        public boolean isWithinCurrentMonth() {
            return isWithinCurrentMonth;
        }

        public void setWithinCurrentMonth(boolean isWithinCurrentMonth) {
            this.isWithinCurrentMonth = isWithinCurrentMonth;
        }

        public Calendar getCalendar() {
            return calendar;
        }

        public void setCalendar(Calendar calendar) {
            this.calendar = calendar;
        }

        public String getColorlessText() {
            return colorlessText;
        }

        public void disable() {
            isDisable = true;
        }

        public boolean isDisable() {
            return isDisable;
        }

        public boolean isEnable() {
            return isEnable;
        }

        public void enable() {
            isEnable = true;
        }

        public void setEnableFalse() {
            isEnable = false;
        }

        public void setDisableFalse() {
            isDisable = false;
        }

        public void setColorlessText(String colorlessText) {
            this.colorlessText = colorlessText;
        }

        public boolean isHoliday() {
            return isHoliday;
        }

        public void setHoliday(boolean holiday) {
            isHoliday = holiday;
        }

        public boolean isToday() {
            return isToday;
        }

        public void setToday(boolean today) {
            isToday = today;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setDateColor(int color) {
            this.dateColor = color;
        }

        public int getDateColor() {
            return dateColor;
        }

        public int getPriceColor() {
            return priceColor;
        }

        public int getLabelColor() {
            return labelColor;
        }

        public void setPriceColor(int pricecolor) {
            this.priceColor = pricecolor;
        }

        public void setLabelColor(int labelcolor) {
            this.labelColor = labelcolor;
        }


        public void setDateType(int type) {
            dateType = type;
        }

        public int getDateType() {
            return dateType;
        }

        public int getInfoIconType() {
            return infoIconType;
        }

        public void setInfoIconType(int infoIconType) {
            this.infoIconType = infoIconType;
        }
    }
}
