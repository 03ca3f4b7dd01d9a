/*
 * A CompoundButton toggled by a tap or by a horizontal swipe, drawn with a 44x24dp selector
 * drawable on its left. Full setup happens only in the two-argument constructor. A touch listener
 * feeds every event to a GestureDetector. A scroll past 8 pixels sets the checked state directly
 * and marks the gesture as a drag, and at ACTION_UP the listener decides whether the drag ends as
 * a click or is cancelled.
 */
package com.ctrip.implus.kit.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.DensityUtils;

public class ImkitSwitch extends CompoundButton {

    private View.OnTouchListener gestureListener;
    private GestureDetector gestureDetector;
    private boolean dragged;
    /**
     * Holds the checked state from when the current gesture began, and is compared at ACTION_UP to
     * tell whether the drag changed it.
     */
    private boolean checkedAtDown;

    // For swipe action
    private static final int SWIPE_MIN_DISTANCE = 8;

    public ImkitSwitch(Context context) {
        // Sets up no drawable and no touch listener, so a switch built this way toggles on plain
        // clicks alone.
        super(context, null);
    }

    public ImkitSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);

        setChecked(this.isChecked());
        setEnabled(true);
        setClickable(true);
        setFocusable(true);
        Drawable drawable = getResources().getDrawable(R.drawable.implus_switch_selector);
        if (drawable != null) {
            drawable.setBounds(0, 0, DensityUtils.dp2px(getContext(), 44), DensityUtils.dp2px(getContext(), 24));
            this.setCompoundDrawables(drawable, null, null, null);
        }

        gestureDetector = new GestureDetector(context, new ImkitSwitchGestureDetector());
        gestureListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = gestureDetector.onTouchEvent(event);
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dragged = false;
                    // Each new gesture clears dragged and records the starting state, so an
                    // earlier swipe never carries over.
                    checkedAtDown = isChecked();
                } else if (dragged && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A drag that changed the state ends as one click, which toggles once and
                    // reaches the click listeners; any other drag ends without a click.
                    boolean changed = isChecked() != checkedAtDown;
                    // Rewinds to the starting state so that the click's own toggle lands on the
                    // swiped state. For example, the switch is off at down, the swipe turns it on,
                    // it is reset to off here, and the returned false lets the view's onTouchEvent
                    // handle the up and toggle it back on.
                    setChecked(checkedAtDown);
                    if (changed) {
                        return false;
                    }
                    // A copy of the up event marked ACTION_CANCEL makes the view end the press
                    // without a click. The copy is recycled because it came from obtain.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    ImkitSwitch.this.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                return handled;
            }
        };
        this.setOnTouchListener(gestureListener);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
    }

    private class ImkitSwitchGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean consumed = true;
            // Distance is measured in raw pixels from the down point e1 to the current point e2. A
            // down at x 100 with the finger now at x 90 gives 10 > 8, so the switch turns off.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
                // swiping right to left turns the switch off
                setChecked(false);
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
                setChecked(true);
            } else {
                consumed = false;
            }
            if (consumed) {
                // Read by the touch listener at ACTION_UP.
                dragged = true;
            }
            return consumed;
        }
    }
}
