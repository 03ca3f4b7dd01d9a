package com.ctrip.implus.kit.utils;

/**
 * 防连击控件
 */

public class FastClickChecker {

    private static final long DEFAULT_DELAY_TIME = 800;
    private static long lastClickTime;

    /**
     * 防快速点击
     *
     * @return true 为有效点击， false 为延迟点击
     */
    public static boolean isClickValidate() {
        return isClickValidate(DEFAULT_DELAY_TIME);
    }


    /**
     * 防快速点击
     *
     * @param delayTime 两次点击时间差
     * @return true 为有效点击， false 为延迟点击
     */
    public static boolean isClickValidate(long delayTime) {
        long time = System.currentTimeMillis();
        long timeD = Math.abs(time - lastClickTime);
        if (timeD > delayTime) {
            lastClickTime = time;
            return true;
        }
        return false;
    }

}
