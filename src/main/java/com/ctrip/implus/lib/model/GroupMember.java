/*
 * Describes one member of a group chat: who they are, how they appear, their role values and their
 * management rights. Roles can be turned into and back from JSON text with fastjson: the integer
 * list through serializeRoles and deserializationRoles, and the RolesV2 object through
 * serializeRolesV2 and deserializationRolesV2. Identity rests only on userId, which the setter
 * lower-cases and which equals and hashCode treat without regard to case.
 */
package com.ctrip.implus.lib.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.network.model.RolesV2;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.List;

public class GroupMember {
private String groupId;
private String userId;
private String userName;
private String userNickName;
private int userRole;
private long userJoinTime;
private String userAvatar;
private boolean isTop;
private int kickState;
private List<Integer> userRoles;
private String remarkName;
/**
 * 群成员所拥有的管理权利
 */
private RolesV2 rolesV2;

public String getGroupId() {
    return groupId;
}

public void setGroupId(String groupId) {
    this.groupId = groupId;
}

public String getUserId() {
    return userId;
}

/**
 * Lower-cases the id so that stored ids match whatever case the source used. Changing it on a
 * member held in a hash-based collection changes the member's hash.
 */
public void setUserId(String userId) {
    this.userId = StringUtils.toLowerCase(userId);
}

public String getUserName() {
    return userName;
}

public void setUserName(String userName) {
    this.userName = userName;
}

public String getUserNickName() {
    return userNickName;
}

public void setUserNickName(String userNickName) {
    this.userNickName = userNickName;
}

public int getUserRole() {
    return userRole;
}

public void setUserRole(int userRole) {
    this.userRole = userRole;
}

public long getUserJoinTime() {
    return userJoinTime;
}

public void setUserJoinTime(long userJoinTime) {
    this.userJoinTime = userJoinTime;
}

public String getUserAvatar() {
    return userAvatar;
}

public void setUserAvatar(String userAvatar) {
    this.userAvatar = userAvatar;
}

public boolean isTop() {
    return isTop;
}

public void setTop(boolean top) {
    isTop = top;
}

public int getKickState() {
    return kickState;
}

public void setKickState(int kickState) {
    this.kickState = kickState;
}

public List<Integer> getUserRoles() {
    return userRoles;
}

public void setUserRoles(List<Integer> userRoles) {
    this.userRoles = userRoles;
}

public String getRemarkName() {
    return remarkName;
}

public void setRemarkName(String remarkName) {
    this.remarkName = remarkName;
}

public RolesV2 getRolesV2() {
    return rolesV2;
}

public void setRolesV2(RolesV2 rolesV2) {
    this.rolesV2 = rolesV2;
}

/**
 * A null list serializes to the empty JSON array "[]" rather than to "null", so reading it back
 * with deserializationRoles gives an empty list.
 */
public String serializeRoles() {
    return userRoles == null ? "[]" : JSON.toJSONString(userRoles);
}

public static List<Integer> deserializationRoles(String jsonStr) {
    return JSONObject.parseArray(jsonStr, Integer.class);
}

/**
 * The RolesV2 object is handed to fastjson as it is, so a null rolesV2 becomes the text null.
 */
public String serializeRolesV2() {
    return JSON.toJSONString(rolesV2);
}

public static RolesV2 deserializationRolesV2(String jsonStr) {
    return JSONObject.parseObject(jsonStr, RolesV2.class);
}

@Override
public boolean equals(Object o) {
    // Members match on userId ignoring case. Any other type falls back to Object identity.
    if (o instanceof GroupMember) {
        GroupMember info = (GroupMember)o;
        return StringUtils.isEqualsIgnoreCase(this.getUserId(), info.getUserId());
    } else {
        return super.equals(o);
    }
}

@Override
public int hashCode() {
    // Members equal by userId, ignoring case, hash alike.
    return getUserId() == null ? 0 : StringUtils.toLowerCase(getUserId()).hashCode();
}
}
