/*
 * Static UI helpers: a debounce test for repeated clicks, and a check that the top activity of the
 * most recent running task matches a name.
 */
package com.lanvonix.ablivedetectkit.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

public class Utils {
    /**
     * Zero until the first accepted click, so the first call sees a huge gap and returns false.
     */
    private static long lastClickTime;
    private static int CLICK_MIN_TIME = 0;
    private static int CLICK_MAX_TIME = 500;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Only accepted clicks update lastClickTime. With an accepted click at 1000, a call at
        // 1300 (gap 300) returns true and keeps 1000, and a call at 1600 (gap 600) is accepted. A
        // gap of 0 is also accepted.
        if (CLICK_MIN_TIME < timeD && timeD < CLICK_MAX_TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /**
     * 指定Activity是否在最上层
     */
    public static boolean isForeground(Context context, String activityName) {
        if (context == null || TextUtils.isEmpty(activityName)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent. On newer Android this list covers only the
        // caller's own tasks.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        Iterator<ActivityManager.RunningTaskInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningTaskInfo info = iterator.next();
            // This is a substring match, so "Main" also matches ".MainActivity".
            if (info.topActivity.getShortClassName().contains(activityName)) {
                return true;
            }
        }
        return false;
    }
}
