/*
 * Describes one member of a group: user id, user name, nick, portrait URL, group id, several int
 * settings and flags, role, join time, weight and an extend string. It is passed between
 * components as a Parcelable. getDisPlayPersonName chooses the name to show from an attached
 * contact record, the nick, or a value derived from the user id.
 */
package ctrip.android.imlib.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ctrip.android.imlib.sdk.db.entity.ContactInfo;
import ctrip.android.imlib.sdk.utils.StringUtil;

public class IMGroupMember implements Parcelable {
    private String userId;//uid
    private String userName;
    private String nick;
    private String portraitUrl;
    private String groupId;
    private int msgBlock;
    private int showMemberName;
    private int isTop;
    private String chatBackGround;
    private int kickState;
    private int userRole;
    private String userJoinTime;
    private int userWeight;
    private String extend;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Not written to the parcel, so a member rebuilt by CREATOR has no contact info until
     * setContactInfo is called again.
     */
    private transient ContactInfo contactInfo;

    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }
    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNick() {
        return nick;
    }

    /**
     * contactInfo is present only after setContactInfo. Without it, or with an empty memo name, an
     * empty or null nick makes the result StringUtil.encryptUID of userId.
     */
    public String getDisPlayPersonName() {
                //优先备注名，其次昵称，都没有时显示加密后的uid

                    if (contactInfo != null) {
                            String memoName = contactInfo.getMemoName();
                                if (!TextUtils.isEmpty(memoName)) {
                                        return memoName;
                                    }
                         }
                        return !TextUtils.isEmpty(nick) ? nick : StringUtil.encryptUID(userId);
    }
    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getMsgBlock() {
        return msgBlock;
    }

    public void setMsgBlock(int msgBlock) {
        this.msgBlock = msgBlock;
    }

    public int getShowMemberName() {
        return showMemberName;
    }

    public void setShowMemberName(int showMemberName) {
        this.showMemberName = showMemberName;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public String getChatBackGround() {
        return chatBackGround;
    }

    public void setChatBackGround(String chatBackGround) {
        this.chatBackGround = chatBackGround;
    }

    public int getKickState() {
        return kickState;
    }

    public void setKickState(int kickState) {
        this.kickState = kickState;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public String getUserJoinTime() {
        return userJoinTime;
    }

    public void setUserJoinTime(String userJoinTime) {
        this.userJoinTime = userJoinTime;
    }

    public int getUserWeight() {
        return userWeight;
    }

    public void setUserWeight(int userWeight) {
        this.userWeight = userWeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(nick);
        dest.writeString(portraitUrl);
        dest.writeString(groupId);
        dest.writeInt(msgBlock);
        dest.writeInt(showMemberName);
        dest.writeInt(isTop);
        dest.writeString(chatBackGround);
        dest.writeInt(kickState);
        dest.writeInt(userRole);
        dest.writeString(userJoinTime);
        dest.writeInt(userWeight);
        dest.writeString(extend);
    }

    /**
     * Rebuilds a member through the public constructor and setters, reading values in the same
     * order writeToParcel writes them.
     */
    public static final Creator<IMGroupMember> CREATOR = new Creator<IMGroupMember>() {
        @Override
        public IMGroupMember createFromParcel(Parcel source) {
            IMGroupMember members = new IMGroupMember();
            members.setUserId(source.readString());
            members.setNick(source.readString());
            members.setPortraitUrl(source.readString());
            members.setGroupId(source.readString());
            members.setMsgBlock(source.readInt());
            members.setShowMemberName(source.readInt());
            members.setIsTop(source.readInt());
            members.setChatBackGround(source.readString());
            members.setKickState(source.readInt());
            members.setUserRole(source.readInt());
            members.setUserJoinTime(source.readString());
            members.setUserWeight(source.readInt());
            members.setExtend(source.readString());
            return members;
        }

        @Override
        public IMGroupMember[] newArray(int size) {
            // A negative size gives an empty array instead of throwing NegativeArraySizeException.
            return new IMGroupMember[Math.max(size, 0)];
        }
    };
}
