/*
 * Looks up views by id inside an Activity, a Dialog or a View, returning null instead of failing
 * when the container or its window is absent.
 */
package com.ctrip.implus.kit.utils;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;

public class FindViewUtils {

    /**
     * The cast to T is unchecked; asking for the wrong view type fails with ClassCastException
     * where the caller assigns the result.
     */
    public static <T extends View> T findView(@NonNull Activity target, @IdRes int id) {
        T t = null;
        if (target != null) {
            Window window = target.getWindow();
            // A window can be null, for example before a dialog is created, so the lookup is
            // skipped rather than dereferenced.
            t = (T) (window != null ? window.findViewById(id) : null);
        }
        return t;
    }

    public static <T extends View> T findView(@NonNull Dialog target, @IdRes int id) {
        T t = null;
        if (target != null) {
            Window window = target.getWindow();
            t = (T) (window != null ? window.findViewById(id) : null);
        }
        return t;
    }

    public static <T extends View> T findView(@NonNull View view, @IdRes int id) {
        return view == null ? null : (T) view.findViewById(id);
    }

}
