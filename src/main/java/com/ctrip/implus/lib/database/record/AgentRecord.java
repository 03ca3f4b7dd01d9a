/*
 * Stores and loads an agent's profile by converting between the AgentInfo model and the Agent
 * database row. insertAgent looks up the row by agent id and then inserts a new row, updates the
 * existing one through updateAgent, or replaces duplicates, so a successful call leaves exactly
 * one row for that id. List settings are written as JSON strings and parsed back on read, with an
 * empty string standing for a null list. queryAgent, updateAgentNickAndAvatar and getConfigOption
 * find the row by agent uid instead. All callers share the single instance returned by
 * getInstance.
 */
package com.ctrip.implus.lib.database.record;

import android.common.lib.logcat.L;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.database.dao.AgentDao;
import com.ctrip.implus.lib.database.model.Agent;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.model.AgentInfo;
import com.ctrip.implus.lib.model.ConfigOptionInfo;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.List;

/**
 * The constructor is private, so getInstance is the only way to obtain an instance.
 */
public class AgentRecord extends BaseRecord {
    private static AgentRecord agentRecord;

    /**
     * Synchronized so that two threads calling it at once cannot each create an instance; the
     * first call creates it lazily and later calls return that same object.
     */
    public static synchronized AgentRecord getInstance() {
        if (agentRecord == null) {
            agentRecord = new AgentRecord();
        }
        return agentRecord;
    }

    private AgentRecord() {
        super();
    }

    public long insertAgent(AgentInfo info) {
        L.d("enter insertAgent method");
        // -1 is returned for rejected input, for any exception, and also from the single-row
        // update branch, since only the insert calls assign result.
        long result = -1;
        // An agent needs a non-zero id and a non-empty uid; otherwise nothing is read or written.
        if (info == null || info.getId() == 0 || StringUtils.isEmpty(info.getCtripUid())) {
            L.w("insertAgent; param is null");
            return result;
        }
        try {
            // Rows are matched by agent id, not by uid, and the writable database handle is used
            // for this read as well.
            List<Agent> agentList = getWriteableDB().getAgentDao().queryBuilder()
                    .where(AgentDao.Properties.Agent_id.eq(info.getId()))
                    .list();
            // The row count picks one of three cases: none inserts a new row, one updates it in
            // place, and more than one deletes them all and inserts one fresh row; for example,
            // two stale rows for id 42 become one row built from info.
            if (CollectionUtils.isEmpty(agentList)) {
                //数据库不存在当前坐席，插入
                Agent agent = agent2Agent(info);
                result = getWriteableDB().getAgentDao().insert(agent);
            } else if (agentList.size() == 1) {
                //数据库存在唯一坐席，更新
                updateAgent(info, agentList.get(0));
            } else {
                //数据库存在多个坐席，删除 + 插入
                getWriteableDB().getAgentDao().deleteInTx(agentList);
                // If this insert throws after deleteInTx has succeeded, the old rows are already
                // gone and -1 is returned.
                Agent agent = agent2Agent(info);
                result = getWriteableDB().getAgentDao().insert(agent);
            }
            L.d("exit insertAgent method; result = " + result);
        } catch (Exception e) {
            L.e(e.getMessage());
            L.exception(e);
        }
        return result;
    }

