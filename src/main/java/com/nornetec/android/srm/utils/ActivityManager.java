/*
 * Keeps a static, process-wide list of activities so callers can finish all of them, finish all
 * but one, or check whether one is registered. Activities enter only through addActivity. clean
 * finishes every live entry and empties the list, while cleanOther finishes the others and drops
 * them. Lookups scan the list linearly, either by local class name or by reference identity.
 */
package com.nornetec.android.srm.utils;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 缓存类
 * 用于缓存界面中打开的全部activity
 */
public class ActivityManager {

    /**
     * Holds strong references and accepts duplicates. getCacheActivity hands out this live list
     * itself, not a copy.
     */
    private static ArrayList<Activity> cacheActivity = new ArrayList<>();

    public static void addActivity(Activity activity) {
        cacheActivity.add(activity);
    }

    public static void clean() {
        for (Activity activity : cacheActivity) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        cacheActivity.clear();
    }

    public static void cleanOther(Activity ctx) {

        // Finished entries are collected and removed after the loop because removing inside the
        // for-each would throw ConcurrentModificationException; ctx, null entries and ones already
        // finishing stay in the list.
        ArrayList<Activity> tempActivity = new ArrayList<>();
        for (Activity activity : cacheActivity) {
            if (activity != null && !activity.isFinishing()) {
                if (activity != ctx) {
                    tempActivity.add(activity);
                    activity.finish();
                }
            }
        }
        cacheActivity.removeAll(tempActivity);
    }

    public static ArrayList<Activity> getCacheActivity() {
        return cacheActivity;
    }

    public static boolean hasActivity(String activityName) {
        boolean result = false;
        if (cacheActivity != null && cacheActivity.size() != 0) {
            for (Activity activity : cacheActivity) {
                // getLocalClassName gives the class name relative to the app package, so
                // activityName must be in that form.
                if (activity != null && activity.getLocalClassName().equals(activityName)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static boolean hasActivity(Activity ctx) {
        boolean result = false;
        if (cacheActivity != null && cacheActivity.size() != 0) {
            for (Activity activity : cacheActivity) {
                // Reference identity, not equals, so only the same instance matches.
                if (activity != null && activity == ctx) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

}
