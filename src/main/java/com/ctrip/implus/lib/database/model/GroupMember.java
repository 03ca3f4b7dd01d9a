/*
 * Holds one group member's values as a plain mutable record: constructors or setters store each
 * value, and the getters return it unchanged, with no checks or conversion. Every field uses a
 * boxed type, so a field that was never set is null. Callers that unbox a getter result into a
 * primitive must handle that null.
 */
package com.ctrip.implus.lib.database.model;

/**
 * Field names keep snake_case and each accessor is named from its field (getUser_join_time,
 * setIs_top), so renaming a field means renaming its accessor pair and updating every caller.
 */
public class GroupMember {
    private Long id;
    private String group_id;
    /**
     * 群成员id
     */
    private String user_id;
    /**
     * 群昵称
     */
    private String user_nick_name;
    /**
     * 当前身份
     */
    private Integer user_role;
    /**
     * 拥有的身份列表
     */
    private String user_roles;
    /**
     * 入群时间
     */
    private Long user_join_time;
    /**
     * 用户头像
     */
    private String user_avatar;
    /**
     * 用户名
     */
    private String user_name;
    /**
     * 是否置顶
     */
    private Integer is_top;
    /**
     * 是否被踢出
     */
    private Integer kick_state;
    /**
     * 用户备注
     */
    private String user_remark;
    /**
     * 拥有的身份列表
     */
    private String user_roles_v2;
    /**
     * extra_int and extra_str have no meaning assigned in this class; whatever code writes them
     * decides what they hold.
     */
    private Integer extra_int;
    private String extra_str;

    /**
     * Leaves every field null; fill the values in afterwards through the setters.
     */
    public GroupMember() {
    }

    /**
     * Sets only id and leaves all other fields null.
     */
    public GroupMember(Long id) {
        this.id = id;
    }

    /**
     * Arguments are assigned in field-declaration order. Several neighbours share a type
     * (user_roles and user_roles_v2 are both String, is_top and kick_state are both Integer), so
     * swapping two of them still compiles and silently stores values in the wrong fields.
     */
    public GroupMember(Long id, String group_id, String user_id, String user_nick_name, Integer user_role, String user_roles, Long user_join_time, String user_avatar, String user_name, Integer is_top, Integer kick_state, String user_remark, String user_roles_v2, Integer extra_int, String extra_str) {
        this.id = id;
        this.group_id = group_id;
        this.user_id = user_id;
        this.user_nick_name = user_nick_name;
        this.user_role = user_role;
        this.user_roles = user_roles;
        this.user_join_time = user_join_time;
        this.user_avatar = user_avatar;
        this.user_name = user_name;
        this.is_top = is_top;
        this.kick_state = kick_state;
        this.user_remark = user_remark;
        this.user_roles_v2 = user_roles_v2;
        this.extra_int = extra_int;
        this.extra_str = extra_str;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_nick_name() {
        return user_nick_name;
    }

    public void setUser_nick_name(String user_nick_name) {
        this.user_nick_name = user_nick_name;
    }

    public Integer getUser_role() {
        return user_role;
    }

    public void setUser_role(Integer user_role) {
        this.user_role = user_role;
    }

    public String getUser_roles() {
        return user_roles;
    }

    public void setUser_roles(String user_roles) {
        this.user_roles = user_roles;
    }

    /**
     * Returns the join time as a Long exactly as stored, with no unit or conversion applied here,
     * and null if it was never set.
     */
    public Long getUser_join_time() {
        return user_join_time;
    }

    public void setUser_join_time(Long user_join_time) {
        this.user_join_time = user_join_time;
    }

    public String getUser_avatar() {
        return user_avatar;
    }

    public void setUser_avatar(String user_avatar) {
        this.user_avatar = user_avatar;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public Integer getIs_top() {
        return is_top;
    }

    public void setIs_top(Integer is_top) {
        this.is_top = is_top;
    }

    public Integer getKick_state() {
        return kick_state;
    }

    public void setKick_state(Integer kick_state) {
        this.kick_state = kick_state;
    }

    public String getUser_remark() {
        return user_remark;
    }

    public void setUser_remark(String user_remark) {
        this.user_remark = user_remark;
    }

    public String getUser_roles_v2() {
        return user_roles_v2;
    }

    public void setUser_roles_v2(String user_roles_v2) {
        this.user_roles_v2 = user_roles_v2;
    }

    public Integer getExtra_int() {
        return extra_int;
    }

    public void setExtra_int(Integer extra_int) {
        this.extra_int = extra_int;
    }

    public String getExtra_str() {
        return extra_str;
    }

    public void setExtra_str(String extra_str) {
        this.extra_str = extra_str;
    }
}
