package com.ctrip.implus.lib.database.model;

/**
 * Row of the "contact" table: one known user (customer or agent) with name, nick, avatar, remark,
 * contact type and agent state. Every field is a wrapper type and may be null.
 */
public class Contact {

    private Long id;

    private String contact_id;

    private Integer type;

    private String name;

    private String nick;

    private String avatar;

    private String birthday;

    private Integer status;

    private String remark;

    private Integer extra_int;

    private String extra_str;

    public Contact() {
    }

    public Contact(Long id) {
        this.id = id;
    }

    public Contact(Long id, String contact_id, Integer type, String name, String nick, String avatar,
            String birthday, Integer status, String remark, Integer extra_int, String extra_str) {
        this.id = id;
        this.contact_id = contact_id;
        this.type = type;
        this.name = name;
        this.nick = nick;
        this.avatar = avatar;
        this.birthday = birthday;
        this.status = status;
        this.remark = remark;
        this.extra_int = extra_int;
        this.extra_str = extra_str;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContact_id() {
        return contact_id;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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
