/*
 * Static factories that return a fresh PermissionChecker or PermissionRequest bound to the given
 * context on each call.
 */
package android.common.lib.permission;

import android.content.Context;

/**
 * 描述:权限工具类
 */
public class PermissionUtils {

    public static PermissionChecker obtainChecker(Context context){
        return new PermissionChecker(context);
    }

    public static PermissionRequest obtainRequest(Context context){
        return new PermissionRequest(context);
    }

}
