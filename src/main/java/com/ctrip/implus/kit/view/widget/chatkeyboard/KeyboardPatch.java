/*
 * Tracks whether the soft keyboard is open by listening to global layout passes of the window's
 * decor view, and pads the bottom of a given content view by the height the keyboard covers so the
 * content stays above it. enable() sets a soft input mode and registers the layout listener;
 * disable() sets another mode and removes that same listener. The state listener is called only
 * when the open or closed state changes.
 */
package com.ctrip.implus.kit.view.widget.chatkeyboard;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardPatch {

    private View contentView;
    private Activity activity;
    private View decorView;
    /**
     * Last state reported; a callback fires only when a layout pass flips it, so repeated layouts
     * with the keyboard up produce a single call.
     */
    private boolean isOpend = false;
    private KeyboardStateChangedListener listener;
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        public void onGlobalLayout() {
            Rect r = new Rect();
            KeyboardPatch.this.decorView.getWindowVisibleDisplayFrame(r);
            int screenHeight = KeyboardPatch.this.decorView.getContext().getResources().getDisplayMetrics().heightPixels;
            // Screen 1920 with visible frame bottom 1200 gives 720 px covered; a frame that
            // reaches the screen bottom gives 0, which counts as closed.
            int heightDifference = screenHeight - r.bottom;
            // Padding is set only when it differs, so an unchanged layout does not request another
            // pass; left, top and right padding are set to 0.
            if (KeyboardPatch.this.contentView != null && KeyboardPatch.this.contentView.getPaddingBottom() != heightDifference) {
                KeyboardPatch.this.contentView.setPadding(0, 0, 0, heightDifference);
            }
            if (heightDifference != 0) {
                if (!KeyboardPatch.this.isOpend) {
                    KeyboardPatch.this.isOpend = true;
                    if (KeyboardPatch.this.listener != null) {
                        KeyboardPatch.this.listener.onChanged(KeyboardPatch.this.isOpend);
                    }
                }
            } else if (KeyboardPatch.this.isOpend) {
                KeyboardPatch.this.isOpend = false;
                if (KeyboardPatch.this.listener != null) {
                    KeyboardPatch.this.listener.onChanged(KeyboardPatch.this.isOpend);
                }
            }

        }
    };

    public KeyboardPatch(Activity act, View contentView) {
        this.activity = act;
        this.decorView = act.getWindow().getDecorView();
        this.contentView = contentView;
    }

    public void enable() {
        this.activity.getWindow().setSoftInputMode(18);
        // On SDK versions below 19 only the soft input mode changes and no state is tracked.
        if (Build.VERSION.SDK_INT >= 19) {
            this.decorView.getViewTreeObserver().addOnGlobalLayoutListener(this.onGlobalLayoutListener);
        }

    }

    public void setListener(KeyboardStateChangedListener listener) {
        this.listener = listener;
    }

    public void disable() {
        this.activity.getWindow().setSoftInputMode(34);
        if (Build.VERSION.SDK_INT >= 19) {
            this.decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this.onGlobalLayoutListener);
        }

    }

    public interface KeyboardStateChangedListener {

        void onChanged(boolean isOpened);
    }
}
