/*
 * Carries the signed-in agent's profile and settings as received, and converts them into an
 * AgentInfo. toBusinessModel first copies identity fields, tab flags and biz-type lists. Then,
 * only when the venAgentOption JSON is present, it reads one agent option object and two option
 * arrays from it. Each entry is turned into its business form, and all of them are gathered in a
 * ConfigOptionInfo attached to the result. Absent keys, empty arrays and null array entries are
 * skipped rather than stored.
 */
package com.ctrip.implus.lib.network.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.model.ConfigOptionInfo;
import com.ctrip.implus.lib.model.ConfigOptionItem;

import java.util.ArrayList;
import java.util.List;

public class VenAgent {
    private long id;
    private String loginName;
    private String agentRefId;
    private String ctripUid;
    private String nickname;
    private String avatar;
    private int buId;
    private int serviceLimit;
    /**
     * These four flags are boxed Booleans, so unlike the primitive flags they can hold null when
     * no value was set.
     */
    private Boolean imUserMessageShow;
    private Boolean imEnterSendMsg;
    private Boolean imAutoMatchKnowledgeBase;
    private Boolean imOverConversation;

    private List<SkillGroupDTO> skillGroups;
    /**
     * Lists of biz type codes that toBusinessModel passes to the matching AgentInfo setters.
     */
    private List<String> c2BCloseTransferMasterAgentBizTypes;
    private List<String> o2BNotAllowCloseBizTypes;
    private boolean disableSetting;
    private List<String> bizTypesAllowActiveWhenClose;
    private List<String> url2CardDomains;
    private boolean showSingleChatTab;//客户消息 tab
    private boolean showSystemNoticeTab;//系统消息 tab
    private List<String> disableCommentBizTypes;
    /**
     * Passed to AgentInfo under the notify name, through setSystemNotifyBizTypes.
     */
    private List<String> systemNoticeBizTypes;
    private List<String> departments;
    /**
     * toBusinessModel reads only three keys from this object: agentOption, serviceTypeOptionList
     * and skillGroupOptionList.
     */
    private JSONObject venAgentOption;//配置项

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

