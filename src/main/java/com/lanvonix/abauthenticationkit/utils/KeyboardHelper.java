/*
 * Detects the system keyboard from layout changes. onCreate registers a global layout listener on
 * the content view, and on each layout pass it measures how much of the root view lies below the
 * visible window frame. keyboardHeight holds the last height reported, 0 while hidden, so the
 * listener is told only of changes. Nothing is reported before onCreate runs, and each call to it
 * adds one more layout listener.
 */
package com.lanvonix.abauthenticationkit.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's visible area and tells when the system keyboard opens or closes.
 */
public class KeyboardHelper {
    private final Activity activity;
    private OnKeyboardStatusChangeListener onKeyboardStatusChangeListener;
    private int keyboardHeight;

    public KeyboardHelper(Activity activity) {
        this.activity = activity;
    }

    public void onCreate() {
        final View content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                content.getWindowVisibleDisplayFrame(visible);
                int screenHeight = content.getRootView().getHeight();
                // Example: a root height of 2000 and visible.bottom of 1200 give covered 800,
                // which is above 2000 / 4 = 500, so onKeyboardShow(800) fires; a 100 px strip is
                // below 500 and counts as hidden.
                int covered = screenHeight - visible.bottom;
                // A covered strip of more than a quarter of the screen is a keyboard; less is a
                // navigation bar.
                if (covered > screenHeight / 4) {
                    // A resize of an open keyboard reports onKeyboardShow again with the new
                    // height; the same height is not reported twice.
                    if (covered != keyboardHeight) {
                        keyboardHeight = covered;
                        if (onKeyboardStatusChangeListener != null) {
                            onKeyboardStatusChangeListener.onKeyboardShow(covered);
                        }
                    }
                } else if (keyboardHeight != 0) {
                    // Saved before the reset so that the hidden callback receives the height that
                    // was open.
                    int hiddenHeight = keyboardHeight;
                    keyboardHeight = 0;
                    if (onKeyboardStatusChangeListener != null) {
                        onKeyboardStatusChangeListener.onKeyboardHidden(hiddenHeight);
                    }
                }
            }
        });
    }

    public void setOnKeyboardStatusChangeListener(OnKeyboardStatusChangeListener onKeyboardStatusChangeListener) {
        this.onKeyboardStatusChangeListener = onKeyboardStatusChangeListener;
    }

    public interface OnKeyboardStatusChangeListener {
        void onKeyboardShow(int keyboardHeight);

        void onKeyboardHidden(int keyboardHeight);
    }
}