    /**
     * 更新坐席信息
     */
    public boolean updateAgent(AgentInfo info, Agent agent) {
        // Null arguments and zero ids are rejected before the row is touched; false means nothing
        // was written.
        if (info == null || info.getId() == 0 || agent == null || agent.getId() == 0) {
            return false;
        }
        try {
            // Login name, nick name and avatar are overwritten only when info supplies a non-empty
            // value, so an empty value keeps what the row already holds.
            if (StringUtils.isNotEmpty(info.getLoginName())) {
                agent.setLogin_name(info.getLoginName());
            }
            if (StringUtils.isNotEmpty(info.getNickName())) {
                agent.setNick_name(info.getNickName());
            }
            if (StringUtils.isNotEmpty(info.getAvatar())) {
                agent.setAvatar(info.getAvatar());
            }
            // The uid, the bu id and the disable and show-tab flags are always overwritten, even
            // when info holds defaults; agent id and agent ref id are left as stored.
            agent.setAgent_uid(info.getCtripUid());
            agent.setBu_id((long) info.getBuId());
            agent.setDisable_setting(info.isDisableSetting());
            agent.setShow_single_chat_tab(info.isShowSingleChat());
            agent.setShow_system_notice_tab(info.isShowSystemNotify());

            // Each list is stored as its JSON text, or as an empty string when it is null.
            // agent2Agent(Agent) turns an empty string back into null, so a null list comes back
            // as null, while an empty list is written as [] and read back as an empty list.
            String systemNotifyBizTypes = "";
            if (info.getSystemNotifyBizTypes() != null) {
                systemNotifyBizTypes = JSON.toJSONString(info.getSystemNotifyBizTypes());
            }
            agent.setSystem_notify_biz_types(systemNotifyBizTypes);

            String c2bCloseTransferMasterBizTypes = "";
            if (info.getC2BCloseTransferMasterAgentBizTypes() != null) {
                c2bCloseTransferMasterBizTypes = JSON.toJSONString(info.getC2BCloseTransferMasterAgentBizTypes());
            }
            agent.setC2b_close_transfer_master_biz_types(c2bCloseTransferMasterBizTypes);

            String o2bNotAllowCloseBizTypes = "";
            if (info.getO2BNotAllowCloseBizTypes() != null) {
                o2bNotAllowCloseBizTypes = JSON.toJSONString(info.getO2BNotAllowCloseBizTypes());
            }
            agent.setO2b_not_allow_close_biz_types(o2bNotAllowCloseBizTypes);

            String bizTypeAllowActiveWhenClose = "";
            if (info.getBizTypesAllowActiveWhenClose() != null) {
                bizTypeAllowActiveWhenClose = JSON.toJSONString(info.getBizTypesAllowActiveWhenClose());
            }
            agent.setBiz_type_allow_active_when_close(bizTypeAllowActiveWhenClose);

            String url2CardDomains = "";
            if (info.getUrl2CardDomains() != null) {
                url2CardDomains = JSON.toJSONString(info.getUrl2CardDomains());
            }
            agent.setUrl_to_card_domains(url2CardDomains);
            String departments = "";
            if (info.getDepartments() != null) {
                departments = JSON.toJSONString(info.getDepartments());
            }
            agent.setDepartments(departments);
            // The config object is stored as a JSON object string, or an empty string when it is
            // absent, and is parsed back into ConfigOptionInfo by agent2Agent(Agent) and
            // getConfigOption.
            String optionConfig = "";
            if (info.getConfigOptionInfo() != null) {
                optionConfig = JSON.toJSONString(info.getConfigOptionInfo());
            }
            agent.setOption_config(optionConfig);
            getWriteableDB().getAgentDao().update(agent);
            return true;
        } catch (Exception e) {
            L.exception(e);
            return false;
        }
    }

    public boolean updateAgentNickAndAvatar(String agentUid, String nickName, String avatarUrl) {
        boolean result = false;
        if (StringUtils.isEmpty(agentUid)) {
            return result;
        }
        try {
            // The row is read through the readable handle but written through the writable one;
            // limit(1) keeps the query to a single row even when several rows share the uid.
            Agent agent = getReadableDB().getAgentDao().queryBuilder().where(AgentDao.Properties.Agent_uid.eq(agentUid)).limit(1).unique();
            if (agent != null) {
                // An empty nickName or avatarUrl keeps the stored value; if both are empty, the
                // row is still rewritten and true is returned.
                if (StringUtils.isNotEmpty(nickName)) {
                    agent.setNick_name(nickName);
                }
                if (StringUtils.isNotEmpty(avatarUrl)) {
                    agent.setAvatar(avatarUrl);
                }
                getWriteableDB().getAgentDao().update(agent);
                return true;
            }
        } catch (Exception e) {
            L.exception(e);
            return result;
        }
        return result;
    }

