/*
 * Horizontal swipe row built on ViewDragHelper: the last child is the surface the user drags, the
 * first child is the bottom view laid out against the right edge, and the surface may move left by
 * at most the bottom view's measured width. Drags pass through the helper's callback, and release,
 * open and close all end in settle, which moves the surface, animated or at once, and fires onOpen
 * or onClose only when the open flag changes. onLayout re-applies the offset for the open flag,
 * and computeScroll drives the animation frames.
 */
package com.ctrip.implus.kit.view.widget.swipe;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Row that slides its surface (the last child) to the left to reveal the bottom view (the first
 * child, laid out at the right edge). A release past half the bottom width opens it, otherwise
 * it closes.
 */
public class SwipeLayout extends FrameLayout {

    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private final ViewDragHelper dragHelper;
    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private boolean swipeEnabled = true;
    /**
     * Target state, set by settle at once even while an animation is still running; onLayout
     * places the surface from it.
     */
    private boolean open;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only the surface can be grabbed, and with swipe disabled no drag starts.
                return swipeEnabled && child == getSurfaceView();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the surface's left edge between -dragDistance and 0: with a 200 px bottom
                // view, left -250 becomes -200 and left 30 becomes 0.
                return Math.max(-getDragDistance(), Math.min(0, left));
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // Reported as the drag range; it is 0 when there is no bottom view.
                return getDragDistance();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // Any leftward fling opens and any rightward fling closes; with no horizontal
                // speed it opens only past half the distance: with a 200 px bottom view, left -120
                // opens and -80 closes.
                boolean toOpen = xvel < 0 || (xvel == 0 && -releasedChild.getLeft() > getDragDistance() / 2);
                settle(toOpen, true);
            }
        });
    }

    private View getSurfaceView() {
        // The surface is the top-most child; with no children it is null and settle does nothing.
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        // A single child counts as surface only, with no bottom view and therefore no drag
        // distance.
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    private int getDragDistance() {
        View bottom = getBottomView();
        // Measured width, so it is 0 until the layout has been measured.
        return bottom == null ? 0 : bottom.getMeasuredWidth();
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public void addSwipeListener(SwipeListener listener) {
        // A listener is added at most once.
        if (!swipeListeners.contains(listener)) {
            swipeListeners.add(listener);
        }
    }

    public void removeSwipeListener(SwipeListener listener) {
        swipeListeners.remove(listener);
    }

    public boolean isOpen() {
        return open;
    }

    public void open(boolean smooth) {
        settle(true, smooth);
    }

    public void close(boolean smooth) {
        settle(false, smooth);
    }

    /**
     * Moves the surface to 0 or -dragDistance, then reports a change of state. If the helper
     * starts an animation the view is invalidated so computeScroll runs it; when smooth is false
     * or there is nothing to animate, the surface is offset directly.
     */
    private void settle(boolean toOpen, boolean smooth) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        int target = toOpen ? -getDragDistance() : 0;
        if (smooth && dragHelper.smoothSlideViewTo(surface, target, surface.getTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        } else {
            surface.offsetLeftAndRight(target - surface.getLeft());
        }
        if (open != toOpen) {
            open = toOpen;
            // Iterates over a copy so a listener may add or remove listeners from inside its
            // callback.
            for (SwipeListener listener : new ArrayList<>(swipeListeners)) {
                if (toOpen) {
                    listener.onOpen(this);
                } else {
                    listener.onClose(this);
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        View bottomView = getBottomView();
        if (bottomView != null) {
            // The bottom view sits against the right edge, so moving the surface left uncovers it.
            bottomView.layout(width - bottomView.getMeasuredWidth(), 0, width, bottomView.getMeasuredHeight());
        }
        View surface = getSurfaceView();
        if (surface != null) {
            // Keeps an open row open through a layout pass, which would otherwise put the surface
            // back at 0.
            int offset = open ? -getDragDistance() : 0;
            surface.layout(offset, 0, offset + surface.getMeasuredWidth(), surface.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swipe disabled, touches reach the children as in a plain FrameLayout.
        return swipeEnabled && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame advances the settle animation and asks for another frame until it ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
