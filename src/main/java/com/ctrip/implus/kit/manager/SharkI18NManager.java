/*
 * Resolves localized text for keys, either by calling the external Shark localization library
 * through reflection or, for resource keys, by turning them into a local string resource name.
 * Both getI18NString overloads share one cached reflective Method, which is looked up on first use
 * and reused afterwards. Every failure path yields an empty string rather than an exception.
 */
package com.ctrip.implus.kit.manager;

import android.common.lib.logcat.L;
import android.content.Context;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 国际化管理类
 */
public class SharkI18NManager {

    private static final String APPID = "5167";
    /**
     * Cached handle to the static getStringWithAppid(String, String, Object...) method, filled on
     * the first successful lookup by either getI18NString overload.
     */
    private Method getStringWithAppidMethod;
    private static SharkI18NManager mInstance;

    /**
     * Lazily creates the shared instance on first call, with a second null check inside the class
     * lock.
     */
    public static SharkI18NManager getInstance() {
        if (mInstance == null) {
            synchronized (SharkI18NManager.class) {
                if (mInstance == null) {
                    mInstance = new SharkI18NManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 根据国际化资源KEY获取对应的国际化文本字符串
     *
     * @param strKey 国际化语言资源KEY
     * @return 经国际化处理后的文本字符串
     */
    public String getI18NString(String strKey) {
        String strResult = "";

        try {
            if (null == getStringWithAppidMethod) {
                // Looking the class up by name means a missing localization library raises
                // ClassNotFoundException, which is caught below, and the method returns "".
                Class clazz = Class.forName("com.ctrip.ibu.localization.Shark");
                getStringWithAppidMethod = clazz.getMethod("getStringWithAppid", String.class, String.class, Object[].class);
            }
            // A null receiver is used because the target method is static; the empty array fills
            // its varargs parameter.
            Object result = getStringWithAppidMethod.invoke(null, APPID, strKey, new Object[]{});
            strResult = (String) result;
        } catch (Exception e) {
            L.e("getI18NString throw exception, " + e.getMessage());
            L.exception(e);
        }

        return strResult;
    }


    public String getI18NString(Context context, int strKeyResID) {
        String strResult = "";

        // A negative id, such as the -1 that getStrResId returns for an unknown name, gives ""
        // straight away.
        if (strKeyResID < 0) {
            return strResult;
        }

        if (null == context) {
            context = ContextHolder.getContext();
        }

        if (null == context) {
            return strResult;
        }

        String strKey = context.getString(strKeyResID);

        if (StringUtils.isEmpty(strKey)) {
            return strResult;
        }

        // Resource text without the "key." prefix is treated as final text and returned unchanged.
        if (!strKey.startsWith("key.")) {
            strResult = strKey;
        } else {
            try {
                boolean isNeedI18N = IMPlusSettingManager.getInstance().isNeedI18N();
                if (isNeedI18N) {
                    if (null == getStringWithAppidMethod) {
                        Class clazz = Class.forName("com.ctrip.ibu.localization.Shark");
                        getStringWithAppidMethod = clazz.getMethod("getStringWithAppid", String.class, String.class, Object[].class);
                    }
                    Object result = getStringWithAppidMethod.invoke(null, APPID, strKey, new Object[]{});
                    strResult = (String) result;
                } else {
                    // Example: "key.implus.audio.download.failed" becomes
                    // "implus_audio_download_failed". If no such R.string field exists,
                    // getStrResId gives -1, getString throws, and the catch leaves "".
                    String newStrKey = strKey.substring("key.".length()).replace(".", "_");
                    strResult = context.getString(getStrResId(newStrKey));
                }
            } catch (Exception e) {
                L.e("getI18NString throw exception, " + e.getMessage());
                L.exception(e);
            }
        }

        return strResult;
    }

    /**
     * 根据字符串Key的字符串内容取其string资源id
     */
    public int getStrResId(String strKey) {

        int iResID = -1;

        try {
            Class<R.string> clazz = R.string.class;

            Field f = clazz.getDeclaredField(strKey);

            // The field is static, so the object argument is ignored by reflection.
            iResID = f.getInt(f);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return iResID;
    }
}
