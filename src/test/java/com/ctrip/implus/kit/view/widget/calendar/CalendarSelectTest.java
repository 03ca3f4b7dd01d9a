/*
 * Drives the date-picking calendar end to end under Robolectric. A host activity with an attached
 * fragment asks CalendarManager.goCalendar to start the picker, and the recorded intent then
 * launches CalendarSelectActivity. The test finds day cells among the list's week rows and taps
 * them with synthetic touch events. The Done button's result intent is decoded with
 * CalendarManager.obtainPathResult and compared with yyyy-MM-dd strings built from the tapped
 * cells.
 */
package com.ctrip.implus.kit.view.widget.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.ListView;

import com.ctrip.implus.kit.KitHost;
import com.ctrip.implus.kit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Picking work or off days in the calendar, opened the way the work-time settings open it. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSelectTest {
    /**
     * One format serves both to match cells against today and to build the expected result
     * strings.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Robolectric records the host's request to start an activity instead of launching it, so the
     * picker is built by hand from the recorded intent. The fragment is committed at once because
     * it must be attached before it can start an activity.
     */
    private static CalendarSelectActivity open(List<String> selected) {
        KitHost.init();
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        Fragment settings = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(settings, "settings").commitNow();
        // The selectable range runs 16 months either side of today, which matches the 32 total
        // months passed to the builder.
        Calendar min = Calendar.getInstance();
        min.add(Calendar.MONTH, -16);
        Calendar max = Calendar.getInstance();
        max.add(Calendar.MONTH, 16);
        CalendarManager.goCalendar(settings, new CalendarModel.CalendarSelectExchangeModelBuilder()
                .setTitleBarColor(1).setmMinDate(min).setmMaxDate(max).setnTotalMonth(32)
                .setSelectedDate(selected).setCalendarFragment(CalendarViewForSingle.class)
                .setIsOpenViewCalendar(true).setIsFourLines(false).setShowToday(true).create(), 7);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        CalendarSelectActivity calendar = Robolectric.buildActivity(CalendarSelectActivity.class, intent).setup().get();
        // Idling runs delayed work posted during setup before the list's children are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return calendar;
    }

    /** Every day cell on screen as {week row, column}, top to bottom. */
    private static List<Object[]> cells(CalendarSelectActivity calendar) {
        ListView list = (ListView) calendar.findViewById(R.id.calendar_list);
        List<Object[]> cells = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof WeekViewBase && ((WeekViewBase) list.getChildAt(i)).getType() == CalendarViewBase.DAYSNUMBER) {
                for (int column = 0; column < 7; column++) {
                    cells.add(new Object[]{list.getChildAt(i), column});
                }
            }
        }
        return cells;
    }

    private static CalendarSelectViewHelper.CalendarModel day(Object[] cell) {
        return ((WeekViewBase) cell[0]).getmDayNumbers().get((Integer) cell[1]);
    }

    private static void tap(Object[] cell) {
        WeekViewBase row = (WeekViewBase) cell[0];
        // Touch x is the centre of the column: column 2 with an item width of 100 gives (2 + 0.5)
        // * 100 = 250.
        float x = ((Integer) cell[1] + 0.5f) * row.getItemWidth();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap; y is fixed at 10, near the
        // row's top.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * A 1600dp-tall screen makes the ListView lay out many week rows at once, since cells only
     * sees rows that are current children.
     */
    @Test
    @Config(qualifiers = "h1600dp")
    public void tapsToggleDaysOfTheirOwnMonthOnlyAndDoneReturnsTheChosenDaysInOrder() {
        String today = DAY.format(Calendar.getInstance().getTime());
        CalendarSelectActivity calendar = open(new ArrayList<>(Collections.singletonList(today)));
        Object[] todayCell = null;
        List<Object[]> otherDays = new ArrayList<>();
        Object[] padding = null;
        for (Object[] cell : cells(calendar)) {
            // Cells flagged as outside their month are padding, and only the first one is kept.
            // Today's cell is split off because it starts selected.
            if (!day(cell).isWithinCurrentMonth()) {
                padding = padding == null ? cell : padding;
            } else if (DAY.format(day(cell).getCalendar().getTime()).equals(today)) {
                todayCell = cell;
            } else {
                otherDays.add(cell);
            }
        }
        Object[] early = otherDays.get(0);
        Object[] late = otherDays.get(otherDays.size() - 1);

        // Today is tapped to toggle it off. Late is tapped before early so the result's order
        // cannot come from tap order, and the padding tap checks that out-of-month cells are
        // ignored.
        tap(todayCell);
        tap(late);
        tap(early);
        tap(padding);
        calendar.findViewById(R.id.tv_complete_calendar).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(calendar).getResultCode());
        // Expected: early then late in date order, with today gone and no padding day.
        assertEquals(Arrays.asList(DAY.format(day(early).getCalendar().getTime()), DAY.format(day(late).getCalendar().getTime())),
                CalendarManager.obtainPathResult(shadowOf(calendar).getResultIntent()));
    }
}
