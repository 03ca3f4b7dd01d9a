/*
 * Checks camera permission by opening the default camera, reading a private field through
 * reflection, and releasing the camera in finally. A holder class creates the single instance
 * lazily. with() stores an application context and returns that same instance, but isHasPermission
 * does not read the stored context.
 */
package com.lanvonix.ablivedetectkit.util;

import android.content.Context;
import android.hardware.Camera;

import java.lang.reflect.Field;

/**
 * 检查是否开启了摄像头权限。
 */

public class PermissionUtil {
    private Context mContext;

    /**
     * The JVM creates sInstance once, on first access, under class-initialization locking.
     */
    private static class PermissionUtilHolder {
        private static final PermissionUtil sInstance = new PermissionUtil();
    }

    private PermissionUtil() {
    }

    public static PermissionUtil getInstance() {
        return PermissionUtilHolder.sInstance;
    }

    public PermissionUtil with(Context context) {
        // Stores the application context, not the one passed in. A null context throws here.
        mContext = context.getApplicationContext();
        return PermissionUtilHolder.sInstance;
    }

    public boolean isHasPermission() {
        Camera mObjCamera = null;

        try {
            // Camera.open() returns null when there is no back-facing camera, and that case is
            // reported as granted.
            mObjCamera = Camera.open();
            if (mObjCamera == null) {
                return true;
            }
            Class clazz = mObjCamera.getClass();
            Field field = clazz.getDeclaredField("mHasPermission");
            field.setAccessible(true);
            return (boolean) field.get(mObjCamera);
        } catch (Exception e) {
            e.printStackTrace();
            // If mObjCamera is still null, open() itself threw, for example because access was
            // denied or the camera was busy, so false is returned.
            if (mObjCamera == null) {
                return false;
            }
        } finally {
            // Runs on every exit, including the returns above, so the camera is released before
            // the result reaches the caller.
            if (mObjCamera != null) {
                try {
                    mObjCamera.setPreviewCallback(null);
                    mObjCamera.release();
                    mObjCamera = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached when the camera opened but reading the field throws. Permission is then reported
        // as granted.
        return true;
    }
}
