/*
 * Holds one conversation: its owner and partner, type, title, timing strings, unread count, sync
 * markers, an attached thread info and a latest message. It travels between components as a
 * Parcelable, written and read in one fixed field order. compareTo defines list order, equals and
 * hashCode define identity by partner id, and clone makes shallow copies. getDisplayTitle looks up
 * the contact store so that a memo name can replace the stored title for chat conversations.
 */
package ctrip.android.imlib.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ctrip.android.imlib.sdk.db.entity.ContactInfo;
import ctrip.android.imlib.sdk.db.store.IMContactInfoDbStore;
import ctrip.android.imlib.sdk.utils.StringUtil;

public class IMConversation implements Parcelable, Comparable<IMConversation>, Cloneable {

    private long id;
    private String ownerId;
    private String partnerId;
    private String type;
    private String title;
    private String avatarUrl;
    private String createTime;
    private String lastActivityTime;
    private boolean isBlock;
    private int unReadCount;
    private int bizType;
    private String updateAt;
    private String msgSyncAt;
    private String msgIdSyncAt;
    private String lastServerMsgId;
    private String topAtTime;
    private IMThreadInfo messageThreadInfo;
    private IMMessage chatMessage;

    public String getMsgIdSyncAt() {
        return msgIdSyncAt;
    }

