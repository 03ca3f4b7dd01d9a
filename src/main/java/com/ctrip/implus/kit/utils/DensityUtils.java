/*
 * Converts dp and sp to pixels and reports screen and system bar sizes, using the system display
 * metrics whenever no context is given.
 */
package com.ctrip.implus.kit.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸与单位换算工具类
 */
public class DensityUtils {

    public static int dp2px(Context context, float dpValue) {
        final float scale = getMetrics(context).density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel; e.g. 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        final float fontScale = getMetrics(context).scaledDensity;
        // sp uses scaledDensity, which includes the user's font size setting, so text scales with
        // it.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Width of the screen from the system resources, so it needs no context.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayWidthPixels(Context context) {
        return getMetrics(context).widthPixels;
    }

    /**
     * Real height of the display, navigation bar included where the window manager reports it.
     */
    public static int getDisplayHeightPixelsNew(Context context) {
        if (context != null) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                DisplayMetrics dm = new DisplayMetrics();
                // getRealMetrics measures the whole display rather than the area left for the app.
                wm.getDefaultDisplay().getRealMetrics(dm);
                if (dm.heightPixels > 0) {
                    return dm.heightPixels;
                }
            }
        }
        // Used when there is no context or window manager, or when the real height comes back as
        // 0.
        return getMetrics(context).heightPixels;
    }

    public static int getNavigationBarHeight(Context context) {
        // With no context, the system resources are used; they hold the same platform dimen.
        Resources resources = context == null ? Resources.getSystem() : context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Shared by every conversion: a null context falls back to the system-wide metrics instead of
     * failing.
     */
    private static DisplayMetrics getMetrics(Context context) {
        if (context == null) {
            return Resources.getSystem().getDisplayMetrics();
        }
        return context.getResources().getDisplayMetrics();
    }
}
