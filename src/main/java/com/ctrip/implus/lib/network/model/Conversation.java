/*
 * Holds a conversation as the network layer receives it, with raw ints and strings, and turns it
 * into the app's com.ctrip.implus.lib.model.Conversation in toBusinessModel. That conversion reads
 * state outside the object: the uid held by IMPlusAccountManager and, when no last message comes
 * from the JSON string, the latest stored message for gid from MessageRecord. Int flags become
 * booleans, status becomes a ConversationStatus, and ext becomes a JSON string through
 * ConversationExt.serialExt. getLogTraceInfo and toString give text forms for logs.
 */
package com.ctrip.implus.lib.network.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.database.record.MessageRecord;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.sdkenum.ConversationChannel;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.StringUtils;

/**
 * 会话信息模型
 */
public class Conversation {

    /**
     * 客户uid
     */
    private String uid;

    /**
     * 店铺商户的id
     */
    private String venAgentId;

    /**
     * 携程头寸的id
     */
    private String ctripAgentId;

    /**
     * 服务类型
     */
    private String serviceType;

    /**
     * 会话主键id
     */
    private long id;

    /**
     * 是否为会话拥有者
     */
    private boolean isOwner;

    /**
     * 客户和客服组id
     */
    private String gid;

    /**
     * 线程id
     */
    private String threadId;

    /**
     * 聊天key
     */
    private String conversationKey;

    /**
     * 历史第一条消息的创建时间
     */
    private long firstMessageTime;

    /**
     * 该会话的最新消息时间
     */
    private long lastMessageTime;

    /**
     * 分配的技能组code
     */
    private String skillGroupCode;

    /**
     * 订单号
     */
    private String refId;

    /**
     * 会话状态
     */
    private int status;

    /**
     * 原始会话状态
     */
    private int originStatus;

    /**
     * 会话类型（方向）
     */
    private String conversationType;

    /**
     * 客户和客服的群名称（例：某某某的人工客服）
     */
    private String groupTitle;

    /**
     * 会话id
     */
    private String sessionId;

    /**
     * 客户是否在群内，1-是
     */
    private int customerInGroup;

    /**
     * 是否是群成员，1-群成员
     */
    private int inGroup;


    /**
     * 该会话的最新更新时间
     */
    private long lastUpdateTime;

    /**
     * 会话扩展信息
     */
    private ConversationExt ext;

    /**
     * 是否星标，1-点亮
     */
    private int star;

    /**
     * 最后一条消息的JSON字符串
     */
    private String lastMessageJsonString;

    /**
     * 会话备注
     */
    private String remark;

    /**
     * b2b init uid
     */
    private String b2bInitUid;

    /**
     * b2b target Uid
     */
    private String b2bTargetUid;

    /**
     * 会话展示名称
     */
    private String displayName;


    /**
     * 会话头像
     */
    private String dispalyAvatar;

    /**
     * 会话对方uid
     */
    private String displayUid;

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getDisplayUid() {
        return displayUid;
    }

