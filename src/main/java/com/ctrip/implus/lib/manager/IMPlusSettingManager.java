/*
 * Holds process-wide client settings and answers feature questions from a set of options supplied
 * by the server. Identity values such as app id, system code, language, channel and client id are
 * stored by callers and read back unchanged, while the OS type is detected on first read. The
 * option set comes from memory, or on first use from the agent database record, and stays cached
 * until release. Business-type checks find the service-type entry whose owner code matches and
 * read its option value, with "Y" meaning on and a default per feature. Account checks look only
 * at the agent option.
 */
package com.ctrip.implus.lib.manager;

import com.ctrip.implus.lib.R;
import com.ctrip.implus.lib.database.record.AgentRecord;
import com.ctrip.implus.lib.logtrace.UBTModeType;
import com.ctrip.implus.lib.model.ConfigOptionDetail;
import com.ctrip.implus.lib.model.ConfigOptionInfo;
import com.ctrip.implus.lib.model.ConfigOptionItem;
import com.ctrip.implus.lib.sdkenum.OSType;
import com.ctrip.implus.lib.utils.OSUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.List;

public class IMPlusSettingManager {
    private static final String IMPLUS_VERSION = "1.5";
    /**
     * volatile together with the double-checked lock in getInstance lets every thread see the
     * instance only once it is fully built.
     */
    private static volatile IMPlusSettingManager mInstance;
    /**
     * These defaults stay in effect until the setters replace them.
     */
    private String appId = "99999";
    private String systemCode = "32";
    private String lang = "01";
    private String appVersion;
    private String clientId;
    private UBTModeType ubtModeType = UBTModeType.USEUBT_APP;
    private String channel;
    private boolean isNeedI18N;
    private OSType osType;
    /**
     * Only stored and returned here; nothing in this class acts on it.
     */
    private boolean enableMsgNotify = false;//是否开启新消息通知，默认关闭


    private ConfigOptionInfo configOptionInfo;

    private IMPlusSettingManager() {
    }