    public void setMsgIdSyncAt(String msgIdSyncAt) {
        this.msgIdSyncAt = msgIdSyncAt;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must go in at the
     * same position in both methods, or every later read gets the wrong value.
     */
    private IMConversation(Parcel source) {
        setId(source.readLong());
        setOwnerId(source.readString());
        setPartnerId(source.readString());
        setType(source.readString());
        setTitle(source.readString());
        setAvatarUrl(source.readString());
        setCreateTime(source.readString());
        setLastActivityTime(source.readString());
        // The boolean travels as an int, with 1 for true and 0 for false, matching writeToParcel.
        setIsBlock(source.readInt() == 1);
        setUnReadCount(source.readInt());
        setBizType(source.readInt());
        setUpdateAt(source.readString());
        setMsgSyncAt(source.readString());
        setMsgIdSyncAt(source.readString());
        setLastServerMsgId(source.readString());
        setTopAtTime(source.readString());
        // The nested objects are Parcelables, so their class loaders are passed in to rebuild
        // them; a null written by writeToParcel reads back as null.
        setMessageThreadInfo((IMThreadInfo) source.readParcelable(IMThreadInfo.class
                .getClassLoader()));
        setChatMessage((IMMessage) source.readParcelable(IMMessage.class
                .getClassLoader()));
    }

    public IMConversation() {
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(getId());
        parcel.writeString(getOwnerId());
        parcel.writeString(getPartnerId());
        parcel.writeString(getType());
        parcel.writeString(getTitle());
        parcel.writeString(getAvatarUrl());
        parcel.writeString(getCreateTime());
        parcel.writeString(getLastActivityTime());
        parcel.writeInt(getIsBlock() ? 1 : 0);
        parcel.writeInt(getUnReadCount());
        parcel.writeInt(getBizType());
        parcel.writeString(getUpdateAt());
        parcel.writeString(getMsgSyncAt());
        parcel.writeString(getMsgIdSyncAt());
        parcel.writeString(getLastServerMsgId());
        parcel.writeString(getTopAtTime());
        parcel.writeParcelable(getMessageThreadInfo(), 1);
        parcel.writeParcelable(getChatMessage(), 1);
    }

    /**
     * Android rebuilds instances through this field, which is looked up by the name CREATOR.
     */
    public static final Parcelable.Creator<IMConversation> CREATOR = new Parcelable.Creator<IMConversation>() {

        @Override
        public IMConversation createFromParcel(Parcel source) {
            return new IMConversation(source);
        }

        @Override
        public IMConversation[] newArray(int size) {
            return new IMConversation[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only when type equals "chat", ignoring case, is the contact looked up by partnerId. A
     * non-empty memo name is returned in place of the title. In every other case, including a
     * missing contact or an empty memo, the stored title is returned.
     */
    public String getDisplayTitle() {
        if (getType().equalsIgnoreCase("chat")) {
            ContactInfo contact = IMContactInfoDbStore.instance().
                    contactInfoForId(getPartnerId());
            if (contact != null) {
                String memoName = contact.getMemoName();
                if (!TextUtils.isEmpty(memoName)) {
                    return memoName;
                }
            }
        }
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getLastActivityTime() {
        return lastActivityTime;
    }

    public void setLastActivityTime(String lastActivityTime) {
        this.lastActivityTime = lastActivityTime;
    }

    public static Creator<IMConversation> getCreator() {
        return CREATOR;
    }

    public boolean getIsBlock() {
        return isBlock;
    }

    public void setIsBlock(boolean isBlock) {
        this.isBlock = isBlock;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public String getMsgSyncAt() {
        return msgSyncAt;
    }

    public void setLastServerMsgId(String serverMsgId) {
        this.lastServerMsgId = serverMsgId;
    }

    public String getLastServerMsgId() {
        return lastServerMsgId;
    }

    public void setTopAtTime(String topAtTime) {
        this.topAtTime = topAtTime;
    }

    public String getTopAtTime() {
        return topAtTime;
    }

    public void setMsgSyncAt(String msgSyncAt) {
        this.msgSyncAt = msgSyncAt;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public IMThreadInfo getMessageThreadInfo() {
        return messageThreadInfo;
    }

    public void setMessageThreadInfo(IMThreadInfo messageThreadInfo) {
        this.messageThreadInfo = messageThreadInfo;
    }

    public IMMessage getChatMessage() {
        return chatMessage;
    }

    public void setChatMessage(IMMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    /**
     * Sorts newest first by lastActivityTime, which StringUtil.toLong turns into a number. For
     * "200" against "100", a=200 is greater than b=100, so -1 is returned and the newer
     * conversation comes first.
     */
    @Override
    public int compareTo(IMConversation another) {
        long a = StringUtil.toLong(this.lastActivityTime);
        long b = StringUtil.toLong(another.lastActivityTime);
        // message_center conversations with partner "3" or "5" are pinned before all others
        if ("message_center".equals(this.type)
                && "3".equals(this.partnerId)) {
            if ("message_center".equals(another.type)
                    && "5".equals(another.partnerId)) {
                // When both sides are the two pinned entries, they are ordered by time against
                // each other, newest first, with 0 on a tie.
                if (a < b) {
                    return 1;
                } else if (a > b) {
                    return -1;
                } else {
                    return 0;
                }
            }
            // This is a pinned entry and the other is not one of the pair, so this always sorts
            // first.
            return -1;
        } else if ("message_center".equals(this.type)
                && "5".equals(this.partnerId)) {
            if ("message_center".equals(another.type)
                    && "3".equals(another.partnerId)) {
                if (a < b) {
                    return 1;
                } else if (a > b) {
                    return -1;
                } else {
                    return 0;
                }
            }
            return -1;
        } else if ("message_center".equals(another.type)
                && "3".equals(another.partnerId)) {
            // Any case where this is a pinned entry has already returned above, so here another is
            // pinned and this is not, and 1 puts another first.
            if ("message_center".equals(this.type)
                    && "5".equals(this.partnerId)) {
                if (a >= b) {
                    if (a > b) {
                        return -1;
                    } else {
                        return 1;
                    }
                } else {
                    return 1;
                }
            } else {
                return 1;
            }
        } else if ("message_center".equals(another.type)
                && "5".equals(another.partnerId)) {
            // As above: this cannot be the "3" entry here, so the pinned another sorts first.
            if ("message_center".equals(this.type)
                    && "3".equals(this.partnerId)) {
                if (a >= b) {
                    if (a > b) {
                        return -1;
                    } else {
                        return 1;
                    }
                } else {
                    return 1;
                }
            } else {
                return 1;
            }
        }
        // Neither side is pinned: a larger time sorts first, and equal times give 0.
        if (a >= b) {
            if (a > b) {
                return -1;
            } else {
                return 0;
            }
        } else {
            return 1;
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if (o instanceof IMConversation) {
            IMConversation info = (IMConversation) o;
            isEqual = getPartnerId().equalsIgnoreCase(info.getPartnerId());
        } else {
            isEqual = super.equals(o);
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        int h = 0;
        if (partnerId != null) {
            for (int i = 0; i < partnerId.length(); i++) {
                // Upper-casing and then lower-casing each character folds case the same way
                // equalsIgnoreCase compares characters.
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(partnerId.charAt(i)));
            }
        }
        return h;
    }

    @Override
    public IMConversation clone() throws CloneNotSupportedException {
        IMConversation bean = null;
        try {
            bean = (IMConversation) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return bean;
    }
}
