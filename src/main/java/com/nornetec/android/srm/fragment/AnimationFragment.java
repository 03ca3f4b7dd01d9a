package com.nornetec.android.srm.fragment;

import android.support.v4.app.Fragment;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.animation.Animation;

/**
 * A fragment that slides in from its direction and out to the opposite side when it is added,
 * shown or hidden, so that two fragments given the same direction pass like a carousel.
 * The animation style (shared by all) picks the interpolator.
 */
public class AnimationFragment extends Fragment {
    public static final int NONE = 0;
    public static final int TOP = 1;
    public static final int BOTTOM = 2;
    public static final int LEFT = 3;
    public static final int RIGHT = 4;

    private static final long DURATION = 300;
    private static final Interpolator[] INTERPOLATORS = {
            new LinearInterpolator(), new AccelerateInterpolator(), new DecelerateInterpolator(),
            new AccelerateDecelerateInterpolator(), new OvershootInterpolator(),
            new AnticipateInterpolator(), new BounceInterpolator()};

    private static int sAnimationStyle = 0;

    @AnimationDirection
    private int mDirection = NONE;

    public static void setAnimationStyle(int style) {
        sAnimationStyle = style % INTERPOLATORS.length;
    }

    /**
     * Moves on to the next style, after the last back to the first.
     */
    public static void setNextAnimation() {
        sAnimationStyle = (sAnimationStyle + 1) % INTERPOLATORS.length;
    }

    public static int getsAnimationStyle() {
        return sAnimationStyle;
    }

    public void setDirection(@AnimationDirection int direction) {
        mDirection = direction;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        float x = mDirection == LEFT ? -1f : mDirection == RIGHT ? 1f : 0f;
        float y = mDirection == TOP ? -1f : mDirection == BOTTOM ? 1f : 0f;
        if (x == 0f && y == 0f) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
        TranslateAnimation animation = enter
                ? new TranslateAnimation(Animation.RELATIVE_TO_PARENT, x, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, y, Animation.RELATIVE_TO_PARENT, 0f)
                : new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -x,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -y);
        animation.setDuration(DURATION);
        animation.setInterpolator(INTERPOLATORS[sAnimationStyle]);
        return animation;
    }
}
