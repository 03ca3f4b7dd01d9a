/*
 * Shared keys and values used across the app: preference keys, broadcast action names, and a few
 * mutable static fields. Fields without final can be reassigned at runtime by any caller, so their
 * value depends on who last wrote them.
 */
package com.nornetec.android.srm.utils;

import com.nornetec.android.srm.model.IdInfos;

import java.util.concurrent.atomic.AtomicBoolean;

public class Constant {
    //保存自动登录所需id信息的key 自动登录时需要，手动登录时不需要
    public static final String KEY_SHARED_IDINFOS = "idInfos";
    public static final String USER_INFO = "userInfo";
    public static final String KEY_CONFIG = "config";
    public static final String DEV_CODE = "5YYX5LQS5A6I5QC";

    /**
     * Shared by the whole process and null until some caller assigns it.
     */
    public static IdInfos idInfos;

    /**
     * 消息类型
     */
    public static final String APP_DOWNLOAD_DONE = "com.nornetec.android.srm.APP_DOWNLOAD_DONE";
    public static final String APP_DOWNLOAD_ERROR = "com.nornetec.android.srm.APP_DOWNLOAD_ERROR";
    public static final String MODULE_DOWNLOAD_DONE = "com.nornetec.android.srm.MODULE_DOWNLOAD_DONE";
    public static final String MODULE_DOWNLOAD_ERROR = "com.nornetec.android.srm_MODULE_DOWNLOAD_ERROR";

    /**
     * Not final, so these preference keys can be changed at runtime.
     */
    public static String VERSION_INFO = "versionInfo";
    public static String NEW_MODULE_FLAG = "newModuleFlag";//是否可以升级离线包
    public static String NEW_MODULE_VERSION_INFO = "newModuleVersionInfo";//最新离线包版本
    public static String HAS_NEW_VERSION = "hasNewVersion";//是否可以显示小红点
    public static String HAS_NEW_FUNCTION = "newFunction";//是否需要升级App

    /**
     * Starts as true and can be read or flipped atomically from any thread.
     */
    public static AtomicBoolean UPDATE_VERSION = new AtomicBoolean(true);//检查版本更新

    public static final String IS_FIRST_START = "is_first_start";//首次启动app
    public static final String IS_LOGINED = "is_logined";//是否已登录
    public static final String IS_OPEN_JPPUSH = "open_jpush";
    public static final String TAB_CONFIG = "tab_config";//tab配置文件对应的key
    public static final String JPUSH_ALIAS_KEY = "jpush_alias_key";

    /**
     * anban相关参数
     */
    public static String LANVONIX_APP_ID = "YOUR_LANVONIX_APP_ID";

}
