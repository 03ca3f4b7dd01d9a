/*
 * Single-date calendar screen that builds a WeekViewForSingle for each row and supplies it with
 * the selection range and text. prepareData reads the selected, minimum and maximum dates from the
 * supplied CalendarModel, or else from the serialized argument, and rebuilds each one as a fresh
 * calendar set to midnight. initView then scrolls the list to today's date.
 */
package com.ctrip.implus.kit.view.widget.calendar;

import java.util.Calendar;

public class CalendarViewForSingle extends CalendarViewBase {
    protected Calendar mSelectedDate = null;
    protected String mTitleStr;
    protected String mSubTitleStr;
    private String mText = "";


    @Override
    protected void initView() {
        // Opens the list on the current day rather than on the selected date.
        scrollToDayInternal(DateUtils.getCurrentCalendar());
    }

    @Override
    protected WeekViewBase getCtripWeekView() {
        // Without an attached activity, no row view can be created, so null is returned to the
        // base class.
        if (getActivity() == null) {
            return null;
        }
        return new WeekViewForSingle(getActivity(), mCalendarTheme, mIsShowFourLines, mIsDefaultDisable, mCalendarModel);
    }

    @Override
    protected void setValue(WeekViewBase weekView) {
        // When no date is selected, a 1970-01-01 placeholder is stored so that mSelectedDate is
        // non-null from here on.
        if (mSelectedDate == null) {
            mSelectedDate = DateUtils.getCurrentCalendar();
            mSelectedDate.set(1970, 0, 1);
        }
        ((WeekViewForSingle) weekView).initValue(mMinDate, mMaxDate, mText);
    }

    @Override
    protected void prepareData() {
        super.prepareData();
        Calendar selectedDate = null, startDate = null, endDate = null;
        if (getArguments() != null) {
            CalendarModel calendarExchangeModel = null;
            // An already-set mCalendarModel takes precedence over the serialized argument stored
            // under "key_CtripCalendarModel".
            if (mCalendarModel != null) {
                calendarExchangeModel = mCalendarModel;
            } else {
                calendarExchangeModel = (CalendarModel) getArguments().getSerializable("key_CtripCalendarModel");
            }
            if (calendarExchangeModel != null) {
                nTotalMonth = calendarExchangeModel.getnTotalMonth();
                selectedDate = calendarExchangeModel.getmSelectedDate();
                startDate = calendarExchangeModel.getmMinDate();
                endDate = calendarExchangeModel.getmMaxDate();
                mText = calendarExchangeModel.getmDepartText();
                mTitleStr = calendarExchangeModel.getmTitleText();
                mSubTitleStr = calendarExchangeModel.getSubTitleText();
            }
        }
        // Only year, month and day are copied, with hours, minutes, seconds and milliseconds
        // zeroed, so later date comparisons are not affected by the time of day in the source
        // calendar.
        if (null != selectedDate) {
            mSelectedDate = DateUtils.getCurrentCalendar();
            mSelectedDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            mSelectedDate.set(Calendar.MILLISECOND, 0);
        }

        // The minimum and maximum dates are normalized to midnight in the same way; a null source
        // leaves whatever the base class prepared.
        if (null != startDate) {
            mMinDate = DateUtils.getCurrentCalendar();
            mMinDate.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            mMinDate.set(Calendar.MILLISECOND, 0);
        }

        if (null != endDate) {
            mMaxDate = DateUtils.getCurrentCalendar();
            mMaxDate.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            mMaxDate.set(Calendar.MILLISECOND, 0);
        }
    }

}
