/*
 * Keeps one application-wide Context in a static field; getContext returns null until setContext
 * runs.
 */
package android.common.lib.imageloader.utils;

import android.content.Context;

public class CommonUtil {

    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    public static void setContext(Context mContext) {
        CommonUtil.mContext = mContext.getApplicationContext();
    }
}
