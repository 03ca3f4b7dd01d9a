/*
 * Provides static helpers shared by the calendar widgets: a fixed row height taken from the screen
 * width, a dip-to-pixel conversion, a null-tolerant same-day test, and a scroll routine that
 * brings a list row to the top of an AbsListView. The scroll routine works in two steps: it first
 * smooth-scrolls, then its scroll listener snaps the row into place once scrolling goes idle.
 */
package com.ctrip.implus.kit.view.widget.calendar;

import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.Calendar;

/**
 * Calendar utils
 */
final class CalendarUtils {
    //日历单行高度
    private static int sCalendarLineHeight = DensityUtils.getScreenWidth() * 11 / 10 / 7;

    /**
     * The value is computed once, when the class loads, as 110% of the screen width divided by 7
     * columns; for example, a 1080 px screen gives 1080*11/10/7 = 169 px, since the integer
     * division truncates.
     */
    static int getLineHeight() {
        return sCalendarLineHeight;
    }

    /**
     * listView滚动到指定位置
     *
     * @param view
     * @param position
     */
    static void smoothScrollToPositionFromTop(final AbsListView view, final int position, final int duration) {
        // Returns null when the row is not among the currently attached children.
        View child = getChildAtPosition(view, position);
        // Suppose that [position] is now visible.
        if (child != null) {
            // Nothing to do if the row already sits at the top, or sits lower but the list cannot
            // scroll down any further, so it can never reach the top.
            if (child.getTop() == 0 || (child.getTop() > 0 && !view.canScrollVertically(1))) {
                return;
            }
        }
        // Scroll until it is visible then scroll to the top.
        view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The listener removes itself on the first idle state, so it acts only once, and
                // then posts setSelection to snap the exact row to the top after the smooth
                // scroll.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    view.setOnScrollListener(null);

                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            view.setSelection(position);
                        }
                    });
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        // The smooth scroll is posted to run after the listener above is installed; a duration of
        // zero or less falls back to the overload that picks its own duration.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (duration <= 0) {
                    view.smoothScrollToPositionFromTop(position, 0);
                } else {
                    view.smoothScrollToPositionFromTop(position, 0, duration);
                }
            }
        });
    }

    private static View getChildAtPosition(final AdapterView view, final int position) {
        // Converts an adapter position into a child index; for example, first visible 10 and
        // position 12 give child index 2.
        final int index = position - view.getFirstVisiblePosition();
        if (index >= 0 && index < view.getChildCount()) {
            return view.getChildAt(index);
        } else {
            return null;
        }
    }

    /**
     * Either argument being null yields false; otherwise only the year and the day-of-year are
     * compared, so the time of day is ignored.
     */
    public static boolean calendarsIsSameDay(Calendar calendar1, Calendar calendar2) {
        if (calendar1 == null || calendar2 == null) {
            return false;
        } else {
            return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                    && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
        }
    }

    //dip to pixel
    public static int getPixelFromDip(float dipSize) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 2 dip at
        // density 2.75 gives 5.5 + 0.5, so 6 px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipSize, ContextHolder.getContext().getResources().getDisplayMetrics()) + 0.5f);
    }
}