    public void setDisplayUid(String displayUid) {
        this.displayUid = displayUid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getVenAgentId() {
        return venAgentId;
    }

    public void setVenAgentId(String venAgentId) {
        this.venAgentId = venAgentId;
    }

    public String getCtripAgentId() {
        return ctripAgentId;
    }

    public void setCtripAgentId(String ctripAgentId) {
        this.ctripAgentId = ctripAgentId;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setIsOwner(boolean owner) {
        isOwner = owner;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getConversationKey() {
        return conversationKey;
    }

    public void setConversationKey(String conversationKey) {
        this.conversationKey = conversationKey;
    }

    public long getFirstMessageTime() {
        return firstMessageTime;
    }

    public void setFirstMessageTime(long firstMessageTime) {
        this.firstMessageTime = firstMessageTime;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public String getSkillGroupCode() {
        return skillGroupCode;
    }

    public void setSkillGroupCode(String skillGroupCode) {
        this.skillGroupCode = skillGroupCode;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Raw status code; toBusinessModel maps it through ConversationStatus.fromValue and also keeps
     * the unmapped int in extraInt1.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getOriginStatus() {
        return originStatus;
    }

    public void setOriginStatus(int originStatus) {
        this.originStatus = originStatus;
    }

    public String getConversationType() {
        return conversationType;
    }

    public void setConversationType(String conversationType) {
        this.conversationType = conversationType;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getCustomerInGroup() {
        return customerInGroup;
    }

    /**
     * toBusinessModel reads this as true only for the value 1; 0, 2 or any other value gives
     * false.
     */
    public void setCustomerInGroup(int customerInGroup) {
        this.customerInGroup = customerInGroup;
    }

    public int getInGroup() {
        return inGroup;
    }

    public void setInGroup(int inGroup) {
        this.inGroup = inGroup;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public ConversationExt getExt() {
        return ext;
    }

    public void setExt(ConversationExt ext) {
        this.ext = ext;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    /**
     * Writes the same isOwner field as setIsOwner, so a bean property named either owner or
     * isOwner ends up in that one field.
     */
    public void setOwner(boolean owner) {
        isOwner = owner;
    }


    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The name keeps the spelling dispalyAvatar; toBusinessModel sets the avatar URL from it only
     * when it is non-empty, so an empty value leaves the business model's avatar unset.
     */
    public String getDispalyAvatar() {
        return dispalyAvatar;
    }

    public void setDispalyAvatar(String dispalyAvatar) {
        this.dispalyAvatar = dispalyAvatar;
    }

    public String getB2bInitUid() {
        return b2bInitUid;
    }

    public void setB2bInitUid(String b2bInitUid) {
        this.b2bInitUid = b2bInitUid;
    }

    public String getB2bTargetUid() {
        return b2bTargetUid;
    }

    public void setB2bTargetUid(String b2bTargetUid) {
        this.b2bTargetUid = b2bTargetUid;
    }

    public String getLastMessageJsonString() {
        return lastMessageJsonString;
    }

    /**
     * Read by toBusinessModel only when the status maps to FINISH, where fastjson parses it into
     * this package's Message class.
     */
    public void setLastMessageJsonString(String lastMessageJsonString) {
        this.lastMessageJsonString = lastMessageJsonString;
    }


    /**
     * Leaves out lastMessageJsonString, remark, b2bInitUid, b2bTargetUid and displayUid. ext is
     * printed through its own toString, which ConversationExt does not override, so it shows the
     * default object form and not the tokens.
     */
    @Override
    public String toString() {
        return "Conversation{" +
                "uid='" + uid + '\'' +
                ", venAgentId='" + venAgentId + '\'' +
                ", ctripAgentId='" + ctripAgentId + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", id=" + id +
                ", isOwner=" + isOwner +
                ", gid='" + gid + '\'' +
                ", threadId='" + threadId + '\'' +
                ", conversationKey='" + conversationKey + '\'' +
                ", firstMessageTime=" + firstMessageTime +
                ", lastMessageTime=" + lastMessageTime +
                ", skillGroupCode='" + skillGroupCode + '\'' +
                ", refId='" + refId + '\'' +
                ", status=" + status +
                ", originStatus=" + originStatus +
                ", conversationType='" + conversationType + '\'' +
                ", groupTitle='" + groupTitle + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", customerInGroup=" + customerInGroup +
                ", inGroup=" + inGroup +
                ", lastUpdateTime=" + lastUpdateTime +
                ", ext='" + ext + '\'' +
                ", star=" + star +
                ", displayName='" + displayName + '\'' +
                ", dispalyAvatar='" + dispalyAvatar + '\'' +
                '}';
    }

    /**
     * Builds a new business conversation on each call with no caching. Each call without a usable
     * parsed last message also does one MessageRecord lookup, so converting a long list costs one
     * lookup per such conversation.
     */
    public com.ctrip.implus.lib.model.Conversation toBusinessModel() {
        com.ctrip.implus.lib.model.Conversation conversation = new com.ctrip.implus.lib.model.Conversation();

        // base info
        conversation.setConversationId(String.valueOf(id));
        conversation.setConversationKey(conversationKey);
        conversation.setThreadId(threadId);
        conversation.setSessionId(sessionId);

        // route
        conversation.setSkillGroupCode(skillGroupCode);
        conversation.setRefId(refId);

        // ownership
        conversation.setPartnerId(gid);
        // ownerId does not come from this object: it is the uid the account manager holds at call
        // time, so the same network object converted under another account gets a different owner.
        conversation.setOwnerId(IMPlusAccountManager.getInstance().getUid());
        // The group id gid went into partnerId just above, while the customer's own uid goes into
        // customerUid; GetConListResp later logs partnerId under the name gid.
        conversation.setCustomerUid(uid);
        conversation.setVenAgentId(venAgentId);
        conversation.setCtripAgentId(ctripAgentId);

        // 类型统一为group，方向由conversationType决定
        conversation.setType(ConversationType.GROUP);
        // What comes back for a null or unknown conversationType is decided inside
        // ConversationDirection.fromValue, not here.
        conversation.setDirection(ConversationDirection.fromValue(conversationType));

        // display
        conversation.setTitle(groupTitle);
        // The title falls back in order: groupTitle is set first, then replaced by displayName
        // when that is non-empty; e.g. groupTitle G with displayName empty keeps G, while
        // displayName D gives D.
        if (StringUtils.isNotEmpty(displayName)) {
            conversation.setTitle(displayName);
        }
        if (StringUtils.isNotEmpty(dispalyAvatar)) {
            conversation.setAvatarUrl(dispalyAvatar);
        }

        // Channel is fixed to CTRIP_IM for every conversation, whatever serviceType holds.
        conversation.setChannel(ConversationChannel.CTRIP_IM);
        conversation.setFirstMsgTime(firstMessageTime);
        conversation.setLastMsgTime(lastMessageTime);

        // status
        conversation.setStatus(ConversationStatus.fromValue(status));
        // Keeps the unmapped int beside the enum, so callers can still read the exact code from
        // extraInt1.
        conversation.setExtraInt1(status);

        // biz type
        conversation.setBizType(serviceType);

        // role
        conversation.setOwner(isOwner);
        // Only 1 counts as true for both group flags, the same rule used for star below.
        conversation.setCustomerInGroup(customerInGroup == 1);
        conversation.setInGroup(inGroup == 1);

        // 星级为1表示点亮
        conversation.setStar((star == 1));

        // 已完结的会话从lastMessageJsonString解析最后一条消息
        com.ctrip.implus.lib.model.message.Message tempLastMsg = null;
        // The check reads status back from the built conversation, so it relies on setStatus
        // having run above; moving this block earlier would compare against an unset status.
        if (conversation.getStatus() == ConversationStatus.FINISH && StringUtils.isNotEmpty(lastMessageJsonString)) {
            // A malformed JSON string makes fastjson's parseObject throw, and nothing in this
            // method catches it, so the exception reaches the caller.
            Message msg = JSON.parseObject(lastMessageJsonString, Message.class);
            if (msg != null) {
                tempLastMsg = msg.toBusinessModel();

                // A converted message with an empty messageId is not attached as lastMsg, but
                // tempLastMsg still holds it, so the database lookup below is skipped and its time
                // still drives lastActiveTime.
                if (tempLastMsg != null && StringUtils.isNotEmpty(tempLastMsg.getMessageId())) {
                    conversation.setLastMsg(tempLastMsg);
                }
            }
        }


        // lastActiveTime，如果可以取到最后一条消息的话，直接读取最后一条消息的时间，如果取不到的话，用这里的lastUpdateTime
        // 未解析到消息时从数据库读取最后一条消息
        if (tempLastMsg == null) {
            // Runs for every conversation without a parsed message, which includes every
            // conversation whose status is not FINISH; the lookup key is gid.
            tempLastMsg = MessageRecord.getInstance().getLatestMessage(gid);
        }
        if (tempLastMsg != null) {
            // Example: a finished conversation whose JSON message has time T gets lastActiveTime
            // T; if neither the JSON nor storage yields a message, the server's lastUpdateTime is
            // used instead.
            conversation.setLastActiveTime(MessageUtils.getMsgTime(tempLastMsg));
        } else {
            conversation.setLastActiveTime(lastUpdateTime);
        }

        // B2B使用
        conversation.setExtraStr2(b2bInitUid);
        // b2bInitUid lands in extraStr2 on the line above and b2bTargetUid in extraStr3, so
        // readers of the business model must look in those generic slots.
        conversation.setExtraStr3(b2bTargetUid);

        // ext
        conversation.setExt(ConversationExt.serialExt(ext));

        // 会话备注
        conversation.setRemark(remark);

        // 会话名称
        conversation.setDisplayName(displayName);
        // 会话对方uid
        conversation.setDisplayUid(displayUid);

        return conversation;
    }


    /**
     * uid，sid，gid，status，type
     */
    public String getLogTraceInfo() {
        // Uses short keys, with sessionId under sid and conversationType under type, and logs
        // status as the raw int rather than the mapped enum.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("uid", uid);
        jsonObject.put("sid", sessionId);
        jsonObject.put("gid", gid);
        jsonObject.put("status", status);
        jsonObject.put("type", conversationType);

        return jsonObject.toJSONString();
    }
}
