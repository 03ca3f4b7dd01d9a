/*
 * Abstract RelativeLayout that detects the soft keyboard from jumps in the window's visible bottom
 * edge, seen on each global layout. A rise or drop larger than a third of the display height calls
 * onSoftKeyboardPop or onSoftKeyboardClose. The keyboard height is kept in SharedPreferences, with
 * 3/7 of the display height as the default. While the layout is squeezed below two thirds of the
 * display, onMeasure adds the keyboard height back to the measured height. mContext must be an
 * Activity, because the listener casts it.
 */
package com.ctrip.implus.kit.view.widget.chatedittext;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.lib.utils.SharedPreferencesUtils;

public abstract class KeyBoardLayout extends RelativeLayout {
    private static final String KEYBOARDH_EIGHT = "extra_keyboard_height";
    /**
     * Cached default or persisted height, kept apart from mKeyboardHeight, which holds the last
     * detected height.
     */
    private int keyboardHeight = 0;

    /**
     * 原高 2/3 则认为是键盘弹出
     */
    private int mMinLayoutHeight = 0;

    /**
     * 屏幕高度 1/3 的高度则认为是正常键盘高度
     */
    private int mMinKeyboardHeight = 0;

    /**
     * 当前视图最下方
     */
    private int mGlobalBottom = 0;

    /**
     * 键盘高度
     */
    private int mKeyboardHeight = 0;

    protected Context mContext;

    public KeyBoardLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        int displayHeight = DensityUtils.getDisplayHeightPixelsNew(context);
        // For a display height of 1920, a layout under 1280 counts as squeezed, and an edge jump
        // over 640 counts as the keyboard.
        this.mMinLayoutHeight = displayHeight * 2 / 3;
        this.mMinKeyboardHeight = displayHeight / 3;
        this.mKeyboardHeight = getDefKeyboardHeight(mContext);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // 获取窗口可视区域
                Rect r = new Rect();
                ((Activity) getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                // The space below the visible frame, minus the navigation bar. For example, 1920 -
                // 1100 - 120 = 700.
                int popHeight = DensityUtils.getDisplayHeightPixelsNew(context) - r.bottom - DensityUtils.getNavigationBarHeight(context);
                // 底部高度值小于原高度，认为是软键盘弹起
                if (mGlobalBottom != 0 && (mGlobalBottom - r.bottom) > mMinKeyboardHeight) {
                    mKeyboardHeight = popHeight;
                    onSoftKeyboardPop(mKeyboardHeight);
                } else if (mGlobalBottom != 0 && (r.bottom - mGlobalBottom) > mMinKeyboardHeight) {
                    // 表示软键盘关闭了，恢复
                    onSoftKeyboardClose();
                }

                // Updated after the comparison, so each check measures the change since the
                // previous layout.
                mGlobalBottom = r.bottom;
            }

        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 获取实际measure 高度
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

        // 如果实际高度小于原始的值，则认为是浮起键盘高度了
        if (measureHeight < mMinLayoutHeight) {
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            // Adds the keyboard height back while keeping the mode. For example, 1100 is under
            // 1280, so the layout is measured at 1100 + 700 = 1800.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(mKeyboardHeight + measureHeight, heightMode);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public int getDefKeyboardHeight(Context context) {
        // The default is computed only while nothing is cached yet.
        if (keyboardHeight == 0)
            keyboardHeight = DensityUtils.getDisplayHeightPixelsNew(context) * 3 / 7;
        int height = SharedPreferencesUtils.get(context, KEYBOARDH_EIGHT, 0);
        // A positive stored value overrides the cached one and becomes the result.
        if (height > 0 && keyboardHeight != height)//自适应
            setDefKeyboardHeight(context, height);
        return keyboardHeight;
    }

    public void setDefKeyboardHeight(Context context, int height) {
        // Writes to preferences only when the height really changes.
        if (keyboardHeight != height)
            SharedPreferencesUtils.put(context, KEYBOARDH_EIGHT, height);
        keyboardHeight = height;
    }

    protected abstract void onSoftKeyboardPop(int height);

    protected abstract void onSoftKeyboardClose();
}
