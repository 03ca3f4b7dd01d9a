/*
 * Status bar helpers: switching dark icons on or off and reading the bar's height from the
 * platform resources.
 */
package com.ctrip.implus.kit.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

/**
 * 状态栏工具类
 */
public class CtripStatusBarUtil {

    /**
     * Light mode draws dark status-bar icons over a light bar (Android 6.0 and later).
     */
    public static void setStatusBarLightMode(Activity activity, boolean lightMode) {
        // Versions before Android 6.0 lack the light status bar flag, so nothing changes there; a
        // null activity is also ignored.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // Starts from the current flags so other system UI bits survive; only the light bar bit is
        // set or cleared.
        int flags = decorView.getSystemUiVisibility();
        if (lightMode) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimen by name and returns 0 when the resource is absent.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
