/*
 * Holds process-wide static settings for the SDK environment and the debug flag, which default to
 * PRO and off.
 */
package com.ctrip.implus.lib.utils;

import com.ctrip.implus.lib.sdkenum.IMPlusEnv;

public class IMPlusEnvUtils {

    /**
     * setEnvType ignores null and getEnvType resets a null back to PRO, so getEnvType and
     * isProductEnv always see a non-null value.
     */
    private static IMPlusEnv environment = IMPlusEnv.PRO;
    private static boolean isDebugEnable = false;


    /**
     * 是否为正式环境
     */
    public static boolean isProductEnv() {
        return getEnvType() == IMPlusEnv.PRO;
    }

    /**
     * 获取 正式服,测试服
     */
    public static IMPlusEnv getEnvType() {
        if (null == environment) {
            environment = IMPlusEnv.PRO;
        }
        return environment;
    }

    /**
     * 设置环境，null 时保持不变
     */
    public static void setEnvType(IMPlusEnv environment) {
        if (environment != null) {
            IMPlusEnvUtils.environment = environment;
        }
    }

    public static boolean isDebugEnable() {
        return isDebugEnable;
    }

    /**
     * 设置IM打印
     */
    public static void setDebugEnable(boolean isDebug) {
        isDebugEnable = isDebug;
    }
}
