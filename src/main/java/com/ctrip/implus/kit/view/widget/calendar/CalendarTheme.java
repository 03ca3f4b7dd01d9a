/*
 * Fixed colors for the calendar: disabled text, chosen-date text and a primary color, each parsed
 * once from a hex string. It is Serializable because the CalendarModel builder holds one.
 */
package com.ctrip.implus.kit.view.widget.calendar;

import android.graphics.Color;

import java.io.Serializable;

public class CalendarTheme implements Serializable {
    /**
     * 所有不可选的颜色
     */
    private final int mDisableTextColor = Color.parseColor("#CCCCCC");
    /**
     * 选中日历的字体颜色
     */
    private final int mChooseTextColor = Color.parseColor("#FFFFFF");
    private final int mPrimaryColor = Color.parseColor("#0086F6");

    protected int getDisableTextColor() {
        return mDisableTextColor;
    }

    protected int getChooseTextColor() {
        return mChooseTextColor;
    }

    protected int getPrimaryColor() {
        return mPrimaryColor;
    }
}
