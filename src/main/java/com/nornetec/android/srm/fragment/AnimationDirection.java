package com.nornetec.android.srm.fragment;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The side an AnimationFragment slides in from (it leaves by the opposite side): 0 none, 1 top,
 * 2 bottom, 3 left, 4 right.
 */
@IntDef({AnimationFragment.NONE, AnimationFragment.TOP, AnimationFragment.BOTTOM,
        AnimationFragment.LEFT, AnimationFragment.RIGHT})
@Retention(RetentionPolicy.SOURCE)
public @interface AnimationDirection {
}
