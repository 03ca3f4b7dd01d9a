/*
 * Profile of a chat user: id, nickname, avatar URL, age, gender, business type, location and an
 * extend string, plus optional contact info that supplies a memo name. getDisPlayPersonName picks
 * what to show from the memo name, the nickname and the user id. The profile fields are parceled
 * in a fixed order that the Parcel constructor reads back. contactInfo is transient and is not
 * parceled, so it is null on the receiving side.
 */
package ctrip.android.imlib.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import ctrip.android.imlib.sdk.constant.GenderType;
import ctrip.android.imlib.sdk.db.entity.ContactInfo;
import ctrip.android.imlib.sdk.utils.ParcelUtil;
import ctrip.android.imlib.sdk.utils.StringUtil;

public class IMUserInfo implements Parcelable {
    /**
     * 用户 ID
     */
    private String userID;
    /**
     * 昵称
     */
    private String nick;
    /**
     * 头像 url
     */
    private String portraitUrl;
    /**
     * 年龄
     */
    private int age;
    /**
     * 性别
     */
    private GenderType gender;

    /**
     * 业务类型
     */
    private int bizType;
    /**
     * 位置
     */
    private String location;
    /**
     * 补充字段，用于存放某些参数项
     */
    private String extend;

    /**
     * 联系人信息，用于获取备注名作为显示名
     */
    private transient ContactInfo contactInfo;

    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    public void setContactInfo(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }

    public IMUserInfo() {
    }

    /**
     * 用户 ID
     */
    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    /**
     * 头像 url
     */
    public String getPortraitUrl() {
        return portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.portraitUrl = portraitUrl;
    }

    /**
     * 昵称
     */
    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    /**
     * 年龄
     */
    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /**
     * 性别
     */
    public GenderType getGender() {
        return gender;
    }

    public void setGender(GenderType gender) {
        this.gender = gender;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    /**
     * 位置
     */
    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * 补充字段，用于存放某些参数项
     */
    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    /**
     * 获取显示名
     */
    public String getDisPlayPersonName() {
        // Picks the first usable name: a non-empty memo name from contactInfo, else a non-empty
        // nick, else userID passed through StringUtil.encryptUID. For example, with no
        // contactInfo, nick "" and userID "u1", the result is StringUtil.encryptUID("u1").
        String text = null;
        if (null != contactInfo) {
            // A null or empty memo name falls through to the nickname rule below.
            text = contactInfo.getMemoName();
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
        }
        text = TextUtils.isEmpty(nick) ? StringUtil.encryptUID(userID) : nick;
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        ParcelUtil.writeToParcel(dest, userID);
        ParcelUtil.writeToParcel(dest, nick);
        ParcelUtil.writeToParcel(dest, portraitUrl);
        ParcelUtil.writeToParcel(dest, age);
        // A null gender is written as FEMALE's value, so it reads back as whatever genderOfValue
        // returns for that value rather than null.
        ParcelUtil.writeToParcel(dest, gender == null ? GenderType.FEMALE.getValue() : gender.getValue());
        ParcelUtil.writeToParcel(dest, bizType);
        // extend is written before location, and the constructor keeps that same order; changing
        // one side alone would swap the two strings.
        ParcelUtil.writeToParcel(dest, extend);
        ParcelUtil.writeToParcel(dest, location);
    }

    /**
     * Rebuilds the eight parceled fields in write order; contactInfo stays null.
     */
    public IMUserInfo(Parcel in) {
        setUserID(ParcelUtil.readFromParcel(in));
        setNick(ParcelUtil.readFromParcel(in));
        setPortraitUrl(ParcelUtil.readFromParcel(in));
        setAge(ParcelUtil.readIntFromParcel(in));
        setGender(GenderType.genderOfValue(ParcelUtil.readIntFromParcel(in)));
        setBizType(ParcelUtil.readIntFromParcel(in));
        setExtend(ParcelUtil.readFromParcel(in));
        setLocation(ParcelUtil.readFromParcel(in));
    }

    public static final Parcelable.Creator<IMUserInfo> CREATOR = new Parcelable.Creator() {
        @Override
        public IMUserInfo createFromParcel(Parcel in) {
            return new IMUserInfo(in);
        }

        @Override
        public IMUserInfo[] newArray(int size) {
            return new IMUserInfo[size];
        }
    };

}
