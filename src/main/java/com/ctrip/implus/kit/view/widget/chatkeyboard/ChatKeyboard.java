/*
 * Coordinates a chat screen's soft keyboard with a bottom expand panel that holds an emoji panel
 * and a function panel, so that only one of them fills the bottom area at a time. The public
 * button and touch handlers check whether the expand panel is shown and whether the keyboard
 * currently measures as open, then show a panel, hide it, or bring the keyboard back. Keyboard
 * height is measured from the window's visible frame and saved in shared preferences, and the
 * expand panel is sized to that height so it takes the keyboard's place. When the keyboard is
 * closed, the saved height or a default is used instead. If no height has been saved yet,
 * construction opens the keyboard after a delay just to record it.
 */
package com.ctrip.implus.kit.view.widget.chatkeyboard;

import android.app.Activity;
import android.common.lib.logcat.L;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.InputMethodUtils;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.SharedPreferencesUtils;

public class ChatKeyboard {

    /**
     * Fallback panel height in pixels, used only while no measured keyboard height has been saved.
     */
    private static final int SOFT_KEYBOARD_HEIGHT_DEFAULT = 654;
    /**
     * Preference key for the saved keyboard height; whether it exists also decides if init() opens
     * the keyboard to measure it.
     */
    private static final String KEY_SOFT_KEYBOARD_HEIGHT = "SoftKeyboardHeight";

    private Activity activity;
    private View contentView;
    private EditText editText;

    private View expandPanelView; // 底部弹出面板
    private View emojiPanelView; // 底部表情面板
    private View functionPanelView; // 底部功能面板

    /**
     * Created on the constructing thread and used only to delay opening and measuring the
     * keyboard.
     */
    private Handler handler;
    private OnPanelActionClickListener actionClickListener;
    private OnPanelVisibilityChangeListener panelVisibilityChangeListener;

    public ChatKeyboard(Activity activity, EditText editText, View expandPanelView, View contentView) {
        init(activity, editText, expandPanelView, contentView);
    }

    private void init(final Activity activity, EditText editText, View expandPanelView, View contentView) {
        this.activity = activity;
        this.editText = editText;
        this.expandPanelView = expandPanelView;
        this.contentView = contentView;

        // Both panels are looked up inside the expand panel, so either one is visible on screen
        // only while the expand panel is visible too.
        emojiPanelView = this.expandPanelView.findViewById(R.id.panel_emoji);
        functionPanelView = this.expandPanelView.findViewById(R.id.panel_function);

        // A finished touch on the content area closes an open panel without bringing the keyboard
        // back, or else hides the keyboard; returning false leaves the event unconsumed so the
        // content still gets it.
        this.contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (ChatKeyboard.this.expandPanelView.isShown()) {
                        hideExpandPanel(false);
                    } else if (isSoftKeyboardShown()) {
                        hideSoftKeyboard();
                    }
                }

