/*
 * Decides whether all given permissions are usable by checking, for this process, the runtime
 * grant and then the matching app-op mode where one exists.
 */
package android.common.lib.permission;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 描述:权限检查器
 */
public class PermissionChecker {

    private Context mContext;

    public PermissionChecker(Context context) {
        mContext = context;
    }

    public boolean hasPermission(String... permission){
        return hasPermission(Arrays.asList(permission));
    }

    public boolean hasPermission(List<String> permissionList){
        boolean hasPermission = true;

        // Below API 23 the result is always true; an empty list is also true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AppOpsManager manager = null;
            for (String permission : permissionList) {
                if (mContext.checkPermission(permission,
                        Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_DENIED) {
                    return false;
                }

                // Permissions with no app op give an empty or null op and skip this check.
                String op = AppOpsManager.permissionToOp(permission);
                if (!TextUtils.isEmpty(op)) {
                    if (manager == null) {
                        // Fetched lazily, at most once per call, and only when some permission has
                        // an op.
                        manager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
                    }
                    int result = manager.checkOpNoThrow(op, Process.myUid(), mContext.getPackageName());
                    // MODE_FOREGROUND counts as allowed alongside MODE_ALLOWED.
                    if (result != AppOpsManager.MODE_ALLOWED && result != AppOpsManager.MODE_FOREGROUND) {
                        return false;
                    }
                }
            }
        }
        return hasPermission;
    }

}
