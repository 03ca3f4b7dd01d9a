/*
 * Answers questions about this app's processes and tasks through ActivityManager. Each method
 * catches any exception and returns a neutral answer, either an empty name or false, so callers
 * never see errors from the system service.
 */
package com.ctrip.implus.lib.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Process;

import java.util.List;

/**
 * Process and task facts about this app.
 */
public class PackageManagerUtil {

    /**
     * The name of the current process, or "" when it cannot be found.
     */
    public static String getCurProcessName(Context context) {
        // The process list covers several processes; matching on this pid picks the one this code
        // is running in.
        int pid = Process.myPid();
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The list may be null, in which case the loop is skipped and the empty name is
            // returned.
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        } catch (Exception e) {
            // fall through
        }
        return "";
    }

    /**
     * True when a process of this package is in the foreground.
     */
    public static boolean isRunningForeground(Context context) {
        // A null context gives false before any service is queried.
        if (context == null) {
            return false;
        }
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            if (processes == null) {
                return false;
            }
            String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // startsWith also matches the app's extra processes named like pkg:push, as well
                // as pkg itself; a process of another package whose name begins with this package
                // name would match too.
                if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && info.processName != null && info.processName.startsWith(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            // fall through
        }
        return false;
    }

    /**
     * True when the top activity of the app's task is the named class.
     */
    public static boolean isTopActivity(Context context, String className) {
        // A null context or an empty class name gives false.
        if (context == null || StringUtils.isEmpty(className)) {
            return false;
        }
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for only the first task, the most recent one; newer platforms may limit this
            // list to the caller's own tasks.
            List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty()) {
                ComponentName top = tasks.get(0).topActivity;
                // Compares the full class name, so the caller must pass a fully qualified name
                // such as a.b.MainActivity, not just MainActivity.
                return top != null && className.equals(top.getClassName());
            }
        } catch (Exception e) {
            // fall through
        }
        return false;
    }
}