    public AgentInfo queryAgent(String uid) {
        // Returns null for an empty uid, and also, through agent2Agent(null), when no row matches.
        // The uid is matched exactly as given, without the lowercasing that getConfigOption
        // applies. There is no try block, so database and JSON parsing errors propagate to the
        // caller.
        if (TextUtils.isEmpty(uid)) {
            return null;
        } else {
            Agent agent = getReadableDB().getAgentDao().queryBuilder().where(AgentDao.Properties.Agent_uid.eq(uid)).limit(1).unique();
            return agent2Agent(agent);
        }
    }

    /**
     * Builds a new Agent from info, leaving its database id unset and serializing the lists as
     * updateAgent does; returns null for null input. The parameter type of the overload decides
     * the direction of the conversion.
     */
    public Agent agent2Agent(AgentInfo info) {
        if (info != null) {
            Agent agent = new Agent();
            agent.setAgent_id(info.getId());
            agent.setAgent_uid(info.getCtripUid());
            agent.setBu_id((long) info.getBuId());
            agent.setLogin_name(info.getLoginName());
            agent.setNick_name(info.getNickName());
            agent.setAgent_ref_id(info.getAgentRefId());
            agent.setAvatar(info.getAvatar());
            agent.setDisable_setting(info.isDisableSetting());
            agent.setShow_single_chat_tab(info.isShowSingleChat());
            agent.setShow_system_notice_tab(info.isShowSystemNotify());

            String systemNotifyBizTypes = "";
            if (info.getSystemNotifyBizTypes() != null) {
                systemNotifyBizTypes = JSON.toJSONString(info.getSystemNotifyBizTypes());
            }
            agent.setSystem_notify_biz_types(systemNotifyBizTypes);

            String c2bCloseTransferMasterBizTypes = "";
            if (info.getC2BCloseTransferMasterAgentBizTypes() != null) {
                c2bCloseTransferMasterBizTypes = JSON.toJSONString(info.getC2BCloseTransferMasterAgentBizTypes());
            }
            agent.setC2b_close_transfer_master_biz_types(c2bCloseTransferMasterBizTypes);

            String o2bNotAllowCloseBizTypes = "";
            if (info.getO2BNotAllowCloseBizTypes() != null) {
                o2bNotAllowCloseBizTypes = JSON.toJSONString(info.getO2BNotAllowCloseBizTypes());
            }
            agent.setO2b_not_allow_close_biz_types(o2bNotAllowCloseBizTypes);

            String bizTypeAllowActiveWhenClose = "";
            if (info.getBizTypesAllowActiveWhenClose() != null) {
                bizTypeAllowActiveWhenClose = JSON.toJSONString(info.getBizTypesAllowActiveWhenClose());
            }
            agent.setBiz_type_allow_active_when_close(bizTypeAllowActiveWhenClose);

            String url2CardDomains = "";
            if (info.getUrl2CardDomains() != null) {
                url2CardDomains = JSON.toJSONString(info.getUrl2CardDomains());
            }
            agent.setUrl_to_card_domains(url2CardDomains);
            String departments = "";
            if (info.getDepartments() != null) {
                departments = JSON.toJSONString(info.getDepartments());
            }
            agent.setDepartments(departments);
            String optionConfig = "";
            if (info.getConfigOptionInfo() != null) {
                optionConfig = JSON.toJSONString(info.getConfigOptionInfo());
            }
            agent.setOption_config(optionConfig);
            return agent;
        }
        return null;
    }

