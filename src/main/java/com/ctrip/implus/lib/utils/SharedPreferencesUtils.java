package com.ctrip.implus.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ctrip.implus.lib.manager.IMPlusAccountManager;

import java.util.Map;

/**
 * 负责保存项目中配置文件的工具类
 */
public class SharedPreferencesUtils {

    // 文件名
    public static final String FILE_NAME = "implus_config";

    /**
     * @param context
     * @param key
     * @param value
     * @description 设置int变量
     */
    public static void put(Context context, String key, int value) {
        // Every call resolves the file through getFileName, so reads and writes go to the file of
        // whichever account is current at the time of the call.
        SharedPreferences sp = context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // right after already sees the new value.
        editor.apply();
    }

    /**
     * @param context
     * @param key
     * @param value
     * @description 设置String变量
     */
    public static void put(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * @param context
     * @param key
     * @param value
     * @description 设置boolean变量
     */
    public static void put(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * @param context
     * @param key
     * @param value
     * @description 设置float变量
     */
    public static void put(Context context, String key, float value) {
        SharedPreferences sp = context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    /**
     * @param context
     * @param key
     * @param value
     * @description 设置long变量
     */
    public static void put(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * @param context
     * @param key
     * @param defValue
     * @return
     * @description 获取int变量
     */
    public static int get(Context context, String key, int defValue) {
        SharedPreferences sp = context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
        // If the key was stored with another type, such as a String, getInt throws
        // ClassCastException instead of returning defValue.
        return sp.getInt(key, defValue);
    }

    /**
     * @param context
     * @param key
     * @param defValue
     * @return
     * @description 获取String变量
     */
    public static String get(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    /**
     * @param context
     * @param key
     * @param defValue
     * @return
     * @description 获取boolean变量
     */
    public static Boolean get(Context context, String key, boolean defValue) {
        SharedPreferences sp = context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
        return sp.getBoolean(key, defValue);
    }

    /**
     * @param context
     * @param key
     * @param defValue
     * @return
     * @description 获取float变量
     */
    public static float get(Context context, String key, float defValue) {
        SharedPreferences sp = context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
        return sp.getFloat(key, defValue);
    }

    /**
     * @param context
     * @param key
     * @param defValue
     * @return
     * @description 获取long变量
     */
    public static long get(Context context, String key, long defValue) {
        SharedPreferences sp = context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
        return sp.getLong(key, defValue);
    }

    /**
     * @param context
     * @param key
     *            移除已经保存的值
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * 清空文件里的所有内容
     * 
     * @param context
     *            context
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Only the current account's file is emptied; files kept for other uids stay as they are.
        editor.clear();
        editor.apply();
    }

    /**
     * @param context
     * @param key
     * @return
     * @description 检查Key值是否存在
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * @param context
     * @return
     * @description 返回所有的键值对
     */
    public static Map<String, ?> getAll(Context context) {
        // The map holds only the entries of the current account's file.
        SharedPreferences sp = context.getSharedPreferences(getFileName(), Context.MODE_PRIVATE);
        return sp.getAll();
    }

    /**
     * With uid "u1" the file is "implus_config_u1", so switching accounts switches files and each
     * account keeps its own settings.
     */
    private static String getFileName() {
        return FILE_NAME + "_" + IMPlusAccountManager.getInstance().getUid();
    }
}
