/*
 * Resolves display strings for the library through a localization class loaded by reflection,
 * whose static getStringWithAppid method is called with the fixed app id and a key. A resource id
 * is first read as a string, which is either returned as is or, when it starts with "key.", is
 * resolved through that reflected method or through a local R.string field. The Method is looked
 * up once and cached in a field shared by both getI18NString overloads. Any failure is logged and
 * yields an empty string.
 */
package com.ctrip.implus.lib.manager;

import android.common.lib.logcat.L;
import android.content.Context;

import com.ctrip.implus.lib.R;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SharkI18NManagerLib {
    private static SharkI18NManagerLib mInstance;

    private static final String APPID = "5167";

    /**
     * Lazily creates the shared instance, checking again inside the class lock so that concurrent
     * first calls create only one.
     */
    public static SharkI18NManagerLib getInstance() {
        if (mInstance == null) {
            synchronized (SharkI18NManagerLib.class) {
                if (mInstance == null) {
                    mInstance = new SharkI18NManagerLib();
                }
            }
        }
        return mInstance;
    }

    /**
     * Null until the first successful lookup, then reused by both overloads to skip Class.forName
     * and getMethod.
     */
    private Method getStringWithAppidMethod;

    public String getI18NString(String key) {
        String value = "";
        try {
            if (this.getStringWithAppidMethod == null) {
                Class<?> sharkClz = Class.forName("com.ctrip.ibu.localization.Shark");
                getStringWithAppidMethod = sharkClz.getMethod("getStringWithAppid", String.class, String.class, Object[].class);
            }
            // The method is static, so the invoke target is null, and an empty varargs array is
            // passed because the key has no format arguments.
            value = (String) getStringWithAppidMethod.invoke(null, APPID, key, new Object[]{});

        } catch (Exception e) {
            L.e("getI18NString throw exception, " + e.getMessage());
            L.exception(e);
            value = "";
        }
        return value;
    }

    public String getI18NString(Context context, int resId) {
        String strResult = "";
        // Negative ids, and a missing context even after falling back to ContextHolder, return "".
        if (resId < 0) {
            return strResult;
        }
        if (context == null) {
            context = ContextHolder.getContext();
        }
        if (context == null) {
            return strResult;
        }
        String key = context.getString(resId);
        if (StringUtils.isEmpty(key)) {
            return "";
        }
        // Strings without the prefix are returned unchanged. For "key.chat.title" with i18n off,
        // the name "chat_title" is looked up in R.string.
        if (key.startsWith("key.")) {
            try {
                if (IMPlusSettingManager.getInstance().isNeedI18N()) {
                    if (this.getStringWithAppidMethod == null) {
                        Class<?> sharkClz = Class.forName("com.ctrip.ibu.localization.Shark");
                        getStringWithAppidMethod = sharkClz.getMethod("getStringWithAppid", String.class, String.class, Object[].class);
                    }
                    strResult = (String) getStringWithAppidMethod.invoke(null, APPID, key, new Object[]{});
                } else {
                    String newStrKey = key.substring("key.".length()).replace(".", "_");
                    // If getStrResId finds no field it returns -1, getString then throws, and the
                    // catch below returns "".
                    strResult = context.getString(getStrResId(newStrKey));
                }
            } catch (Exception e) {
                L.e("getI18NString throw exception, " + e.getMessage());
                L.exception(e);
                strResult = "";
            }
        } else {
            strResult = key;
        }
        return strResult;
    }

    /**
     * 根据变量名字获取字符串ID值
     */
    public int getStrResId(String variableName) {
        int resId = -1;
        try {
            Field field = R.string.class.getDeclaredField(variableName);
            // The field is static, so the object passed to getInt is ignored.
            resId = field.getInt(field);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return resId;
    }

}
