/*
 * Manages a bottom extension panel, such as the emoji area, together with the input row above it
 * and the soft keyboard. The first child added is pinned to the bottom and given an id, and the
 * second is placed above it. Keyboard callbacks from the base class drive the panel state (none,
 * function or keyboard) and size the panel to the last known keyboard height. closeSoftKeyboard
 * clears isExtAreaNeedHide so that the close that follows keeps the panel showing.
 * setExtAreaLayoutView must be called before the panel is shown or hidden, and that view's parent
 * must be a LinearLayout.
 */
package com.ctrip.implus.kit.view.widget.chatedittext;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ctrip.implus.kit.R;

/**
 * 输入框、左右按钮、拓展面板（表情面板）布局管理，实现其逻辑
 */

public class ExtAreaHandleLayout extends KeyBoardLayout {


    public static final int EXT_AREA_STATE_NONE = 10;
    public static final int EXT_AREA_STATE_FUNCTION = 11;
    public static final int EXT_AREA_STATE_KEYBOARD = 12;

    public static final int ACTION_TYPE_NONE = 0;
    public static final int ACTION_TYPE_KEYBOARD = 1;
    public static final int ACTION_TYPE_EMOJI = 2;
    public static final int ACTION_TYPE_MEDIA = 3;

    public static final int ACTION_TYPE_REPLY = 4;
    //拓展面板状态
    protected int mExtAreaState = EXT_AREA_STATE_NONE;
    //软键盘高度
    protected int mExtAreaHeight;
    //表情布局id
    protected int mExtAreaLayoutId;
    //表情布局view
    protected View mExtAreaLayoutView;

    /**
     * When false, the next keyboard close leaves the panel up, and it is reset to true after that
     * close.
     */
    private boolean isExtAreaNeedHide = true;

