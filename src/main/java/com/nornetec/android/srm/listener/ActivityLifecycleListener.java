/*
 * Tracks whether any activity is in the started state by counting start and stop callbacks. Each
 * start raises the count and clears SrmApplication.isAppGoBackGround; each stop lowers it and sets
 * the flag once the count reaches zero.
 */
package com.nornetec.android.srm.listener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nornetec.android.srm.SrmApplication;

/**
 * Counts started activities: SrmApplication.isAppGoBackGround is true while none is started.
 */
public class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
    private int mStartedCount = 0;

    @Override
    public void onActivityStarted(Activity activity) {
        mStartedCount++;
        // Cleared on every start, so the flag is false as soon as any activity becomes visible.
        SrmApplication.isAppGoBackGround = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStartedCount--;
        // Clamped at zero: if a stop arrives without a counted start, the count goes from 0 to -1,
        // is reset to 0, and the flag is set.
        if (mStartedCount <= 0) {
            mStartedCount = 0;
            SrmApplication.isAppGoBackGround = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
