/*
 * Carries the parameters the app passes to the IM SDK at startup: app id, client id, version,
 * environment, debug flag, notification switch, channel, UBT mode and the multi-language flag.
 * Values come in only through the three constructors, which assign fields one by one rather than
 * chaining to each other. Apart from setIsNeedI18N, the object cannot be changed after it is
 * built.
 */
package com.ctrip.implus.lib.model;

import com.ctrip.implus.lib.logtrace.UBTModeType;
import com.ctrip.implus.lib.sdkenum.IMPlusEnv;

/**
 * 用来传递IMSDK相关参数的类
 */
public class ConfigInfo {
    /**
     * 客户端接入IMSDK时，分配的AppId
     */
    private String appId;
    /**
     * 运行环境
     */
    private IMPlusEnv environment;
    /**
     * 是否为调试模式
     */
    private boolean isDebug;

    /**
     * 客户端标识
     */
    private String clientId;

    /**
     * 版本号
     */
    private String appVersion;

    /**
     * 是否开启SDK内的消息通知
     */
    private boolean enableMsgNotify;

    /**
     * 渠道号
     */
    private String channel;

    /**
     * UBT打点模式
     */
    private UBTModeType ubtModeType;

    //是否需要多语言
    private boolean isNeedI18N;

    /**
     * The argument order (appId, clientId, appVersion, environment, ...) differs from the field
     * order. This shortest form leaves ubtModeType null and isNeedI18N false.
     */
    public ConfigInfo(String appId, String clientId, String appVersion, IMPlusEnv environment, boolean isDebug,boolean enableMsgNotify,String channel){
        this.appId = appId;
        this.environment = environment;
        this.isDebug = isDebug;
        this.clientId = clientId;
        this.appVersion = appVersion;
        this.enableMsgNotify = enableMsgNotify;
        this.channel = channel;
    }

    /**
     * This adds ubtModeType but still leaves isNeedI18N false unless setIsNeedI18N is called
     * afterwards.
     */
    public ConfigInfo(String appId, String clientId, String appVersion, IMPlusEnv environment, boolean isDebug,boolean enableMsgNotify,String channel,UBTModeType ubtModeType){
        this.appId = appId;
        this.environment = environment;
        this.isDebug = isDebug;
        this.clientId = clientId;
        this.appVersion = appVersion;
        this.enableMsgNotify = enableMsgNotify;
        this.channel = channel;
        this.ubtModeType = ubtModeType;
    }

    /**
     * This is the only constructor that sets every field. Any field added later must be assigned
     * in each constructor separately.
     */
    public ConfigInfo(String appId, String clientId, String appVersion, IMPlusEnv environment, boolean isDebug,boolean enableMsgNotify,String channel,UBTModeType ubtModeType,boolean isNeedI18N){
        this.appId = appId;
        this.environment = environment;
        this.isDebug = isDebug;
        this.clientId = clientId;
        this.appVersion = appVersion;
        this.enableMsgNotify = enableMsgNotify;
        this.channel = channel;
        this.ubtModeType = ubtModeType;
        this.isNeedI18N = isNeedI18N;
    }

    public String getAppId() {
        return appId;
    }

    public IMPlusEnv getEnvironment() {
        return environment;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public String getClientId() {
        return clientId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public boolean isEnableMsgNotify() {
        return enableMsgNotify;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * This returns null when the seven-argument constructor was used.
     */
    public UBTModeType getUbtModeType() {
        return ubtModeType;
    }

    public boolean isNeedI18N() {
        return isNeedI18N;
    }

    /**
     * The multi-language flag is the only value that can change after construction.
     */
    public void setIsNeedI18N(boolean isNeedI18N) {
        this.isNeedI18N = isNeedI18N;
    }
}
