/*
 * Describes the signed-in agent: identity and profile, business line, display switches, several
 * business-type lists used when closing conversations in one step, card URL domains, departments
 * and a nested ConfigOptionInfo. It is a mutable bean. Every setter stores its argument as given
 * except setCtripUid, which passes the value through StringUtils.toLowerCase first. Lists and the
 * nested option object are kept and returned by reference, so a caller that changes a returned
 * list changes this agent's data. toString joins every field, rendering lists and the nested
 * object through their own toString.
 */
package com.ctrip.implus.lib.model;

import com.ctrip.implus.lib.utils.StringUtils;

import java.util.List;

public class AgentInfo {
    /**
     * 当前坐席Id
     */
    private long id;
    /**
     * 当前坐席账号
     */
    private String loginName;
    /**
     * 当前坐席的RefId
     */
    private String agentRefId;
    /**
     * 当前坐席的ctrip uid（设置时转为小写）
     */
    private String ctripUid;
    /**
     * 当前坐席昵称
     */
    private String nickName;
    /**
     * 当前坐席头像
     */
    private String avatar;
    /**
     * 业务线id
     */
    private int buId;
    /**
     * 是否禁止设置
     */
    private boolean isDisableSetting;
    /**
     * 是否显示单次会话
     */
    private boolean isShowSingleChat;

    /**
     * 是否显示系统消息
     */
    private boolean isShowSystemNotify;
    /**
     * 显示系统消息的业务
     */
    private List<String> systemNotifyBizTypes;
    // 一键关闭时，C2B转入坐席相关的业务类型
    private List<String> c2BCloseTransferMasterAgentBizTypes;
    // 不允许一键关闭的业务类型
    private List<String> o2BNotAllowCloseBizTypes;
    // 一键关闭时允许保持活跃的业务类型
    private List<String> bizTypesAllowActiveWhenClose;

    // 卡片url白名单
    private List<String> url2CardDomains;
    /**
     * Unlike the neighbouring lists, this one has no stated meaning; like them, it is null until
     * set and shared by reference.
     */
    private List<String> departments;
    /**
     * 配置选项信息
     */
    private ConfigOptionInfo configOptionInfo;

    /**
     * The id is a primitive long, so an agent that was never assigned one reads 0, not null.
     */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getAgentRefId() {
        return agentRefId;
    }

    public void setAgentRefId(String agentRefId) {
        this.agentRefId = agentRefId;
    }

    public String getCtripUid() {
        return ctripUid;
    }

    /**
     * This is the only setter that transforms its input, so getCtripUid can differ from what was
     * passed in. Compare uids after the same conversion, not against the raw argument.
     */
    public void setCtripUid(String ctripUid) {
        this.ctripUid = StringUtils.toLowerCase(ctripUid);
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * buId reads 0 until it is set, so 0 cannot be told apart from "not set".
     */
    public int getBuId() {
        return buId;
    }

    public void setBuId(int buId) {
        this.buId = buId;
    }

    /**
     * The three display switches are primitive booleans and default to false, so an unset switch
     * behaves as turned off.
     */
    public boolean isDisableSetting() {
        return isDisableSetting;
    }

    public void setDisableSetting(boolean disableSetting) {
        isDisableSetting = disableSetting;
    }

    public boolean isShowSingleChat() {
        return isShowSingleChat;
    }

    public void setShowSingleChat(boolean showSingleChat) {
        isShowSingleChat = showSingleChat;
    }

    public boolean isShowSystemNotify() {
        return isShowSystemNotify;
    }

    public void setShowSystemNotify(boolean showSystemNotify) {
        isShowSystemNotify = showSystemNotify;
    }

    /**
     * The business-type lists start as null, not empty, so callers must check for null before
     * iterating or calling contains.
     */
    public List<String> getSystemNotifyBizTypes() {
        return systemNotifyBizTypes;
    }

    /**
     * The reference is stored without copying, so later changes to the caller's list show up here
     * too.
     */
    public void setSystemNotifyBizTypes(List<String> systemNotifyBizTypes) {
        this.systemNotifyBizTypes = systemNotifyBizTypes;
    }

    public List<String> getC2BCloseTransferMasterAgentBizTypes() {
        return c2BCloseTransferMasterAgentBizTypes;
    }

    public void setC2BCloseTransferMasterAgentBizTypes(List<String> c2BCloseTransferMasterAgentBizTypes) {
        this.c2BCloseTransferMasterAgentBizTypes = c2BCloseTransferMasterAgentBizTypes;
    }

    public List<String> getO2BNotAllowCloseBizTypes() {
        return o2BNotAllowCloseBizTypes;
    }

    public void setO2BNotAllowCloseBizTypes(List<String> o2BNotAllowCloseBizTypes) {
        this.o2BNotAllowCloseBizTypes = o2BNotAllowCloseBizTypes;
    }

    public List<String> getBizTypesAllowActiveWhenClose() {
        return bizTypesAllowActiveWhenClose;
    }

    public void setBizTypesAllowActiveWhenClose(List<String> bizTypesAllowActiveWhenClose) {
        this.bizTypesAllowActiveWhenClose = bizTypesAllowActiveWhenClose;
    }

    /**
     * The card domain list is null until set and is returned as the same list instance that was
     * stored.
     */
    public List<String> getUrl2CardDomains() {
        return url2CardDomains;
    }

    public void setUrl2CardDomains(List<String> url2CardDomains) {
        this.url2CardDomains = url2CardDomains;
    }

    public List<String> getDepartments() {
        return departments;
    }

    public void setDepartments(List<String> departments) {
        this.departments = departments;
    }

    /**
     * This is null until set, so read options through a null check.
     */
    public ConfigOptionInfo getConfigOptionInfo() {
        return configOptionInfo;
    }

    public void setConfigOptionInfo(ConfigOptionInfo configOptionInfo) {
        this.configOptionInfo = configOptionInfo;
    }
    @Override
    public String toString() {
        // Lists and configOptionInfo print through their own toString, and a null one prints as
        // the word null.
        return "AgentInfo{" +
                "id=" + id +
                ", loginName='" + loginName + '\'' +
                ", agentRefId='" + agentRefId + '\'' +
                ", ctripUid='" + ctripUid + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                ", buId=" + buId +
                ", isDisableSetting=" + isDisableSetting +
                ", isShowSingleChat=" + isShowSingleChat +
                ", isShowSystemNotify=" + isShowSystemNotify +
                ", systemNotifyBizTypes=" + systemNotifyBizTypes +
                ", c2BCloseTransferMasterAgentBizTypes=" + c2BCloseTransferMasterAgentBizTypes +
                ", o2BNotAllowCloseBizTypes=" + o2BNotAllowCloseBizTypes +
                ", bizTypesAllowActiveWhenClose=" + bizTypesAllowActiveWhenClose +
                ", url2CardDomains=" + url2CardDomains +
                ", departments=" + departments +
                ", configOptionInfo=" + configOptionInfo +
                '}';
    }

}
