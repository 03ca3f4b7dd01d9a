/*
 * Static helpers that read device and package facts from the platform: model, brand, installed
 * version name, and whether the app is debuggable.
 */
package com.lanvonix.ablivedetectkit.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class ApplicationUtils {

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getClientVersion(Context context) {
        PackageInfo pi;
        // This fallback is returned when context is null or when the package lookup throws
        // NameNotFoundException.
        String version = "unknown version";

        if (context != null) {
            PackageManager pm = context.getPackageManager();
            try {
                pi = pm.getPackageInfo(context.getPackageName(), 0);
                version = pi.versionName;
            } catch (PackageManager.NameNotFoundException ex) {

            }
        }

        return version;
    }

    public static boolean isDebugPkg(Context context) {

        // Tests the FLAG_DEBUGGABLE bit of the app's flags. A null ApplicationInfo gives false,
        // and a null context throws.
        if (context.getApplicationInfo() != null && 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            return true;
        }
        return false;
    }
}