    public AgentInfo agent2Agent(Agent agent) {
        if (agent != null) {
            AgentInfo info = new AgentInfo();
            info.setId(agent.getAgent_id());
            info.setCtripUid(agent.getAgent_uid());
            // A null bu id reads as 0; a non-null Long is narrowed by the int cast, so values
            // above Integer.MAX_VALUE wrap around.
            info.setBuId((int) (agent.getBu_id() == null ? 0 : agent.getBu_id()));
            info.setLoginName(agent.getLogin_name());
            info.setNickName(agent.getNick_name());
            info.setAgentRefId(agent.getAgent_ref_id());
            info.setAvatar(agent.getAvatar());
            info.setDisableSetting(agent.getDisable_setting());
            info.setShowSingleChat(agent.getShow_single_chat_tab());
            info.setShowSystemNotify(agent.getShow_system_notice_tab());
            // Null or empty strings become null lists rather than empty ones. Non-empty text must
            // be a JSON array of strings, otherwise parseArray throws, and nothing here catches
            // that.
            if (StringUtils.isNotEmpty(agent.getSystem_notify_biz_types())) {
                info.setSystemNotifyBizTypes(JSONObject.parseArray(agent.getSystem_notify_biz_types(), String.class));
            } else {
                info.setSystemNotifyBizTypes(null);
            }
            if (StringUtils.isNotEmpty(agent.getC2b_close_transfer_master_biz_types())) {
                info.setC2BCloseTransferMasterAgentBizTypes(JSONObject.parseArray(agent.getC2b_close_transfer_master_biz_types(), String.class));
            } else {
                info.setC2BCloseTransferMasterAgentBizTypes(null);
            }
            if (StringUtils.isNotEmpty(agent.getO2b_not_allow_close_biz_types())) {
                info.setO2BNotAllowCloseBizTypes(JSONObject.parseArray(agent.getO2b_not_allow_close_biz_types(), String.class));
            } else {
                info.setO2BNotAllowCloseBizTypes(null);
            }
            if (StringUtils.isNotEmpty(agent.getBiz_type_allow_active_when_close())) {
                info.setBizTypesAllowActiveWhenClose(JSONObject.parseArray(agent.getBiz_type_allow_active_when_close(), String.class));
            } else {
                info.setBizTypesAllowActiveWhenClose(null);
            }
            if (StringUtils.isNotEmpty(agent.getUrl_to_card_domains())) {
                info.setUrl2CardDomains(JSONObject.parseArray(agent.getUrl_to_card_domains(), String.class));
            } else {
                info.setUrl2CardDomains(null);
            }
            if (StringUtils.isNotEmpty(agent.getDepartments())) {
                info.setDepartments(JSONObject.parseArray(agent.getDepartments(), String.class));
            } else {
                info.setDepartments(null);
            }
            if (StringUtils.isNotEmpty(agent.getOption_config())) {
                info.setConfigOptionInfo(JSON.parseObject(agent.getOption_config(), ConfigOptionInfo.class));
            } else {
                info.setConfigOptionInfo(null);
            }
            return info;
        }
        return null;
    }

    /**
     * @return 获取当前坐席的配置信息
     */
    public ConfigOptionInfo getConfigOption() {
        // Uses the uid held by IMPlusAccountManager; a null or empty uid returns null without
        // running a query.
        String uid = IMPlusAccountManager.getInstance().getUid();
        if (!StringUtils.isNotEmpty(uid)) {
            return null;
        }
        // The uid is lowercased before matching, so this method only finds rows whose stored uid
        // is lowercase.
        uid = StringUtils.toLowerCase(uid);
        Agent agent = getWriteableDB().getAgentDao().queryBuilder()
                .where(AgentDao.Properties.Agent_uid.eq(uid))
                .limit(1)
                .unique();
        // Only option_config is parsed, without building the full AgentInfo. A missing row or an
        // empty config returns null, and malformed JSON throws to the caller.
        if (agent != null && StringUtils.isNotEmpty(agent.getOption_config())) {
            return JSON.parseObject(agent.getOption_config(), ConfigOptionInfo.class);
        } else {
            return null;
        }
    }
}
