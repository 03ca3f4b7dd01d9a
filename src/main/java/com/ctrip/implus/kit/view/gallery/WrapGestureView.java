/*
 * Decides in onInterceptTouchEvent whether a gesture becomes a swipe, then handles it in
 * onTouchEvent. The swiping flag links the two: a qualifying move sets it, and down, up or cancel
 * clear it. downY, taken from the raw down event, is the origin of every later delta. Listener
 * calls happen only while swiping.
 */
package com.ctrip.implus.kit.view.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps the image pager and turns a mostly vertical downward drag into a swipe-to-close: the
 * content follows the finger, onSwiping reports the distance, and on release past a quarter of
 * the height downSwipe fires, otherwise the content springs back and overSwipe fires. Only when
 * OnCanSwipeListener allows it (the image is not zoomed).
 */
public class WrapGestureView extends FrameLayout {

    public interface OnCanSwipeListener {
        boolean canSwipe();
    }

    public interface OnSwipeListener {
        void downSwipe();

        void onSwiping(float deltaY);

        void overSwipe();
    }

    private OnCanSwipeListener canSwipeListener;
    private OnSwipeListener swipeListener;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean swiping;

    public WrapGestureView(Context context) {
        this(context, null);
    }

    public WrapGestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnGestureListener(OnCanSwipeListener listener) {
        this.canSwipeListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.swipeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN always passes through here, even when a child consumes it, so the
                // drag origin is known when a later move is intercepted.
                downX = ev.getRawX();
                downY = ev.getRawY();
                swiping = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only single-finger drags qualify, so a pinch on a zoomable child is never taken
                // as a swipe.
                if (ev.getPointerCount() == 1) {
                    float dx = Math.abs(ev.getRawX() - downX);
                    float dy = ev.getRawY() - downY;
                    // Example: with a touch slop of 24, a move of dx 10 and dy 30 is taken (30 >
                    // 24 and 30 > 20), while dx 20 and dy 30 is not (30 < 40). An upward drag
                    // never qualifies because dy is negative.
                    if (dy > touchSlop && dy > dx * 2 && (canSwipeListener == null || canSwipeListener.canSwipe())) {
                        swiping = true;
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swiping) {
            return super.onTouchEvent(event);
        }
        float deltaY = event.getRawY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The content never moves above its start, but onSwiping still gets the raw delta,
                // which is negative when the finger returns above the origin.
                setContentTranslation(Math.max(0, deltaY));
                if (swipeListener != null) {
                    swipeListener.onSwiping(deltaY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                swiping = false;
                // Example: on a view 1600 high the threshold is 400. A release at deltaY 401 calls
                // downSwipe and leaves the content translated; 400 or less snaps it back. CANCEL
                // is judged the same as UP.
                if (deltaY > getHeight() / 4f) {
                    if (swipeListener != null) {
                        swipeListener.downSwipe();
                    }
                } else {
                    setContentTranslation(0);
                    if (swipeListener != null) {
                        swipeListener.overSwipe();
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private void setContentTranslation(float y) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(y);
        }
    }
}
