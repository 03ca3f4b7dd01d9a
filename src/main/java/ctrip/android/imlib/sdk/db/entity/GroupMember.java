/*
 * Holds one member of a group chat as a mutable bean: the stored columns are filled by the full
 * constructor or by setters, and getters return them unchanged. Besides those columns it carries a
 * ContactInfo that only setContactInfo fills, so an instance made by either constructor has it
 * null until code attaches one.
 */
package ctrip.android.imlib.sdk.db.entity;

/**
 * A stored member of a group chat.
 * Entity mapped to table "GROUP_MEMBER" by GroupMemberDao.
 */
public class GroupMember {

    /**
     * Boxed and nullable; the int fields below default to 0 when the empty constructor is used.
     */
    private Long id;
    /**
     * No field is required here; conversationID and userId may both be null, and nothing checks
     * them.
     */
    private String conversationID;
    private String userId;
    private String nickName;
    private String userName;
    private String userAvatar;
    /**
     * userRole, userWeight, kickState, shield, isTop and isShowName are plain ints; the class
     * stores whatever value is set and gives none of them a meaning.
     */
    private int userRole;
    private int userWeight;
    /**
     * Kept as a String; nothing here parses or validates it as a time.
     */
    private String userJoinTime;
    private int kickState;
    private int shield;
    private int isTop;
    private int isShowName;
    private String chatBg;
    private String extend;
    /** Not stored in the table. */
    private ContactInfo contactInfo;

    public GroupMember() {
    }

    /**
     * Fills every stored field in declaration order but leaves contactInfo null; runs of adjacent
     * String and int parameters mean a swapped argument still compiles.
     */
    public GroupMember(Long id, String conversationID, String userId, String nickName, String userName, String userAvatar, int userRole, int userWeight, String userJoinTime, int kickState, int shield, int isTop, int isShowName, String chatBg, String extend) {
        this.id = id;
        this.conversationID = conversationID;
        this.userId = userId;
        this.nickName = nickName;
        this.userName = userName;
        this.userAvatar = userAvatar;
        this.userRole = userRole;
        this.userWeight = userWeight;
        this.userJoinTime = userJoinTime;
        this.kickState = kickState;
        this.shield = shield;
        this.isTop = isTop;
        this.isShowName = isShowName;
        this.chatBg = chatBg;
        this.extend = extend;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getConversationID() {
        return conversationID;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public int getUserWeight() {
        return userWeight;
    }

    public void setUserWeight(int userWeight) {
        this.userWeight = userWeight;
    }

    public String getUserJoinTime() {
        return userJoinTime;
    }

    public void setUserJoinTime(String userJoinTime) {
        this.userJoinTime = userJoinTime;
    }

    public int getKickState() {
        return kickState;
    }

    public void setKickState(int kickState) {
        this.kickState = kickState;
    }

    public int getShield() {
        return shield;
    }

    public void setShield(int shield) {
        this.shield = shield;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public int getIsShowName() {
        return isShowName;
    }

    public void setIsShowName(int isShowName) {
        this.isShowName = isShowName;
    }

    public String getChatBg() {
        return chatBg;
    }

    public void setChatBg(String chatBg) {
        this.chatBg = chatBg;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public ContactInfo getContactInfo() {
        return contactInfo;
    }

    /**
     * The only way contactInfo gets set; passing null clears it again.
     */
    public void setContactInfo(ContactInfo contactInfo) {
        this.contactInfo = contactInfo;
    }
}