    public static IMPlusSettingManager getInstance() {
        if (mInstance == null) {
            synchronized (IMPlusSettingManager.class) {
                if (mInstance == null) {
                    mInstance = new IMPlusSettingManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取是否开启新消息通知提醒
     */
    public boolean isEnableMsgNotify() {
        return enableMsgNotify;
    }

    /**
     * 设置开启通知栏消息提醒
     * true 开启
     * false 关闭
     *
     * @param enabled boolean
     */
    public void setEnableMsgNotify(boolean enabled) {
        this.enableMsgNotify = enabled;
    }

    public String getIMPlusVersion() {
        return IMPLUS_VERSION;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getSystemCode() {
        return systemCode;
    }

    public void setSystemCode(String systemCode) {
        this.systemCode = systemCode;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public UBTModeType getUbtModeType() {
        return ubtModeType;
    }

    public void setUbtModeType(UBTModeType ubtModeType) {
        this.ubtModeType = ubtModeType;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public boolean isNeedI18N() {
        return isNeedI18N;
    }

    public void setNeedI18N(boolean needI18N) {
        isNeedI18N = needI18N;
    }

    public OSType getOsType() {
        // Detected once as EMUI or UNKNOW and then cached. setOsType overrides the value, and
        // setting it to null makes the next call detect it again.
        if (osType == null) {
            if (OSUtils.isEmui()) {
                osType = OSType.EMUI;
            } else {
                osType = OSType.UNKNOW;
            }
        }

        return osType;
    }

    public void setOsType(OSType osType) {
        this.osType = osType;
    }

    /**
     * Forgets the cached options, which belong to the account that was signed in.
     */
    public void release() {
        configOptionInfo = null;
    }

    public ConfigOptionInfo getConfigOptionInfo() {
        // The memory copy is used first. A null result from the database is not cached, so every
        // later call asks the database again until options exist, and null is returned meanwhile.
        if (configOptionInfo != null) {
            return configOptionInfo;
        }
        //内存中没有时从数据库缓存读取
        ConfigOptionInfo tempConfig = AgentRecord.getInstance().getConfigOption();
        if (tempConfig != null) {
            configOptionInfo = tempConfig;
            return configOptionInfo;
        }
        return tempConfig;
    }

    /**
     * 通用判断服务端配置，默认False
     */
    public boolean isSupportFunction(String key, String accountTypeCode) {
        // Returns true only when the first service-type entry whose owner code equals
        // accountTypeCode holds a detail with this key and the value "Y"; every other case gives
        // false. Later entries with the same owner code are never examined. For example, with
        // entry "A" holding support_score=Y, the call ("support_score", "A") gives true and
        // ("support_score", "B") gives false.
        boolean isSupport = false;
        ConfigOptionInfo configOptionInfo = getConfigOptionInfo();
        if (configOptionInfo == null) {
            return isSupport;
        }
        List<ConfigOptionItem> serviceTypeOptions = configOptionInfo.getServiceTypeOptions();
        if (serviceTypeOptions == null || serviceTypeOptions == null || serviceTypeOptions.size() <= 0) {
            return isSupport;
        }
        for (ConfigOptionItem tempItem : serviceTypeOptions) {
            if (StringUtils.isEquals(tempItem.getOwnerCode(), accountTypeCode)) {
                List<ConfigOptionDetail> venOptionList = tempItem.getVenOptionList();
                if (venOptionList == null || venOptionList.size() <= 0) {
                    return isSupport;
                }
                for (ConfigOptionDetail tempDetail : venOptionList) {
                    // Key and value are matched together, so if the key appears twice, first as
                    // "N" and then as "Y", the result is still true.
                    if (tempDetail != null && StringUtils.isEquals(key, tempDetail.getOptionCode()) && StringUtils.isEquals("Y", tempDetail.getOptionValue())) {
                        isSupport = true;
                        break;
                    }
                }
                return isSupport;
            }
        }
        return isSupport;

    }

    /**
     * 通用判断服务端配置，如果没有使用客户端默认值
     *
     * @param defaultValue    客户端的默认值，用于与服务端进行对比
     */
    public boolean isSupportFunction(String key, String accountTypeCode, boolean defaultValue) {
        // The default is returned when there are no options, no entry for the business type, no
        // details, or no detail with this key. Otherwise the first detail with the key decides.
        // With a default of true, a detail value of "N" gives false.
        boolean isSupport = defaultValue;
        ConfigOptionInfo configOptionInfo = getConfigOptionInfo();
        if (configOptionInfo == null) {
            return isSupport;
        }
        List<ConfigOptionItem> serviceTypeOptions = configOptionInfo.getServiceTypeOptions();
        if (serviceTypeOptions == null || serviceTypeOptions == null || serviceTypeOptions.size() <= 0) {
            return isSupport;
        }
        for (ConfigOptionItem tempItem : serviceTypeOptions) {
            if (StringUtils.isEquals(tempItem.getOwnerCode(), accountTypeCode)) {
                List<ConfigOptionDetail> venOptionList = tempItem.getVenOptionList();
                if (venOptionList == null || venOptionList.size() <= 0) {
                    return isSupport;
                }
                for (ConfigOptionDetail tempDetail : venOptionList) {
                    if (tempDetail != null && StringUtils.isEquals(key, tempDetail.getOptionCode())) {
                        isSupport = StringUtils.isEquals("Y", tempDetail.getOptionValue());
                        break;
                    }
                }
                return isSupport;
            }
        }
        return isSupport;

    }

    /**
     * 根据key和账号获取对应的服务端值
     *
     * @return 没有取到的情况下返回null
     */
    private String getContentFromServer(String key, String accountTypeCode) {
        // Unlike the checks above, an entry with no details is skipped and later entries with the
        // same owner code are searched. The raw value of the first detail with this key is
        // returned, or null if there is none.
        String optionValue = null;
        ConfigOptionInfo configOptionInfo = getConfigOptionInfo();
        if (configOptionInfo == null) {
            return optionValue;
        }
        List<ConfigOptionItem> serviceTypeOptions = configOptionInfo.getServiceTypeOptions();
        if (serviceTypeOptions == null || serviceTypeOptions.size() <= 0) {
            return optionValue;
        }
        for (ConfigOptionItem configOptionItem : serviceTypeOptions) {
            if (StringUtils.isEquals(configOptionItem.getOwnerCode(), accountTypeCode)) {
                List<ConfigOptionDetail> venOptionList = configOptionItem.getVenOptionList();
                if (venOptionList == null || venOptionList.size() <= 0) {
                    continue;
                }
                for (ConfigOptionDetail det : venOptionList) {
                    if (det != null && StringUtils.isEquals(key, det.getOptionCode())) {
                        optionValue = det.getOptionValue();
                        return optionValue;
                    }
                }
            }
        }
        return optionValue;

    }

    /**
     * 判断当前账号的配置中是否开启某功能，未配置时使用默认值
     */
    private boolean isSupportFunctionWithAccount(String key, String account, boolean defaultValue) {
        // Only the agent option is checked, and its owner code is compared to the account ignoring
        // case. A matching option decides: "Y" turns the function on and any other value off.
        ConfigOptionInfo configOptionInfo = getConfigOptionInfo();
        if (configOptionInfo == null) {
            return defaultValue;
        }
        ConfigOptionItem agentOption = configOptionInfo.getAgentOption();
        if (agentOption == null) {
            return defaultValue;
        }
        if (!StringUtils.isEqualsIgnoreCase(agentOption.getOwnerCode(), account)) {
            return defaultValue;
        }
        List<ConfigOptionDetail> venOptionList = agentOption.getVenOptionList();
        if (venOptionList == null) {
            return defaultValue;
        }
        for (ConfigOptionDetail detail : venOptionList) {
            if (detail != null && StringUtils.isEquals(key, detail.getOptionCode())) {
                defaultValue = StringUtils.isEquals("Y", detail.getOptionValue());
                break;
            }
        }
        return defaultValue;
    }

    /**
     * 判断是否支持评价功能
     * Y 支持评价功能，默认不支持评价功能
     */
    public boolean isSupportScore(String bizTypeCode) {
        // An empty business type gives false without reading the options, the same answer as the
        // default.
        return StringUtils.isEmpty(bizTypeCode) ? false : isSupportFunction("support_score", bizTypeCode, false);
    }

    /**
     * 判断是否支持快捷回复
     */
    public boolean isSupportQuickReply(String bizTypeCode) {
        return StringUtils.isEmpty(bizTypeCode) ? false : isSupportFunction("support_quick_reply", bizTypeCode, false);

    }

    /**
     * 判断是否支持语音消息
     */
    public boolean isSupportVoiceMessage(String bizTypeCode) {
        // Voice messages default to on, both for an empty business type and for a missing option.
        return StringUtils.isEmpty(bizTypeCode) ? true : isSupportFunction("send_voice_message", bizTypeCode, true);

    }

    /**
     * 判断是否支持提示语，默认为不支持提示语
     */
    public boolean isSupportPromptMessage(String bizTypeCode) {

        return StringUtils.isEmpty(bizTypeCode) ? false : isSupportFunction("show_prompt_message", bizTypeCode, false);
    }

    /**
     * 返回提示语的内容
     */
    public String getPromptMessageContent(String bizTypeCode) {
        // Server text is used when it is not empty; otherwise the localized
        // key_implus_prompt_message string from SharkI18NManagerLib is returned.
        String result;
        if (StringUtils.isEmpty(bizTypeCode)) {
            result = SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_prompt_message);
        } else {
            String contentFromServer = getContentFromServer("prompt_message_content", bizTypeCode);
            result = (StringUtils.isNotEmpty(contentFromServer)) ? contentFromServer : SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_prompt_message);
        }
        return result;
    }

    /**
     * 判断是否支持显示保险推荐
     */
    public boolean isSupportShowInsurance(String bizTypeCode) {
        return StringUtils.isEmpty(bizTypeCode) ? false : isSupportFunction("show_insurance_recommendation", bizTypeCode, false);
    }

    /**
     * 判断是否支持消息翻译功能
     */
    public boolean isSupportTranslate(String bizTypeCode) {
        return StringUtils.isEmpty(bizTypeCode) ? false : isSupportFunction("translate_message", bizTypeCode, false);
    }

    /**
     * 是否支持输入联想问题
     */
    public boolean isSupportRelativeQuestions(String bizTypeCode) {
        return StringUtils.isEmpty(bizTypeCode) ? false : isSupportFunction("input_association", bizTypeCode, false);
    }

    /**
     * 是否支持系统邀请界面的展示
     */
    public boolean isSupportShowInvitePage(String bizTypeCode) {
        // The invite page defaults to shown, both for an empty business type and for a missing
        // option.
        return StringUtils.isEmpty(bizTypeCode) ? true : isSupportFunction("show_invite_page", bizTypeCode, true);
    }

    /**
     * 是否支持显示YouYou
     */
    public boolean isSupportShowYouYou(String bizTypeCode) {
        return StringUtils.isEmpty(bizTypeCode) ? true : isSupportFunction("support_youyou", bizTypeCode, true);
    }

    /**
     * 是否展示员工上班时间
     */
    public boolean isSupportShowWorkTime() {
        // The account checks use the current uid, and an empty uid returns the same value as the
        // default passed in, here true.
        String account = IMPlusAccountManager.getInstance().getUid();
        return StringUtils.isEmpty(account) ? true : isSupportFunctionWithAccount("view_work_time", account, true);
    }

    /**
     * 是否可以编辑员工上班时间
     */
    public boolean isSupportEditWorkTime() {
        String account = IMPlusAccountManager.getInstance().getUid();
        return StringUtils.isEmpty(account) ? false : isSupportFunctionWithAccount("update_work_time", account, false);
    }

    /**
     * 是否可以修改员工头像
     */
    public boolean isSupportEditAvatar() {
        String account = IMPlusAccountManager.getInstance().getUid();
        return StringUtils.isEmpty(account) ? false : isSupportFunctionWithAccount("update_agent_avatar", account, false);

    }

    /**
     * 是否可以修改员工昵称
     */
    public boolean isSupportEditNickName() {
        String account = IMPlusAccountManager.getInstance().getUid();
        return StringUtils.isEmpty(account) ? false : isSupportFunctionWithAccount("update_agent_nickname", account, false);

    }

    /**
     * 是否可以配置自动回复
     */
    public boolean isSupportEditAutoReplay() {
        String accout = IMPlusAccountManager.getInstance().getUid();
        // Here an empty uid gives false, while a signed-in account with no matching option gets
        // the default, true.
        return StringUtils.isEmpty(accout) ? false : isSupportFunctionWithAccount("update_auto_reply", accout, true);

    }

    /**
     * 是否支持查看进群前的消息
     */
    public boolean isAllowViewMsgBeforeEnterGroup(String bizType) {
        // The uid only decides whether the options are read at all; the option itself is looked up
        // by bizType, and an empty uid returns true.
        String account = IMPlusAccountManager.getInstance().getUid();
        return StringUtils.isEmpty(account) ? true : isSupportFunction("allow_view_before_enter_group", bizType, true);
    }

    /**
     * 是否显示消息已读未读的状态
     */
    public boolean isAllowShowReadStatus(String bizType) {
        String account = IMPlusAccountManager.getInstance().getUid();
        // The same pattern as above applies: an empty uid, or a missing option for bizType, gives
        // true.
        return StringUtils.isEmpty(account) ? true : isSupportFunction("display_msg_read_status", bizType, true);
    }

}
