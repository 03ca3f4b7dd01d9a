/*
 * Shows or hides the soft keyboard for a given view, getting InputMethodManager from that view's
 * Context. Null views and views without a Context are ignored.
 */
package com.ctrip.implus.kit.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.ctrip.implus.lib.utils.ThreadUtils;

public class InputMethodUtils {

    /**
     * The manager is fetched on the calling thread, and the hide call is posted through
     * ThreadUtils.runOnUiThread. HIDE_NOT_ALWAYS leaves a keyboard shown with SHOW_FORCED open.
     */
    public static void hideSoftKeyboard(final View view) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        if (context == null) {
            return;
        }
        final InputMethodManager mInputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); //隐藏当前的虚拟键盘
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    /**
     * Runs showSoftInput directly on the calling thread with no flags, so the keyboard is
     * requested for this view only as an implicit show.
     */
    public static void showSoftKeyboard(View view) {
        if (view == null) {
            return;
        }

        Context context = view.getContext();
        if (context != null) {
            InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.showSoftInput(view, 0);
        }
    }
}