                return false;
            }
        });

        handler = new Handler();

        init();
    }

    private void init() {
        // Runs only on the first use, before any height is saved: the keyboard opens after 200 ms
        // with measuring turned on, so the first panel shown can use a real height instead of the
        // default.
        if (!SharedPreferencesUtils.contains(ContextHolder.getContext(), KEY_SOFT_KEYBOARD_HEIGHT)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSoftKeyboard(true);
                }
            }, 200);
        }
    }

    /**
     * 「更多」按钮事件
     */
    public void onMoreBtnClick() {
        // When the function panel is already open, it is closed and the keyboard returns; when the
        // emoji panel is open, the expand panel stays and switches content; otherwise the function
        // panel opens, and showFunctionPanel hides the keyboard itself if it measures as open.
        if (expandPanelView.isShown()) {
            if (functionPanelView.isShown()) {
                lockContentViewHeight();
                hideExpandPanel(true);
                unlockContentViewHeight();
            } else {
                showFunctionPanel();
            }
        } else {
            if (isSoftKeyboardShown()) {
                lockContentViewHeight();
                showFunctionPanel();
                unlockContentViewHeight();
            } else {
                showFunctionPanel();
            }
        }
    }

    /**
     * 「表情」按钮事件
     */
    public void onEmojiBtnClick() {
        // Mirrors onMoreBtnClick with the two panels swapped.
        if (expandPanelView.isShown()) {
            if (emojiPanelView.isShown()) {
                lockContentViewHeight();
                hideExpandPanel(true);
                unlockContentViewHeight();
            } else {
                showEmojiPanel();
            }
        } else {
            if (isSoftKeyboardShown()) {
                lockContentViewHeight();
                showEmojiPanel();
                unlockContentViewHeight();
            } else {
                showEmojiPanel();
            }
        }
    }

    /**
     * 「输入框」点击事件
     */
    public void onInputViewTouch() {
        // Swaps an open panel back for the keyboard; when no panel is shown, nothing happens here.
        if (expandPanelView.isShown()) {
            lockContentViewHeight();
            hideExpandPanel(true);
            unlockContentViewHeight();
        }
    }

    /**
     * 「主界面」点击事件
     */
    public void onContentViewTouch() {
        if (expandPanelView.isShown()) {
            hideExpandPanel(false);
        } else if (isSoftKeyboardShown()) {
            hideSoftKeyboard();
        }
    }

    /**
     * 拦截「返回按钮事件」
     */
    public boolean interceptBackPress() {
        // Back is consumed only to close an open panel; an open keyboard alone leaves the result
        // false.
        boolean isInterceptBack = false;
        if (expandPanelView.isShown()) {
            hideExpandPanel(false);
            isInterceptBack = true;
        }

        return isInterceptBack;
    }

    private void lockContentViewHeight() {
    }

    private void unlockContentViewHeight() {
    }

    /**
     * 获取软键盘的实际高度
     */
    private int getSoftKeyboardHeight() {
        // Height is screen height minus visible frame height minus status bar: screen 1920, frame
        // 72..1200 (1128 high) and status bar 72 give 1920 - 1128 - 72 = 720. A frame that fills
        // all but the status bar gives 0, and negatives are clamped to 0.
        Rect r = new Rect();

        /**
         * decorView是window中的最顶层view，可以从window中通过getDecorView获取到decorView。
         * 通过decorView获取到程序显示的区域。
         */
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int displayHeight = r.bottom - r.top;

        /**
         * 获取屏幕显示区域的高度
         */
        int screenHeight = getAvailableScreenHeight(activity);

        /**
         * 状态栏的高度
         */
        int statusBarHeight = getStatusBarHeight(activity);

        int softInputHeight = Math.max(0, screenHeight - displayHeight - statusBarHeight);

        L.d("displayHeight  = " + displayHeight);
        L.d("availableHeight = " + screenHeight);
        L.d("softInputHeight = " + softInputHeight);

        // Zero means the keyboard is closed and is never saved, so the last real height survives;
        // any call, including isSoftKeyboardShown, refreshes the saved value.
        if (softInputHeight != 0) {
            SharedPreferencesUtils.put(ContextHolder.getContext(), KEY_SOFT_KEYBOARD_HEIGHT, softInputHeight);
        }

        return softInputHeight;
    }

    /**
     * 获取底部面板的本地预存的高度
     */
    private int getSoftKeyboardHeightLocalValue() {
        // Returns the last saved nonzero height, or the 654 px default before any has been saved.
        int softInputHeight = SharedPreferencesUtils.get(
                ContextHolder.getContext(),
                KEY_SOFT_KEYBOARD_HEIGHT, SOFT_KEYBOARD_HEIGHT_DEFAULT);
        return softInputHeight;
    }

    /**
     * 底部输入法是否弹起
     */
    private boolean isSoftKeyboardShown() {
        // Open means a nonzero measured height, so calling this also saves that height as a side
        // effect.
        return (getSoftKeyboardHeight() != 0 ? true : false);
    }

    /**
     * 显示软键盘
     *
     * @param saveSoftKeyboardHeight 如果需要保存软键盘的高度
     */
    private void showSoftKeyboard(boolean saveSoftKeyboardHeight) {
        //显示软件盘，需要获得软件盘的焦点
        editText.requestFocus();
        // Focus is requested first so the keyboard opens for this field.
        InputMethodUtils.showSoftKeyboard(editText);

        //需要获取键盘高度，在handler中延时200，然后获取键盘高度
        if (saveSoftKeyboardHeight) {
            // Measuring waits 200 ms so the window's visible frame has had time to shrink for the
            // keyboard.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //进行键盘高度的初始化工作
                    getSoftKeyboardHeight();
                }
            }, 200);
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftKeyboard() {
        InputMethodUtils.hideSoftKeyboard(editText);
    }

    /**
     * 显示底部表情面板
     */
    private void showEmojiPanel() {
        // An open keyboard supplies its live height and is then hidden, so the panel takes exactly
        // its place; a closed one leaves the saved or default height.
        int softInputHeight = getSoftKeyboardHeight();

        if (softInputHeight == 0) {
            softInputHeight = getSoftKeyboardHeightLocalValue();
        } else {
            hideSoftKeyboard();
        }

        // The layout params are changed in place; the visibility changes that follow request a new
        // layout.
        expandPanelView.getLayoutParams().height = softInputHeight;
        functionPanelView.setVisibility(View.GONE);
        expandPanelView.setVisibility(View.VISIBLE);
        emojiPanelView.setVisibility(View.VISIBLE);

        // The listener is optional and is told only after the panel is visible.
        if (panelVisibilityChangeListener != null) {
            panelVisibilityChangeListener.onShowEmojiPanel();
        }
    }

    /**
     * 显示底部功能面板
     */
    private void showFunctionPanel() {
        int softInputHeight = getSoftKeyboardHeight();

        if (softInputHeight == 0) {
            softInputHeight = getSoftKeyboardHeightLocalValue();
        } else {
            hideSoftKeyboard();
        }

        expandPanelView.getLayoutParams().height = softInputHeight;
        expandPanelView.setVisibility(View.VISIBLE);
        emojiPanelView.setVisibility(View.GONE);
        functionPanelView.setVisibility(View.VISIBLE);

        if (panelVisibilityChangeListener != null) {
            panelVisibilityChangeListener.onShowFunctionPanel();
        }
    }

    /**
     * Does nothing unless the panel is shown. The listener learns which child was visible before
     * the panel goes GONE, since afterwards neither child reports as shown. Passing true brings
     * the keyboard back without measuring it again.
     */
    public void hideExpandPanel(boolean isShowSoftKeyboard) {
        if (expandPanelView.isShown()) {
            if (panelVisibilityChangeListener != null) {
                if (emojiPanelView.isShown()) {
                    panelVisibilityChangeListener.onHideEmojiPanel();
                } else if (functionPanelView.isShown()) {
                    panelVisibilityChangeListener.onHideFunctionPanel();
                }
            }

            expandPanelView.setVisibility(View.GONE);

            if (isShowSoftKeyboard) {
                showSoftKeyboard(false);
            }
        }
    }

    /**
     * 获取屏幕显示区域高度
     */
    public int getAvailableScreenHeight(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Height in pixels of the default display as reported by its metrics.
        return dm.heightPixels;
    }

    /**
     * 获取状态栏（通知栏）高度
     */
    public int getStatusBarHeight(Activity activity) {
        // Looks up the platform's status bar dimension by name at run time.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return activity.getResources().getDimensionPixelSize(resourceId);
    }

    public void setPanelVisibilityChangeListener(OnPanelVisibilityChangeListener panelVisibilityChangeListener) {
        this.panelVisibilityChangeListener = panelVisibilityChangeListener;
    }

    public void setActionClickListener(OnPanelActionClickListener actionClickListener) {
        this.actionClickListener = actionClickListener;
    }
}