    public void setCtripUid(String ctripUid) {
        this.ctripUid = ctripUid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getServiceLimit() {
        return serviceLimit;
    }

    public void setServiceLimit(int serviceLimit) {
        this.serviceLimit = serviceLimit;
    }

    public Boolean getImUserMessageShow() {
        return imUserMessageShow;
    }

    public void setImUserMessageShow(Boolean imUserMessageShow) {
        this.imUserMessageShow = imUserMessageShow;
    }

    public Boolean getImEnterSendMsg() {
        return imEnterSendMsg;
    }

    public void setImEnterSendMsg(Boolean imEnterSendMsg) {
        this.imEnterSendMsg = imEnterSendMsg;
    }

    public Boolean getImAutoMatchKnowledgeBase() {
        return imAutoMatchKnowledgeBase;
    }

    public void setImAutoMatchKnowledgeBase(Boolean imAutoMatchKnowledgeBase) {
        this.imAutoMatchKnowledgeBase = imAutoMatchKnowledgeBase;
    }

    public Boolean getImOverConversation() {
        return imOverConversation;
    }

    public void setImOverConversation(Boolean imOverConversation) {
        this.imOverConversation = imOverConversation;
    }

    public List<SkillGroupDTO> getSkillGroups() {
        return skillGroups;
    }

    public void setSkillGroups(List<SkillGroupDTO> skillGroups) {
        this.skillGroups = skillGroups;
    }

    public int getBuId() {
        return buId;
    }

    public void setBuId(int buId) {
        this.buId = buId;
    }

    public List<String> getC2BCloseTransferMasterAgentBizTypes() {
        return c2BCloseTransferMasterAgentBizTypes;
    }

    public void setC2BCloseTransferMasterAgentBizTypes(List<String> c2BCloseTransferMasterAgentBizTypes) {
        this.c2BCloseTransferMasterAgentBizTypes = c2BCloseTransferMasterAgentBizTypes;
    }

    public boolean isDisableSetting() {
        return disableSetting;
    }

    public void setDisableSetting(boolean disableSetting) {
        this.disableSetting = disableSetting;
    }

    public List<String> getBizTypesAllowActiveWhenClose() {
        return bizTypesAllowActiveWhenClose;
    }

    public void setBizTypesAllowActiveWhenClose(List<String> bizTypesAllowActiveWhenClose) {
        this.bizTypesAllowActiveWhenClose = bizTypesAllowActiveWhenClose;
    }

    public boolean isShowSingleChatTab() {
        return showSingleChatTab;
    }

    public void setShowSingleChatTab(boolean showSingleChatTab) {
        this.showSingleChatTab = showSingleChatTab;
    }

    public boolean isShowSystemNoticeTab() {
        return showSystemNoticeTab;
    }

    public void setShowSystemNoticeTab(boolean showSystemNoticeTab) {
        this.showSystemNoticeTab = showSystemNoticeTab;
    }

    public List<String> getDisableCommentBizTypes() {
        return disableCommentBizTypes;
    }

    public void setDisableCommentBizTypes(List<String> disableCommentBizTypes) {
        this.disableCommentBizTypes = disableCommentBizTypes;
    }

    public List<String> getSystemNoticeBizTypes() {
        return systemNoticeBizTypes;
    }

    public void setSystemNoticeBizTypes(List<String> systemNoticeBizTypes) {
        this.systemNoticeBizTypes = systemNoticeBizTypes;
    }

    public List<String> getO2BNotAllowCloseBizTypes() {
        return o2BNotAllowCloseBizTypes;
    }

    public void setO2BNotAllowCloseBizTypes(List<String> o2BNotAllowCloseBizTypes) {
        this.o2BNotAllowCloseBizTypes = o2BNotAllowCloseBizTypes;
    }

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

    public JSONObject getVenAgentOption() {
        return venAgentOption;
    }

    public void setVenAgentOption(JSONObject venAgentOption) {
        this.venAgentOption = venAgentOption;
    }

    @Override
    public String toString() {
        // venAgentOption is printed as its JSON text inside quotes.
        return "VenAgent{" +
                "id=" + id +
                ", loginName='" + loginName + '\'' +
                ", agentRefId='" + agentRefId + '\'' +
                ", ctripUid='" + ctripUid + '\'' +
                ", nickname='" + nickname + '\'' +
                ", avatar='" + avatar + '\'' +
                ", buId=" + buId +
                ", serviceLimit=" + serviceLimit +
                ", imUserMessageShow=" + imUserMessageShow +
                ", imEnterSendMsg=" + imEnterSendMsg +
                ", imAutoMatchKnowledgeBase=" + imAutoMatchKnowledgeBase +
                ", imOverConversation=" + imOverConversation +
                ", skillGroups=" + skillGroups +
                ", c2BCloseTransferMasterAgentBizTypes=" + c2BCloseTransferMasterAgentBizTypes +
                ", o2BNotAllowCloseBizTypes=" + o2BNotAllowCloseBizTypes +
                ", disableSetting=" + disableSetting +
                ", bizTypesAllowActiveWhenClose=" + bizTypesAllowActiveWhenClose +
                ", url2CardDomains=" + url2CardDomains +
                ", showSingleChatTab=" + showSingleChatTab +
                ", showSystemNoticeTab=" + showSystemNoticeTab +
                ", disableCommentBizTypes=" + disableCommentBizTypes +
                ", systemNoticeBizTypes=" + systemNoticeBizTypes +
                ", departments=" + departments +
                ", venAgentOption='" + venAgentOption + '\'' +
                '}';
    }

    /**
     * Builds a new AgentInfo on each call. The option block is added only when venAgentOption is
     * non-null; otherwise no ConfigOptionInfo is set on the result at all.
     */
    public com.ctrip.implus.lib.model.AgentInfo toBusinessModel() {
        com.ctrip.implus.lib.model.AgentInfo agentInfo = new com.ctrip.implus.lib.model.AgentInfo();
        agentInfo.setId(id);
        agentInfo.setAgentRefId(agentRefId);
        agentInfo.setCtripUid(ctripUid);
        agentInfo.setLoginName(loginName);
        agentInfo.setNickName(nickname);
        agentInfo.setAvatar(avatar);
        agentInfo.setBuId(buId);
        agentInfo.setDisableSetting(disableSetting);//坐席功能配置禁用标识
        agentInfo.setShowSingleChat(showSingleChatTab);
        agentInfo.setShowSystemNotify(showSystemNoticeTab);
        agentInfo.setSystemNotifyBizTypes(systemNoticeBizTypes);
        agentInfo.setC2BCloseTransferMasterAgentBizTypes(c2BCloseTransferMasterAgentBizTypes);
        agentInfo.setO2BNotAllowCloseBizTypes(o2BNotAllowCloseBizTypes);
        agentInfo.setBizTypesAllowActiveWhenClose(bizTypesAllowActiveWhenClose);
        agentInfo.setUrl2CardDomains(url2CardDomains);
        agentInfo.setDepartments(departments);
        //处理坐席配置项
        if (venAgentOption != null) {
            // Stays null when the key is absent, which makes the size check further down skip this
            // list.
            List<ConfigOption> serviceTypeOptions = null;
            JSONArray jsonArray1 = venAgentOption.getJSONArray("serviceTypeOptionList");
            if (jsonArray1 != null) {
                // The fastjson array is written back to JSON text and parsed again, which yields
                // typed ConfigOption objects.
                serviceTypeOptions = JSONObject.parseArray(jsonArray1.toJSONString(), ConfigOption.class);
            }
            List<ConfigOption> skillGroupOptions = null;
            JSONArray jsonArray2 = venAgentOption.getJSONArray("skillGroupOptionList");
            if (jsonArray2 != null) {
                // Same treatment as the service-type list, read from the skillGroupOptionList key.
                skillGroupOptions = JSONObject.parseArray(jsonArray2.toJSONString(), ConfigOption.class);
            }

            //创建对象 执行属性赋值
            ConfigOptionInfo configOptionInfo = new ConfigOptionInfo();
            //针对agentOption对像进行处理
            ConfigOption agentOption = venAgentOption.getObject("agentOption", ConfigOption.class);
            // When agentOption is absent or null, the ConfigOptionInfo is left without an agent
            // option, and the two lists are still processed.
            if (agentOption != null) {
                configOptionInfo.setAgentOption(agentOption.toBusinessModel());
            }

            // A null or empty list leaves service-type options unset on ConfigOptionInfo instead
            // of setting an empty list.
            if (serviceTypeOptions != null && serviceTypeOptions.size() > 0) {
                List<ConfigOptionItem> list = new ArrayList<>();
                for (ConfigOption configOption : serviceTypeOptions) {
                    // Null elements, such as a JSON null inside the array, are dropped. An array
                    // of three entries with one null gives a list of two items.
                    if (configOption != null) {
                        list.add(configOption.toBusinessModel());
                    }
                }
                // Only the converted ConfigOptionItem list is stored; the parsed ConfigOption
                // objects are not kept.
                configOptionInfo.setServiceTypeOptions(list);
            }

            // Mirrors the service-type block for skill groups. Each block builds its own fresh
            // list, so the two never share a list.
            if (skillGroupOptions != null && skillGroupOptions.size() > 0) {
                List<ConfigOptionItem> list = new ArrayList<>();
                for (ConfigOption configOption : skillGroupOptions) {
                    if (configOption != null) {
                        list.add(configOption.toBusinessModel());
                    }
                }
                configOptionInfo.setSkillGroupOptions(list);
            }

            // Attached even when every part was missing, so a present but empty venAgentOption
            // still yields an empty ConfigOptionInfo rather than none.
            agentInfo.setConfigOptionInfo(configOptionInfo);
        }

        return agentInfo;
    }
}
