/*
 * Keeps a clear icon in the right compound-drawable slot in step with focus and text, and empties
 * the box when a touch lifts over that slot. The constructor takes the icon from the XML right
 * drawable, or a system icon if none is set. onFocusChanged stores focus in hasFocus, which
 * onTextChanged reads, so typing toggles the icon only while focused. Whether the slot is empty is
 * the visibility state that onTouchEvent checks.
 */
package com.ctrip.implus.kit.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

/**
 * Input box with a clear icon at its end, shown while it has focus and text; tapping the icon
 * empties the box. setShakeAnimation shakes it to flag invalid input.
 */
public class ClearWriteEditText extends EditText implements TextWatcher {

    private Drawable mClearDrawable;
    private boolean hasFocus;

    public ClearWriteEditText(Context context) {
        this(context, null);
    }

    public ClearWriteEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearWriteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        // Bounds must be set here because setCompoundDrawables, unlike the intrinsic-bounds
        // variant, draws the drawable with the bounds it already has.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        setClearIconVisible(false);
        addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The hit band runs from the inner edge of the whole right padding to the inner edge
            // of plain padding. With width 300, total right padding 50 and padding 10, a lift at x
            // between 250 and 290 clears the text.
            int start = getWidth() - getTotalPaddingRight();
            int end = getWidth() - getPaddingRight();
            if (event.getX() > start && event.getX() < end) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        hasFocus = focused;
        setClearIconVisible(focused && length() > 0);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void setShakeAnimation() {
        startAnimation(shakeAnimation(5));
    }

    /**
     * CycleInterpolator(counts) turns time into a sine of counts periods, so the 10 px offset
     * swings between -10 and +10 five times in 1000 ms.
     */
    private static Animation shakeAnimation(int counts) {
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }
}
