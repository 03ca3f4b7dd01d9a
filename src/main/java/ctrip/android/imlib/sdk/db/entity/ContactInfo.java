/*
 * Holds one contact's fields as plain mutable values: a boxed Long id and nine String fields,
 * including gender. The constructors and setters store the given values as they are and perform no
 * checks.
 */
package ctrip.android.imlib.sdk.db.entity;

/**
 * Stored contact details (memo name and note, etc.) of a user.
 * Entity mapped to table "CONTACT_INFO" by ContactInfoDao.
 */
public class ContactInfo {

    /**
     * This is a boxed Long so it can hold null, which marks a contact that has no row id yet.
     */
    private Long id;
    private String contactId;
    private String nickName;
    private String avatar;
    private String memoName;
    private String memoNote;
    /**
     * gender is stored as a String here, while UserInfo keeps its gender as an int.
     */
    private String gender;
    private String location;
    private String orig;
    private String tags;

    public ContactInfo() {
    }

    /**
     * Arguments are assigned one to one in this order, so callers that build instances
     * positionally must pass them in the same order.
     */
    public ContactInfo(Long id, String contactId, String nickName, String avatar, String memoName, String memoNote, String gender, String location, String orig, String tags) {
        this.id = id;
        this.contactId = contactId;
        this.nickName = nickName;
        this.avatar = avatar;
        this.memoName = memoName;
        this.memoNote = memoNote;
        this.gender = gender;
        this.location = location;
        this.orig = orig;
        this.tags = tags;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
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

    public String getMemoName() {
        return memoName;
    }

    public void setMemoName(String memoName) {
        this.memoName = memoName;
    }

    public String getMemoNote() {
        return memoNote;
    }

    public void setMemoNote(String memoNote) {
        this.memoNote = memoNote;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getOrig() {
        return orig;
    }

    public void setOrig(String orig) {
        this.orig = orig;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
