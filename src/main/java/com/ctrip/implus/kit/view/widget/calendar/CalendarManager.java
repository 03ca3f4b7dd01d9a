/*
 * Starts the calendar picker activity from a fragment and reads its result back. goCalendar packs
 * a CalendarModel and its open-type flag into Intent extras and starts CalendarSelectActivity for
 * a result; the caller later passes the returned Intent to obtainPathResult.
 */
package com.ctrip.implus.kit.view.widget.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.List;

public class CalendarManager {

    /**
     * Returns quietly on a null fragment or model. Starting from the fragment sends the result to
     * the fragment's onActivityResult with requestCode.
     */
    public static void goCalendar(Fragment fragment, CalendarModel CalendarExchangeModel, int requestCode) {
        if (fragment == null || CalendarExchangeModel == null) {
            return;
        }
        Bundle mBundle = new Bundle();
        mBundle.putSerializable(CalendarSelectActivity.KEY_CALENDAR_MODEL, CalendarExchangeModel);
        mBundle.putBoolean(CalendarSelectActivity.KEY_CALENDAR_OPEN_TYPE, CalendarExchangeModel.getIsOpenCalendarView());
        mBundle.putBoolean(CalendarSelectActivity.KEY_CALENDAR_JUMPFIRST, false);
        Intent mIntent = new Intent(ContextHolder.getContext(), CalendarSelectActivity.class);
        mIntent.putExtras(mBundle);
        fragment.startActivityForResult(mIntent, requestCode);
        //加入动画
        if (fragment.getActivity() != null) {
                fragment.getActivity().overridePendingTransition(R.anim.implus_push_up_in, R.anim.implus_push_down_out);
        }
    }

    /*
     * @desc 获取Calendar单选回传
     */
    public static List<String> obtainPathResult(Intent data) {
        // data must be non-null; yields the sorted yyyy-MM-dd strings, or null when the extra is
        // absent.
        return data.getStringArrayListExtra(CalendarSelectActivity.KEY_SELECTED_DATE);
    }
}
