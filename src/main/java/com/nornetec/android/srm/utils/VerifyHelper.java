/*
 * Checks the camera permission both through the platform check and through the detection kit's
 * PermissionUtil, and if either reports it missing, asks the user for it.
 */
package com.nornetec.android.srm.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.lanvonix.ablivedetectkit.util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

public class VerifyHelper {
    private Context context;

    public VerifyHelper(Context context) {
        this.context = context;
    }

    //检查app必需的权限包含动态权限和以前静态权限
    public boolean isGranterPermissionForApp() {
        boolean granted = true;
        try {
            List<String> needRequestPermissions = new ArrayList<String>();
            //动态申请的权限--必需
            if (!isGrantedPermission())
                needRequestPermissions.add(Manifest.permission.CAMERA);
            // Either failing check adds CAMERA once; the contains test keeps it from being listed
            // twice.
            if (!PermissionUtil.getInstance().isHasPermission() && !needRequestPermissions.contains(Manifest.permission.CAMERA))
                needRequestPermissions.add(Manifest.permission.CAMERA);
            if (needRequestPermissions.size() > 0) {
                // The request is asynchronous with request code 1, so false is returned even if
                // the user then grants it. A non-Activity context throws, caught below as false.
                ActivityCompat.requestPermissions((Activity) context, needRequestPermissions.toArray(new String[needRequestPermissions.size()]), 1);
                granted = false;
            } else {
                granted = true;
            }
        } catch (Throwable e) {
            granted = false;
        }
        return granted;
    }

    //检测权限 Manifest.permission.CAMERA
    private boolean isGrantedPermission() {
        int permission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA);
        if (permission == PackageManager.PERMISSION_GRANTED)
            return true;
        else
            return false;
    }
}