    public ExtAreaHandleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts from the persisted keyboard height, or the 3/7-of-display default if none is
        // stored.
        this.mExtAreaHeight = getDefKeyboardHeight(mContext);
    }


    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        int childSum = getChildCount();
        // The count is checked before adding, so two children are accepted and adding a third
        // throws.
        if (childSum > 1) {
            throw new IllegalStateException("can host only one direct child");
        }
        super.addView(child, index, params);

        if (childSum == 0) {
            //表情布局
            mExtAreaLayoutId = child.getId();
            // A view with no id returns a negative id. The fallback id is needed because the
            // second child is placed ABOVE this id.
            if (mExtAreaLayoutId < 0) {
                //默认布局id
                child.setId(R.id.keyboard_layout_id);
                mExtAreaLayoutId = R.id.keyboard_layout_id;
            }
            // The child must carry RelativeLayout params, or the cast fails.
            RelativeLayout.LayoutParams paramsChild = (LayoutParams) child.getLayoutParams();
            paramsChild.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

            child.setLayoutParams(paramsChild);
        } else if (childSum == 1) {
            //输入布局
            RelativeLayout.LayoutParams paramsChild = (LayoutParams) child.getLayoutParams();
            // This relies on the panel having been added first, since mExtAreaLayoutId is set only
            // by the first add.
            paramsChild.addRule(RelativeLayout.ABOVE, mExtAreaLayoutId);

            child.setLayoutParams(paramsChild);
        }

    }

    /**
     * 表情布局
     *
     * @param view
     */
    protected void setExtAreaLayoutView(View view) {
        mExtAreaLayoutView = view;
    }

    /**
     * 设置拓展面板高度
     *
     * @param height
     */
    private void setExtAreaHeight(int height) {
        // A height of 0 removes the panel from layout with GONE, and any other value shows it at
        // exactly that height. Both cases call extAreaHeightChanged afterwards.
        if (height == 0) {
            mExtAreaLayoutView.setVisibility(GONE);
        } else {
            mExtAreaLayoutView.setVisibility(VISIBLE);
            // The cast requires the panel's parent to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mExtAreaLayoutView.getLayoutParams();
            params.height = height;
            mExtAreaLayoutView.setLayoutParams(params);
        }
        extAreaHeightChanged(height);
    }

    /**
     * 获取拓展面板高度
     *
     * @return
     */
    private int getExtAreaHeight() {
        // Returns the laid-out height, which is 0 before the first layout or when no view is set.
        return (mExtAreaLayoutView != null) ? mExtAreaLayoutView.getHeight() : 0;
    }

    /**
     * 隐藏拓展面板
     */
    protected void hideExtArea() {
        if (mExtAreaState != EXT_AREA_STATE_NONE) {
            // The resize waits for the next loop pass, but the state becomes NONE at once, so
            // showExtArea can be called again right away.
            post(new Runnable() {
                @Override
                public void run() {
                    setExtAreaHeight(0);
                }
            });
            mExtAreaState = EXT_AREA_STATE_NONE;
        }
    }

    /**
     * Same as hideExtArea(), but the resize waits duration milliseconds.
     */
    protected void hideExtArea(int duration) {
        if (mExtAreaState != EXT_AREA_STATE_NONE) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setExtAreaHeight(0);
                }
            }, duration);
            mExtAreaState = EXT_AREA_STATE_NONE;
        }
    }

    /**
     * 显示拓展面板
     */
    protected void showExtArea() {
        // Does nothing unless the state is NONE. It always re-arms the hide flag so a later
        // keyboard close hides the panel.
        if (mExtAreaState == EXT_AREA_STATE_NONE) {
            setExtAreaHeight(mExtAreaHeight);
            isExtAreaNeedHide = true ;
            mExtAreaState = EXT_AREA_STATE_FUNCTION;
        }
    }

    protected void extAreaHeightChanged(int height) {//拓展面板高度变化回调

    }

    /**
     * 软键盘显示
     *
     * @param height
     */
    @Override
    protected void onSoftKeyboardPop(int height) {

        // A new positive height is kept in memory and persisted, so later shows of the panel match
        // the real keyboard.
        if (height > 0 && height != mExtAreaHeight) {
            mExtAreaHeight = height;
            setDefKeyboardHeight(mContext, mExtAreaHeight);
        }

        // From NONE the panel is shown at once. From FUNCTION it is resized after 150 ms. From
        // KEYBOARD nothing is redrawn. Every path ends in KEYBOARD.
        if (mExtAreaState == EXT_AREA_STATE_NONE) {
            showExtArea();
        } else if (mExtAreaState == EXT_AREA_STATE_FUNCTION) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setExtAreaHeight(mExtAreaHeight);
                }
            }, 150);
        }

        mExtAreaState = EXT_AREA_STATE_KEYBOARD;
    }

    /**
     * 软键盘关闭
     */
    @Override
    protected void onSoftKeyboardClose() {

        // Keyboard becomes function, so the panel can stay where the keyboard was, and any other
        // state becomes NONE. If the flag is still true, hideExtArea then moves FUNCTION on to
        // NONE and hides the panel.
        mExtAreaState = (mExtAreaState == EXT_AREA_STATE_KEYBOARD)
                ? EXT_AREA_STATE_FUNCTION : EXT_AREA_STATE_NONE;

        if (isExtAreaNeedHide) {
            hideExtArea();
        }

        // Re-armed here, so only the one close right after closeSoftKeyboard keeps the panel.
        isExtAreaNeedHide = true ;
    }

    protected void openSoftKeyboard(EditText et) {
        et.setFocusable(true);
        et.setFocusableInTouchMode(true);
        et.requestFocus();
        final InputMethodManager inputManager = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(et, 1);
    }

    /**
     * 关闭软键盘
     */
    protected void closeSoftKeyboard(EditText et) {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // mContext must be an Activity. The keyboard is hidden only when some view in the window
        // has focus.
        if (inputMethodManager != null && ((Activity) mContext).getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        // The flag is cleared even when nothing was hidden, so the next keyboard close, whenever
        // it happens, keeps the panel.
        isExtAreaNeedHide = false ;
    }
}
