/*
 * Holds one weekday of a working schedule: the day's localized name and up to two work spans, each
 * stored as start and end text. Rows are ordered Monday to Sunday by the position of that name in
 * WEEK_NAME.
 */
package com.ctrip.implus.kit.model;

import android.support.annotation.NonNull;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.Arrays;
import java.util.List;

public class WorkTimeModel implements Comparable<WorkTimeModel> {
    /**
     * Localized weekday names, Monday at index 0 through Sunday at 6, resolved once when the class
     * loads. The converter maps days to and from these indexes, so the names must be distinct.
     * Arrays.asList gives a fixed-size list.
     */
    public final static List<String> WEEK_NAME = Arrays.asList(SharkI18NManager.getInstance().getI18NString(ContextHolder.getContext(), R.string.key_implus_week_monday),
            SharkI18NManager.getInstance().getI18NString(ContextHolder.getContext(), R.string.key_implus_week_tuesday),
            SharkI18NManager.getInstance().getI18NString(ContextHolder.getContext(), R.string.key_implus_week_wednesday),
            SharkI18NManager.getInstance().getI18NString(ContextHolder.getContext(), R.string.key_implus_week_thursday),
            SharkI18NManager.getInstance().getI18NString(ContextHolder.getContext(), R.string.key_implus_week_friday),
            SharkI18NManager.getInstance().getI18NString(ContextHolder.getContext(), R.string.key_implus_week_saturday),
            SharkI18NManager.getInstance().getI18NString(ContextHolder.getContext(), R.string.key_implus_week_sunday));

    /**
     * Holds one WEEK_NAME entry. A value not in that list gives index -1 in lookups and
     * comparisons.
     */
    private String week;

    /**
     * Span A is the first span. Span B is an optional second span and may stay null.
     */
    private String workTimeA;
    private String offWorkTimeA;

    private String workTimeB;
    private String offWorkTimeB;

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getWorkTimeA() {
        return workTimeA;
    }

    public void setWorkTimeA(String workTimeA) {
        this.workTimeA = workTimeA;
    }

    public String getOffWorkTimeA() {
        return offWorkTimeA;
    }

    public void setOffWorkTimeA(String offWorkTimeA) {
        this.offWorkTimeA = offWorkTimeA;
    }

    public String getWorkTimeB() {
        return workTimeB;
    }

    public void setWorkTimeB(String workTimeB) {
        this.workTimeB = workTimeB;
    }

    public String getOffWorkTimeB() {
        return offWorkTimeB;
    }

    public void setOffWorkTimeB(String offWorkTimeB) {
        this.offWorkTimeB = offWorkTimeB;
    }

    @Override
    public int compareTo(@NonNull WorkTimeModel o) {
        // Integer.compare(0, other - this) has the sign of this - other, so earlier weekdays sort
        // first. For example, Tuesday (1) against Friday (4) compares 0 with 3 and gives -1.
        return Integer.compare(0, WEEK_NAME.indexOf(o.getWeek()) - WEEK_NAME.indexOf(this.week));
    }
}
