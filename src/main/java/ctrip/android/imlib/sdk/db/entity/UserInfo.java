/*
 * Holds one user's stored profile as a mutable bean, plus a ContactInfo kept beside it that
 * neither constructor sets. Instances are filled through the empty constructor and setters or
 * through the full constructor, and every getter returns its field exactly as stored.
 */
package ctrip.android.imlib.sdk.db.entity;

/**
 * Stored profile of a user.
 * Entity mapped to table "USER_INFO" by UserInfoDao.
 */
public class UserInfo {

    /**
     * Boxed and nullable, separate from the String userID below; the int fields start at 0 with
     * the empty constructor.
     */
    private Long id;
    private String userID;
    private String nickName;
    private String avatar;
    /**
     * age, gender, bizID, bizType and userType are plain ints with no range checks, so an unset
     * value reads as 0.
     */
    private int age;
    private int gender;
    private int bizID;
    private int bizType;
    /**
     * The field and its accessors are spelled lcoation; renaming any of them changes the accessor
     * names callers use.
     */
    private String lcoation;
    private String home;
    private String extend;
    private int userType;
    /** Not stored in the table. */
    private ContactInfo contactInfo;

    public UserInfo() {
    }

    /**
     * Takes the stored fields in declaration order and leaves contactInfo null; adjacent String
     * and int parameters mean a swapped argument still compiles.
     */
    public UserInfo(Long id, String userID, String nickName, String avatar, int age, int gender, int bizID, int bizType, String lcoation, String home, String extend, int userType) {
        this.id = id;
        this.userID = userID;
        this.nickName = nickName;
        this.avatar = avatar;
        this.age = age;
        this.gender = gender;
        this.bizID = bizID;
        this.bizType = bizType;
        this.lcoation = lcoation;
        this.home = home;
        this.extend = extend;
        this.userType = userType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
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

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getBizID() {
        return bizID;
    }

    public void setBizID(int bizID) {
        this.bizID = bizID;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public String getLcoation() {
        return lcoation;
    }

    public void setLcoation(String lcoation) {
        this.lcoation = lcoation;
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    /**
     * The only setter for contactInfo; it stays null until called and may be set back to null.
     */
    public void setContactInfo(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }
}
