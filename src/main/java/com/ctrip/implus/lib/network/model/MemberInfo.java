/*
 * Holds one group member as the server sent it and maps it to two app models. toBusinessModel
 * gives a GroupMember for a group's member list, and toBusinessModelContact gives a Contact with
 * only the member's naming details. Both build a new object on each call and copy the fields as
 * they are, so null strings and a 0 role or join time pass through unchanged.
 */
package com.ctrip.implus.lib.network.model;

import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.GroupMember;

/**
 * One entry of remarkList (getRemarkList) or members (getGroupMembersEn): the member's uid
 * (userJid), group id (gid), names, avatar, remark (memoName), role and join time (createAt).
 */
public class MemberInfo {
    private String gid;
    private String userJid;
    private String ctripName;
    private String nickName;
    private String avatar;
    private String memoName;
    /**
     * Numeric role, copied to the GroupMember's user role; rolesV2 below carries the structured
     * role and is handed to the same GroupMember.
     */
    private int role;
    private RolesV2 rolesV2;
    /**
     * Join time as a long, passed to setUserJoinTime without any unit conversion.
     */
    private long createAt;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getUserJid() {
        return userJid;
    }

    public void setUserJid(String userJid) {
        this.userJid = userJid;
    }

    public String getCtripName() {
        return ctripName;
    }

    public void setCtripName(String ctripName) {
        this.ctripName = ctripName;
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

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public RolesV2 getRolesV2() {
        return rolesV2;
    }

    public void setRolesV2(RolesV2 rolesV2) {
        this.rolesV2 = rolesV2;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    /**
     * Copies every field into a GroupMember, with gid as the group id and userJid as the user id,
     * and then adds a kick state that the server data does not carry.
     */
    public GroupMember toBusinessModel() {
        GroupMember member = new GroupMember();
        member.setGroupId(gid);
        member.setUserId(userJid);
        member.setUserName(ctripName);
        member.setUserNickName(nickName);
        member.setUserAvatar(avatar);
        member.setRemarkName(memoName);
        member.setUserRole(role);
        member.setUserJoinTime(createAt);
        member.setRolesV2(rolesV2);
        // a listed member is in the group: the member queries keep kick state 1 (not kicked)
        member.setKickState(1);
        return member;
    }

    /**
     * Takes only the identity and naming fields; gid, role, rolesV2 and createAt are left out.
     * Unlike AgentStatusInfo.toBusinessModel, it sets no contact type.
     */
    public Contact toBusinessModelContact() {
        Contact contact = new Contact();
        contact.setContactId(userJid);
        contact.setName(ctripName);
        contact.setNick(nickName);
        contact.setAvatar(avatar);
        contact.setRemarkName(memoName);
        return contact;
    }
}
