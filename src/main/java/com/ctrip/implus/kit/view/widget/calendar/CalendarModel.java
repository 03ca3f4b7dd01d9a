/*
 * Carries the settings for one calendar picker screen. All values live in the nested builder,
 * which callers fill with chained setters before create() supplies a default theme and wraps it.
 * Every getter on the model reads the builder live, so later builder changes or a setBuilder call
 * show through. Both classes are Serializable so the model can travel in a Bundle, but the
 * listener field is transient and is not written during serialization.
 */
package com.ctrip.implus.kit.view.widget.calendar;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class CalendarModel implements Serializable {
    public final static String TAG = "CalendarModel";
    private static final long serialVersionUID = 1058939016253735152L;
    /**
     * The only two values setTitleBarColor accepts; WHITE_TITLE_BAR is the builder's default.
     */
    public static final int BLUE_TITLE_BAR = 0;
    public static final int WHITE_TITLE_BAR = 1;
    /**
     * Shared, not copied: models made by repeated create() calls on one builder all point at the
     * same object.
     */
    private CalendarSelectExchangeModelBuilder builder;

    /**
     * Private, so models come from the builder's create(); the null check protects the invariant
     * every getter relies on.
     */
    private CalendarModel(CalendarSelectExchangeModelBuilder citySelectExchangeModelBuilder) {
        builder = citySelectExchangeModelBuilder;
        if (builder == null) {
            throw new RuntimeException("CitySelectExchangeModelBuilder can't be null");
        }
    }

    public int getViewWidth() {
        return builder.viewWidth;
    }

    public int getnTotalMonth() {
        return builder.nTotalMonth;
    }

    public String getTag() {
        return builder.tag;
    }

    public Calendar getCurrentDate() {
        return builder.mCurrentDate;
    }

    public boolean getIsInland() {
        return builder.mIsInland;
    }

    public boolean getShowVacationIcon() {
        return builder.mShowVacationIcon;
    }

    public boolean getShowHolidayBar() {
        return builder.mShowHolidayBar;
    }

    public boolean getShowToday() {
        return builder.mIsShowToday;
    }

    public boolean getIsShowFourLines() {
        return builder.isFourLines();
    }

    public boolean getIsDefaultDisable() {
        return builder.isDefaultDisable();
    }

    public Class<?> getCalendarFragment() {
        return builder.mCalendarFragment;
    }

    /**
     * Null once the model has been serialized and read back, because the builder field is
     * transient.
     */
    public OnCalendarSelectCallBackListener getSingleCallBackListener() {
        return builder.mSingleCallBackListener;
    }

    public int getCityID() {
        return builder.nCityID;
    }

    public Calendar getmSelectedDate() {
        return builder.mSelectedDate;
    }

    /**
     * Not null for a model made by create(), which installs a default CalendarTheme when none was
     * set.
     */
    CalendarTheme getCalendarTheme() {
        return builder.mCalendarTheme;
    }

    int getTitleBarColor() {
        return builder.mTitleBarColor;
    }

    public Calendar getmReturnSelectedDate() {
        return builder.mReturnSelectedDate;
    }

    public Calendar getmMinDate() {
        return builder.mMinDate;
    }

    public Calendar getmMaxDate() {
        return builder.mMaxDate;
    }

    public String getmDepartText() {
        return builder.mDepartText;
    }

    public int getCalendarType() {
        return builder.calendarType;
    }

    public String getmTitleText() {
        return builder.mTitleText;
    }

    public String getSubTitleText() {
        return builder.mSubTitleText;
    }

    public CalendarSelectExchangeModelBuilder getBuilder() {
        return builder;
    }

    public void setBuilder(CalendarSelectExchangeModelBuilder builder) {
        this.builder = builder;
    }

    public String getId() {
        return builder.getId();
    }

    /**
     * CalendarManager puts this into the Bundle as the open-type flag; defaults to false.
     */
    public boolean getIsOpenCalendarView() {
        return builder.getIsOpenViewCalendar();
    }

    /**
     * Tri-state: stays null until setGMT08 is called, so callers must check for null before
     * unboxing.
     */
    public Boolean isGMT08() {
        return builder.isGMT08();
    }

    public boolean isUnScrollToDayAfterReload() {
        return builder.isUnScrollToDayAfterReload;
    }

    public List<String> getSelectedDate() {
        return builder.selectedDate;
    }

    /**
     * Holds every setting as a public field with a default; setters return this for chaining, and
     * fields with no setter, such as dateColors, maxNumber or mIsDefaultDisable, are written
     * directly.
     */
    public static class CalendarSelectExchangeModelBuilder implements Serializable {
        private static final long serialVersionUID = 8590347222786379688L;
        public String id;
        public Map<String, String> dateColors;
        public int maxNumber = 0;
        public String mTitleText = "";
        public String mSubTitleText = "";
        public boolean mIsInland = true;
        public boolean mShowVacationIcon = true;
        public boolean mShowHolidayBar = false;
        public boolean mIsShowToday = true;
        public Class<?> mCalendarFragment = null;
        /**
         * Transient, so it is dropped when the builder is serialized, even though the listener
         * type itself extends Serializable.
         */
        public transient OnCalendarSelectCallBackListener mSingleCallBackListener;
        public boolean mIsOpenCalenderView = false;
        public boolean mIsDefaultDisable = false;
        private Boolean isGMT08 = null;
        public int calendarType = 0;
        public int viewWidth = -1;
        public int nTotalMonth = 12;
        public String tag = "";
        public CalendarTheme mCalendarTheme;
        public Calendar mSelectedDate = null;
        /**
         * Date strings, kept apart from the Calendar-valued mSelectedDate; each setSelectedDate
         * overload fills only one of the two.
         */
        private List<String> selectedDate;
        public Calendar mReturnSelectedDate = null;
        public Calendar mMinDate = null;
        public Calendar mCurrentDate = null;
        public Calendar mMaxDate = null;
        public String mDepartText = "";
        public boolean mIsFourLines;
        public int nCityID = 0;
        /**
         * Holds only BLUE_TITLE_BAR or WHITE_TITLE_BAR, enforced by setTitleBarColor.
         */
        private int mTitleBarColor = WHITE_TITLE_BAR;
        private boolean isUnScrollToDayAfterReload;

        public CalendarSelectExchangeModelBuilder() {
        }

        /**
         * Same as the no-argument constructor but presets calendarType.
         */
        public CalendarSelectExchangeModelBuilder(int type) {
            calendarType = type;
        }

        public void setGMT08(Boolean GMT08) {
            this.isGMT08 = GMT08;
        }

        public Boolean isGMT08() {
            return this.isGMT08;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getMaxNumber() {
            return maxNumber;
        }

        public Map<String, String> getDateColors() {
            return dateColors;
        }

        public CalendarSelectExchangeModelBuilder setViewWidth(int viewWidth) {
            this.viewWidth = viewWidth;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setnTotalMonth(int nTotalMonth) {
            this.nTotalMonth = nTotalMonth;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * The argument type picks the field: a Calendar goes to mSelectedDate, a List<String> to
         * selectedDate; a bare null argument does not compile without a cast to choose between
         * them.
         */
        public CalendarSelectExchangeModelBuilder setSelectedDate(Calendar mSelectedDate) {
            this.mSelectedDate = mSelectedDate;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setSelectedDate(List<String> selectedDate) {
            this.selectedDate = selectedDate;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setmMinDate(Calendar mMinDate) {
            this.mMinDate = mMinDate;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setmCurrentDate(Calendar mCurrentDate) {
            this.mCurrentDate = mCurrentDate;
            return this;
        }


        public CalendarSelectExchangeModelBuilder setmMaxDate(Calendar mMaxDate) {
            this.mMaxDate = mMaxDate;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setCalendarType(int type) {
            this.calendarType = type;
            return this;
        }

        /**
         * Rejects anything but the two constants: setTitleBarColor(2) throws IllegalStateException
         * before any field changes.
         */
        public CalendarSelectExchangeModelBuilder setTitleBarColor(int color) {
            if (color == BLUE_TITLE_BAR || color == WHITE_TITLE_BAR) {
                this.mTitleBarColor = color;
            } else {
                throw new IllegalStateException("not support title bar color: " + color);
            }
            return this;
        }

        public CalendarSelectExchangeModelBuilder setIsInland(boolean isInland) {
            mIsInland = isInland;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setShowVacationIcon(boolean showVacationIcon) {
            mShowVacationIcon = showVacationIcon;
            return this;
        }

        /**
         * Ignores its argument and returns the builder, so mShowHolidayBar stays false unless the
         * public field is written directly.
         */
        @Deprecated
        public CalendarSelectExchangeModelBuilder setShowHolidayBar(boolean showHolidayBar) {
            return this;
        }

        public CalendarSelectExchangeModelBuilder setShowToday(boolean showToday) {
            mIsShowToday = showToday;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setCalendarFragment(Class<?> calendarFragment) {
            mCalendarFragment = calendarFragment;
            return this;
        }

        public CalendarSelectExchangeModelBuilder setSingleCallBackListener(OnCalendarSelectCallBackListener singleCallBackListener) {
            this.mSingleCallBackListener = singleCallBackListener;
            return this;
        }

        /**
         * Feeds the open-type flag that makes the activity use a transparent status bar and a
         * closing animation.
         */
        public CalendarSelectExchangeModelBuilder setIsOpenViewCalendar(boolean isOpenViewCalendar) {
            this.mIsOpenCalenderView = isOpenViewCalendar;
            return this;
        }

        public boolean getIsOpenViewCalendar() {
            return this.mIsOpenCalenderView;
        }

        public boolean isFourLines() {
            return mIsFourLines;
        }

        public boolean isDefaultDisable() {
            return mIsDefaultDisable;
        }

        public CalendarSelectExchangeModelBuilder setIsFourLines(boolean isFourLines) {
            this.mIsFourLines = isFourLines;
            return this;
        }

        /**
         * Adds a default theme only when none was set, then wraps this same builder without
         * copying it, so later setter calls still affect models already created.
         */
        public CalendarModel create() {
            if (mCalendarTheme == null) {
                mCalendarTheme = new CalendarTheme();
            }
            return new CalendarModel(this);
        }

    }

    /**
     * Extends Serializable so an implementation can be stored with putSerializable and read back
     * by CalendarSelectActivity under KEY_CALLBACK; it receives the chosen dates sorted by time.
     */
    public interface OnCalendarSelectCallBackListener extends Serializable {
        void onCalendarCallBack(List<Calendar> calendarList);
    }

}
