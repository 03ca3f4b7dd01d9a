/*
 * Draws one week row of the calendar when only single days can be picked. The base class draws
 * first, then each of up to seven in-month days is drawn through drawSingleDay. A selected day
 * that is not disabled gets a rounded background and status 1, and every other day gets status 0.
 * getPaintDateColor switches selected days to the theme's choose colour. initValue redraws the
 * row, but setSelectedDate does not, so callers must redraw after it.
 */
package com.ctrip.implus.kit.view.widget.calendar;

import android.content.Context;
import android.graphics.Canvas;

import java.util.Calendar;
import java.util.List;

public class WeekViewForSingle extends WeekViewBase {

    /**
     * Holds the caller's own list, not a copy, so later changes to that list show up on the next
     * draw.
     */
    protected List<Calendar> mSelectedDate;
    protected Calendar mMinDate;//当前可选的最小日期
    protected Calendar mMaxDate;//当前可选的最大日期

    protected WeekViewForSingle(Context context, CalendarTheme calendarTheme, boolean isShowFourLines, boolean isDefaultDisable, CalendarModel model) {
        super(context, calendarTheme, isShowFourLines, isDefaultDisable, model);
    }

    @Override
    protected void drawDays(Canvas canvas) {
        super.drawDays(canvas);
        float dayNumHeight = mDayNumPaint.getTextSize();
        float dayTextHeight = mDayTextPaint.getTextSize();

        int y = 0;
        int yText = 0;
        if (mIsShowFourLines) {
            // Centres the number vertically, then lifts it by 2dp plus the label text size rounded
            // up to leave room for the label line. For example, with mHeight 120 and text size 40,
            // the first term is (120 + 40) / 2 = 80, before those offsets are taken off.
            y = (int) ((mHeight + dayNumHeight) / 2) - CalendarUtils.getPixelFromDip(2.0f) - (int) Math.ceil(mLabelPaint.getTextSize());
            yText = (int) ((mHeight + dayTextHeight) / 2) - CalendarUtils.getPixelFromDip(2.0f) - (int) Math.ceil(mLabelPaint.getTextSize());
        } else {
            // Without the label line there is a fixed 10 px lift, in raw pixels and not scaled by
            // density.
            y = (int) ((mHeight + dayNumHeight) / 2) - 10 - 0;
            yText = (int) ((mHeight + dayTextHeight) / 2) - 10 - 0;
        }

        // The row holds seven columns, so at most the first seven models are drawn even if
        // mDayNumbers is longer.
        int startPaddingDays = 7;

        int dayWidthTimes2 = 7 * 2;

        for (int i = 0; i < startPaddingDays && i < mDayNumbers.size(); i++) {
            if (mDayNumbers.get(i) != null) {
                // Places the centre of column i at (2i+1)/14 of the width. The multiply comes
                // before the divide, so integer division loses less. For example, with width 700
                // and i = 2: 5 * 700 / 14 = 250.
                int x = (2 * i + 1) * mWidth / dayWidthTimes2;
                CalendarSelectViewHelper.CalendarModel calendarModel = mDayNumbers.get(i);
                // Days outside the current month are not drawn here at all.
                if (calendarModel.isWithinCurrentMonth()) {
                    // 是否设置了不可点击
                    boolean isDisable = calendarModel.isDisable();
                    // In default-disable mode only days marked enable are usable, and the model's
                    // own disable flag is ignored.
                    if(mIsDefaultDisable){
                        isDisable = calendarModel.isEnable() ? false : true;
                    }
                    if (isDisable) {
                        drawSingleDay(calendarModel, i, canvas, x, yText, y, 0);
                    } else if (mSelectedDate != null && mSelectedDate.size() > 0) {
                        boolean isSelected = false;
                        for (Calendar selectedDate : mSelectedDate) {
                            // Matches on year plus day of year, so the time of day of the selected
                            // Calendar does not matter for the background.
                            if (selectedDate.get(Calendar.YEAR) == calendarModel.getCalendar().get(Calendar.YEAR) &&
                                    selectedDate.get(Calendar.DAY_OF_YEAR) == calendarModel.getCalendar().get(Calendar.DAY_OF_YEAR)) {
                                isSelected = true;
                                break;
                            }
                        }
                        if (isSelected) {
                            // The background covers the whole column cell (itemWidth wide, full
                            // height), while the text is placed at the column centre x.
                            mDayBgRectF.left =  i * itemWidth;
                            mDayBgRectF.right = i * itemWidth + itemWidth;
                            mDayBgRectF.bottom = mHeight;
                            mDayBgRectF.top = 0;
                            canvas.drawRoundRect(mDayBgRectF, mDp2, mDp2, mBgPaint);
                            drawSingleDay(calendarModel, i, canvas, x, yText, y, 1);
                        } else {
                            drawSingleDay(calendarModel, i, canvas, x, yText, y, 0);
                        }

                    } else {
                        drawSingleDay(calendarModel, i, canvas, x, yText, y, 0);
                    }
                }

            }
        }
    }

    /**
     * contains() relies on Calendar.equals, which also compares the time, so a selected date with
     * another time of day does not match here. Status STATUS_DISABLE (2) always keeps the base
     * colour.
     */
    @Override
    protected int getPaintDateColor(CalendarSelectViewHelper.CalendarModel calendarModel, int dayIndex, int status) {
        //选中时需要换成选中样式
        if (mSelectedDate != null && mSelectedDate.contains(calendarModel.getCalendar()) && status != STATUS_DISABLE) {
            return mCalendarTheme.getChooseTextColor();
        }
        return super.getPaintDateColor(calendarModel, dayIndex, status);
    }

    /**
     * 设置可选的开始和结束时间并刷新
     */
    protected void initValue(Calendar minDate, Calendar maxDate, String suggestText) {
        // Both bounds are stored as given, and suggestText is not stored.
        mMinDate = minDate;
        mMaxDate = maxDate;

        invalidate();
    }

    /**
     * 设置当前选中的日期
     * @param selectedDate
     */
    protected void setSelectedDate(List<Calendar> selectedDate) {
        // Does not call invalidate, so the new selection appears only after the caller triggers a
        // redraw.
        this.mSelectedDate = selectedDate;
    }
}
