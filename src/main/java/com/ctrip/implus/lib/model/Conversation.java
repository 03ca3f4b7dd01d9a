/*
 * Holds one chat conversation's identifiers, participants, message times, flags and spare fields
 * as a mutable bean that can be sorted, compared, copied and sent across Android Parcels. Sorting
 * puts the newest conversation first, by lastActiveTime, while equality and hashing use only
 * partnerId and ignore case. The setters for partnerId, ownerId and venAgentId lower-case their
 * input, but the Parcel constructor assigns the stored strings directly. writeToParcel and the
 * Parcel constructor must handle the same fields in the same order, because Parcel data carries no
 * field names.
 */
package com.ctrip.implus.lib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.ConversationChannel;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.StringUtils;

public class Conversation implements Cloneable, Parcelable, Comparable<Conversation> {
/**
 * Numeric id kept apart from the string conversationId; it is the first value written to and read
 * from the Parcel.
 */
private long id;

/**
 * 会话ID
 */
private String conversationId;

/**
 * 会话Key，作为会话的标识
 */
private String conversationKey;

/**
 * 会话线程ID
 */
private String threadId;

private String sessionId;

/**
 * 技能组ID
 */
private String skillGroupCode;

/**
 * 业务关联ID
 */
private String refId;

/**
 * 自己的ID
 */
private String partnerId;

/**
 * 会话所属方ID
 */
private String ownerId;
/**
 * 非业务传输/展示字段
 */
private String displayUid;
/**
 * 非业务传输/展示字段
 */
private String displayName;


/**
 * 客户的Uid
 */
private String customerUid;

/**
 * 客服编号
 */
private String venAgentId;


/**
 * 携程员工编号
 */
private String ctripAgentId;

/**
 * 会话类型
 */
private ConversationType type;

/**
 * 会话双方状态
 */
private ConversationDirection direction;

/**
 * 会话标题
 */
private String title;

/**
 * 头像url
 */
private String avatarUrl;

/**
 * 渠道类型
 */
private ConversationChannel channel;

/**
 * 会话创建时间
 */
private long createTime;

/**
 * 第一条消息时间
 */
private long firstMsgTime;

/**
 * 最后一条消息时间
 */
private long lastMsgTime;

/**
 * 最后活跃时间，用于会话排序
 */
private long lastActiveTime;

/**
 * 消息内容
 */
private String lastMsgContent;

/**
 * 最后一条消息
 */
private Message lastMsg;

/**
 * 未读数
 */
private int unReadCount;

/**
 * 消息免打扰
 */
private boolean isBlock;

/**
 * 会话是否置顶
 */
private boolean isTop;

/**
 * 置顶时间
 */
private long topTime;


/**
 * 会话状态
 */
private ConversationStatus status;


/**
 * 业务类型
 */
private String bizType;


/**
 * 是否为会话所属方
 */
private boolean isOwner;

/**
 * 敏感词展示字段
 */
private String sensitiveWords;


/**
 * 客人是否在群里
 */
private boolean customerInGroup;


/**
 * 当前用户是否在群内
 */
private boolean inGroup;

/**
 * 坐席状态
 */
private AgentState agentState;

/**
 * 收藏会话
 */
private boolean isStar;

/**
 * 预留扩展类型字段
 */
private int extraInt1;
private int extraInt2;
private int extraInt3;

/**
 * 预留扩展字符串字段
 */
private String extraStr1;

private String extraStr2;

/**
 * 预留扩展字符串字段
 */
private String extraStr3;

private String ext;

public String getRemark() {
    return remark;
}

public void setRemark(String remark) {
    this.remark = remark;
}

//备注
private String remark;


public String getDisplayUid() {
    return displayUid;
}

public void setDisplayUid(String displayUid) {
    this.displayUid = displayUid;
}

public String getDisplayName() {
    return displayName;
}

public void setDisplayName(String displayName) {
    this.displayName = displayName;
}


public Conversation() {

}

public long getId() {
    return id;
}

public void setId(long id) {
    this.id = id;
}

public String getConversationId() {
    return conversationId;
}

public void setConversationId(String conversationId) {
    this.conversationId = conversationId;
}

public String getConversationKey() {
    return conversationKey;
}

public void setConversationKey(String conversationKey) {
    this.conversationKey = conversationKey;
}

public String getThreadId() {
    return threadId;
}

public void setThreadId(String threadId) {
    this.threadId = threadId;
}

public String getSessionId() {
    return sessionId;
}

public void setSessionId(String sessionId) {
    this.sessionId = sessionId;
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

public String getPartnerId() {
    return partnerId;
}

/**
 * Stores the value lower-cased through StringUtils.toLowerCase. equals and hashCode depend only on
 * this field, so changing it on an instance held in a HashSet or as a HashMap key leaves the
 * instance filed under its old hash.
 */
public void setPartnerId(String partnerId) {
    this.partnerId = StringUtils.toLowerCase(partnerId);
}

public String getOwnerId() {
    return ownerId;
}

/**
 * Lower-cased the same way as partnerId; customerUid and ctripAgentId, by contrast, are stored as
 * given.
 */
public void setOwnerId(String ownerId) {
    this.ownerId = StringUtils.toLowerCase(ownerId);
}

public String getCustomerUid() {
    return customerUid;
}

public void setCustomerUid(String customerUid) {
    this.customerUid = customerUid;
}

public String getVenAgentId() {
    return venAgentId;
}

/**
 * Lower-cased like partnerId and ownerId, so agent ids set here compare in a single case.
 */
public void setVenAgentId(String venAgentId) {
    this.venAgentId = StringUtils.toLowerCase(venAgentId);
}

public String getCtripAgentId() {
    return ctripAgentId;
}

public void setCtripAgentId(String ctripAgentId) {
    this.ctripAgentId = ctripAgentId;
}

public ConversationType getType() {
    return type;
}

public void setType(ConversationType type) {
    this.type = type;
}


public ConversationDirection getDirection() {
    return direction;
}

public void setDirection(ConversationDirection direction) {
    this.direction = direction;
}

public String getTitle() {
    return title;
}

public void setTitle(String title) {
    this.title = title;
}

public String getAvatarUrl() {
    return avatarUrl;
}

public void setAvatarUrl(String avatarUrl) {
    this.avatarUrl = avatarUrl;
}

public ConversationChannel getChannel() {
    return channel;
}

public void setChannel(ConversationChannel channel) {
    this.channel = channel;
}

public long getCreateTime() {
    return createTime;
}

public void setCreateTime(long createTime) {
    this.createTime = createTime;
}

public long getFirstMsgTime() {
    return firstMsgTime;
}

public void setFirstMsgTime(long firstMsgTime) {
    this.firstMsgTime = firstMsgTime;
}

public long getLastMsgTime() {
    return lastMsgTime;
}

public void setLastMsgTime(long lastMsgTime) {
    this.lastMsgTime = lastMsgTime;
}

public long getLastActiveTime() {
    return lastActiveTime;
}

/**
 * compareTo uses only this value, so changing it can move the conversation in a sorted list; the
 * list has to be sorted again to reflect the change.
 */
public void setLastActiveTime(long lastActiveTime) {
    this.lastActiveTime = lastActiveTime;
}

public String getLastMsgContent() {
    return lastMsgContent;
}

public void setLastMsgContent(String lastMsgContent) {
    this.lastMsgContent = lastMsgContent;
}

public Message getLastMsg() {
    return lastMsg;
}

public void setLastMsg(Message lastMsg) {
    this.lastMsg = lastMsg;
}

public int getUnReadCount() {
    return unReadCount;
}

public void setUnReadCount(int unReadCount) {
    this.unReadCount = unReadCount;
}

public boolean isBlock() {
    return isBlock;
}

public void setBlock(boolean block) {
    isBlock = block;
}

public boolean isTop() {
    return isTop;
}

public void setTop(boolean top) {
    isTop = top;
}

public long getTopTime() {
    return topTime;
}

public void setTopTime(long topTime) {
    this.topTime = topTime;
}

public ConversationStatus getStatus() {
    return status;
}

public void setStatus(ConversationStatus status) {
    this.status = status;
}

public String getBizType() {
    return bizType;
}

public void setBizType(String bizType) {
    this.bizType = bizType;
}

public boolean isOwner() {
    return isOwner;
}

public void setOwner(boolean owner) {
    isOwner = owner;
}

public String getSensitiveWords() {
    return sensitiveWords;
}

public void setSensitiveWords(String sensitiveWords) {
    this.sensitiveWords = sensitiveWords;
}

public boolean isCustomerInGroup() {
    return customerInGroup;
}

public void setCustomerInGroup(boolean customerInGroup) {
    this.customerInGroup = customerInGroup;
}

public boolean isInGroup() {
    return inGroup;
}

public void setInGroup(boolean inGroup) {
    this.inGroup = inGroup;
}

public AgentState getAgentState() {
    return agentState;
}

public void setAgentState(AgentState agentState) {
    this.agentState = agentState;
}

public int getExtraInt1() {
    return extraInt1;
}

public void setExtraInt1(int extraInt1) {
    this.extraInt1 = extraInt1;
}

public int getExtraInt2() {
    return extraInt2;
}

public void setExtraInt2(int extraInt2) {
    this.extraInt2 = extraInt2;
}

public int getExtraInt3() {
    return extraInt3;
}

public void setExtraInt3(int extraInt3) {
    this.extraInt3 = extraInt3;
}

public String getExtraStr1() {
    return extraStr1;
}

public void setExtraStr1(String extraStr1) {
    this.extraStr1 = extraStr1;
}

public String getExtraStr2() {
    return extraStr2;
}

public void setExtraStr2(String extraStr2) {
    this.extraStr2 = extraStr2;
}

public String getExtraStr3() {
    return extraStr3;
}

public void setExtraStr3(String extraStr3) {
    this.extraStr3 = extraStr3;
}

public boolean isStar() {
    return isStar;
}

public void setStar(boolean star) {
    isStar = star;
}

public String getExt() {
    return ext;
}

public void setExt(String ext) {
    this.ext = ext;
}

/**
 * Orders by lastActiveTime in descending order, so a sort puts the most recently active
 * conversation first. For example, with this at 200 and another at 100 the result is -1, so this
 * sorts first. Equal times return 0 even when the partnerIds differ, so ordering and equality do
 * not agree.
 */
@Override
public int compareTo(Conversation another) {
    long lastActivityTimeLong = this.lastActiveTime;
    long anotherLastActivityTimeLong = another.lastActiveTime;
    if (lastActivityTimeLong < anotherLastActivityTimeLong) {
        return 1;
    } else if (lastActivityTimeLong > anotherLastActivityTimeLong) {
        return -1;
    }
    return 0;
}

/**
 * Two Conversations are equal when their partnerIds match ignoring case, whatever their other
 * fields hold. Any other type falls back to Object.equals, which is identity. This instance's
 * partnerId must be non-null for the comparison to run.
 */
@Override
public boolean equals(Object o) {
    if (o instanceof Conversation) {
        Conversation info = (Conversation) o;
        return this.getPartnerId().equalsIgnoreCase(info.getPartnerId());
    } else {
        return super.equals(o);
    }
}

@Override
public int hashCode() {
    // Folds case the same way equalsIgnoreCase does, so instances equal by partnerId hash alike.
    if (partnerId == null) {
        return 0;
    }
    // Each character is folded to lower case before it is mixed in. For "Ab" this gives 31*97+98 =
    // 3105, the same result as for "ab" or "AB", which is what equalsIgnoreCase needs.
    int h = 0;
    for (int i = 0; i < partnerId.length(); i++) {
        h = 31 * h + Character.toLowerCase(Character.toUpperCase(partnerId.charAt(i)));
    }
    return h;
}

@Override
public String toString() {
    // Prints the fields in declaration order. Null values appear as the text null, and lastMsg is
    // rendered by its own toString.
    return "Conversation{" +
            "id=" + id +
            ", conversationId='" + conversationId + '\'' +
            ", conversationKey='" + conversationKey + '\'' +
            ", threadId='" + threadId + '\'' +
            ", sessionId='" + sessionId + '\'' +
            ", skillGroupCode='" + skillGroupCode + '\'' +
            ", refId='" + refId + '\'' +
            ", partnerId='" + partnerId + '\'' +
            ", ownerId='" + ownerId + '\'' +
            ", customerUid='" + customerUid + '\'' +
            ", venAgentId='" + venAgentId + '\'' +
            ", ctripAgentId='" + ctripAgentId + '\'' +
            ", type=" + type +
            ", direction=" + direction +
            ", title='" + title + '\'' +
            ", avatarUrl='" + avatarUrl + '\'' +
            ", channel=" + channel +
            ", createTime=" + createTime +
            ", firstMsgTime=" + firstMsgTime +
            ", lastMsgTime=" + lastMsgTime +
            ", lastActiveTime=" + lastActiveTime +
            ", lastMsgContent='" + lastMsgContent + '\'' +
            ", lastMsg=" + lastMsg +
            ", unReadCount=" + unReadCount +
            ", isBlock=" + isBlock +
            ", isTop=" + isTop +
            ", topTime=" + topTime +
            ", status=" + status +
            ", bizType='" + bizType + '\'' +
            ", isOwner=" + isOwner +
            ", sensitiveWords='" + sensitiveWords + '\'' +
            ", customerInGroup=" + customerInGroup +
            ", inGroup=" + inGroup +
            ", isStar=" + isStar +
            ", extraInt1=" + extraInt1 +
            ", extraInt2=" + extraInt2 +
            ", extraInt3=" + extraInt3 +
            ", extraStr1='" + extraStr1 + '\'' +
            ", extraStr2='" + extraStr2 + '\'' +
            ", extraStr3='" + extraStr3 + '\'' +
            ", ext='" + ext + '\'' +
            ", remark='" + remark + '\'' +
            '}';
}

/**
 * Relies on Object.clone, so the copy is shallow. Primitive fields are duplicated, but lastMsg and
 * the other object fields are shared with the original, so changing the Message through either
 * copy shows in both.
 */
@Override
public Conversation clone() throws CloneNotSupportedException {
    Conversation bean;
    try {
        bean = (Conversation) super.clone();
    } catch (Exception e) {
        throw e;
    }
    return bean;
}

/* Parcelable start */
@Override
public int describeContents() {
    // No file descriptors are written, so no special content flags are reported.
    return 0;
}

/**
 * Writes the fields in a fixed order that the Parcel constructor reads back one for one. Adding,
 * removing or reordering a write without the matching read shifts every later field. Booleans go
 * out as 1 or 0, and enums as their int codes.
 */
@Override
public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(this.id);
    dest.writeString(this.conversationId);
    dest.writeString(this.conversationKey);
    dest.writeString(this.threadId);
    dest.writeString(this.sessionId);
    dest.writeString(this.skillGroupCode);
    dest.writeString(this.refId);
    dest.writeString(this.partnerId);
    dest.writeString(this.ownerId);
    dest.writeString(this.customerUid);
    dest.writeString(this.venAgentId);
    dest.writeString(this.ctripAgentId);
    // A null type is written as NORMAL's code. In the same way, a null direction, channel, status
    // or agentState is written as the code of C2B, CTRIP_IM, OPEN or OFF_WORK, so the reader
    // always gets an enum code instead of a null.
    dest.writeInt(this.type == null ? ConversationType.NORMAL.getValue() : this.type.getValue());
    dest.writeInt(this.direction == null ? ConversationDirection.C2B.getType() : this.direction.getType());
    dest.writeString(this.title);
    dest.writeString(this.avatarUrl);
    dest.writeInt(this.channel == null ? ConversationChannel.CTRIP_IM.getValue() : this.channel.getValue());
    dest.writeLong(this.createTime);
    dest.writeLong(this.firstMsgTime);
    dest.writeLong(this.lastMsgTime);
    dest.writeLong(this.lastActiveTime);
    dest.writeString(this.lastMsgContent);
    // lastMsg may be null. writeParcelable records a null marker for it, and readParcelable then
    // returns null.
    dest.writeParcelable(this.lastMsg, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    dest.writeInt(this.unReadCount);
    dest.writeInt(this.isBlock ? 1 : 0);
    dest.writeInt(this.isTop ? 1 : 0);
    dest.writeLong(this.topTime);
    dest.writeInt(this.status != null ? this.status.getValue() : ConversationStatus.OPEN.getValue());
    dest.writeString(this.bizType);
    dest.writeInt(this.isOwner ? 1 : 0);
    dest.writeString(this.sensitiveWords);
    dest.writeInt(this.customerInGroup ? 1 : 0);
    dest.writeInt(this.inGroup ? 1 : 0);
    dest.writeInt(this.agentState == null ? AgentState.OFF_WORK.getType() : this.agentState.getType());
    dest.writeInt(!this.isStar ? 0 : 1);
    dest.writeInt(this.extraInt1);
    dest.writeInt(this.extraInt2);
    dest.writeInt(this.extraInt3);
    dest.writeString(this.extraStr1);
    dest.writeString(this.extraStr2);
    dest.writeString(this.extraStr3);
    dest.writeString(this.remark);
}

/**
 * Rebuilds an instance in exactly the order writeToParcel used. Strings are assigned directly, so
 * the id fields keep whatever case was written instead of going through the lower-casing setters.
 * Enum codes are turned back into values with fromValue or fromType.
 */
protected Conversation(Parcel in) {
    this.id = in.readLong();
    this.conversationId = in.readString();
    this.conversationKey = in.readString();
    this.threadId = in.readString();
    this.sessionId = in.readString();
    this.skillGroupCode = in.readString();
    this.refId = in.readString();
    this.partnerId = in.readString();
    this.ownerId = in.readString();
    this.customerUid = in.readString();
    this.venAgentId = in.readString();
    this.ctripAgentId = in.readString();
    this.type = ConversationType.fromValue(in.readInt());
    this.direction = ConversationDirection.fromType(in.readInt());
    this.title = in.readString();
    this.avatarUrl = in.readString();
    this.channel = ConversationChannel.fromValue(in.readInt());
    this.createTime = in.readLong();
    this.firstMsgTime = in.readLong();
    this.lastMsgTime = in.readLong();
    this.lastActiveTime = in.readLong();
    this.lastMsgContent = in.readString();
    // Message's class loader is passed so that the Parcel can load the Parcelable class recorded
    // for lastMsg.
    this.lastMsg = in.readParcelable(Message.class.getClassLoader());
    this.unReadCount = in.readInt();
    // Any stored value other than 1 reads back as false; the same applies to every boolean read
    // below.
    this.isBlock = in.readInt() == 1;
    this.isTop = in.readInt() == 1;
    this.topTime = in.readLong();
    this.status = ConversationStatus.fromValue(in.readInt());
    this.bizType = in.readString();
    this.isOwner = in.readInt() == 1;
    this.sensitiveWords = in.readString();
    this.customerInGroup = in.readInt() == 1;
    this.inGroup = in.readInt() == 1;
    this.agentState = AgentState.fromType(in.readInt());
    this.isStar = in.readInt() == 1;
    this.extraInt1 = in.readInt();
    this.extraInt2 = in.readInt();
    this.extraInt3 = in.readInt();
    this.extraStr1 = in.readString();
    this.extraStr2 = in.readString();
    this.extraStr3 = in.readString();
    this.remark = in.readString();
}

/**
 * Android looks up this static field by name to rebuild Conversation objects and arrays from a
 * Parcel.
 */
public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
    @Override
    public Conversation createFromParcel(Parcel source) {
        return new Conversation(source);
    }

    @Override
    public Conversation[] newArray(int size) {
        return new Conversation[size];
    }
};
/* Parcelable end */

}
