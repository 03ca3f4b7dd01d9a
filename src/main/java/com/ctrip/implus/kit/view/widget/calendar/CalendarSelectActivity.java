/*
 * Hosts the calendar picker. onCreate reads the CalendarModel and open-type flag from the
 * launching Intent, builds the configured CalendarViewBase fragment and adds it over the whole
 * content area. When the fragment reports a selection through onCalendarSingleSelected, the dates
 * are sorted. They then go either to a listener taken from the extras or back to the caller as
 * yyyy-MM-dd strings in the result Intent. finish() then plays the closing animation.
 */
package com.ctrip.implus.kit.view.widget.calendar;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.ctrip.implus.kit.R;

import ctrip.android.imlib.sdk.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class CalendarSelectActivity extends FragmentActivity implements CalendarViewBase.OnCalendarSingleSelectListener {
    private CalendarViewBase baseFragment;
    public static final String KEY_SELECTED_DATE = "key_selected_date";
    public static final String KEY_CALENDAR_MODEL = "key_CtripCalendarModel";
    public final static String KEY_CALLBACK = "key_callback_calendar";
    private CalendarModel.OnCalendarSelectCallBackListener mSingleCallBackListener;
    public static final String KEY_CALENDAR_OPEN_TYPE = "key_calendar_open_type";
    public static final String KEY_CALENDAR_JUMPFIRST = "key_calendar_jumpfirst";
    /**
     * Copied from the extras in onCreate; controls the transparent status bar and the closing
     * transition.
     */
    boolean isOpenViewCalendar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is added, so this call precedes
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        selectedDays = new ArrayList<String>();
        Intent intent = getIntent();
        Bundle bundle = null;
        if (intent != null) {
            bundle = intent.getExtras();
        }
        if (bundle != null && bundle.get(KEY_CALENDAR_MODEL) != null) {
            CalendarModel CalendarExchangeModel = (CalendarModel) bundle.get(KEY_CALENDAR_MODEL);
            isOpenViewCalendar = bundle.getBoolean(KEY_CALENDAR_OPEN_TYPE, false);

            if (CalendarExchangeModel != null) {
                initFragment(CalendarExchangeModel, bundle);
            }
            // Null when the extras carry no KEY_CALLBACK entry; results then go back through the
            // result Intent.
            mSingleCallBackListener = (CalendarModel.OnCalendarSelectCallBackListener) bundle.getSerializable(KEY_CALLBACK);
        }
        // Stays null if the model was missing or the fragment class could not be instantiated,
        // leaving the screen without a calendar.
        if (baseFragment != null) {
            addFragment(baseFragment);
        }
        if (isOpenViewCalendar) {
            try {
                setTransparent();
            } catch (Exception e) {
                LogUtils.e("CalendarSelectActivity", "setTranslucentStatus Exception " + e.getClass() + e.getMessage());
            }
        }
    }

    @Override
    public void setTheme(int resid) {
        super.setTheme(resid);
    }

    public void initFragment(CalendarModel CalendarExchangeModel, Bundle bundle) {
        if (CalendarExchangeModel != null) {
            Class<?> tempFragment = CalendarExchangeModel.getCalendarFragment();
            // A model without a fragment class falls back to the single-date view; any class given
            // must be a CalendarViewBase with a public no-argument constructor for newInstance to
            // succeed.
            if (tempFragment == null) tempFragment = CalendarViewForSingle.class;
            try {
                baseFragment = (CalendarViewBase) tempFragment.newInstance();
                // The fragment receives the whole launch Bundle, model included, as its arguments.
                baseFragment.setArguments(bundle);
                baseFragment.setOpenViewCalendar(isOpenViewCalendar);
                baseFragment.setCalendarSingleSelectListener(this);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    private void addFragment(Fragment targetFragment) {
        FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
        int frameId = android.R.id.content;
        fTransaction.add(frameId, targetFragment, targetFragment.getClass().getSimpleName());
        // Commits even after state has been saved instead of throwing.
        fTransaction.commitAllowingStateLoss();
    }

    @Override
    public void finish() {
        super.finish();
        if (baseFragment != null) {
            baseFragment.finishAnimation();
        }
        // The transition must be overridden right after super.finish(); it reuses the animations
        // from launch.
        if (isOpenViewCalendar) {
            overridePendingTransition(R.anim.implus_push_up_in, R.anim.implus_push_down_out);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTransparent() {
        // Lollipop and later draw a fully transparent status bar themselves; KitKat only offers
        // the translucent flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private ArrayList<String> selectedDays;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void onCalendarSingleSelected(List<Calendar> calendarList) {

        // Sorts the caller's list in place by time, so the listener also receives it sorted.
        Collections.sort(calendarList);
        // selectedDays is created once in onCreate and is only appended to here.
        for (Calendar calendar : calendarList) {
            selectedDays.add(dateFormat.format(calendar.getTime()));
        }

        // With a listener the dates go to it and the result carries no Intent; otherwise the
        // strings travel under KEY_SELECTED_DATE.
        if (mSingleCallBackListener != null) {
            mSingleCallBackListener.onCalendarCallBack(calendarList);
            setResult(RESULT_OK);
        } else {
            Intent mIntent = new Intent();
            mIntent.putStringArrayListExtra(KEY_SELECTED_DATE, selectedDays);
            setResult(RESULT_OK, mIntent);
        }


        finish();
    }
}
