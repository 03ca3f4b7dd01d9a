/*
 * Holds one contact's profile and agent states as plain fields with getters and setters. It can
 * copy its shared profile fields into a GroupMember. Equality and hashing look at contactId alone,
 * so two contacts that differ in every other field still collapse to one entry in a HashSet or
 * HashMap.
 */
package com.ctrip.implus.lib.model;

import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.AgentWorkStatus;
import com.ctrip.implus.lib.sdkenum.ContactType;
import com.ctrip.implus.lib.utils.StringUtils;

/**
 * A known user (customer, Ctrip agent or vendor agent): id, names, avatar, remark and, for
 * agents, the agent and work states. Two contacts are equal when their ids match ignoring case.
 */
public class Contact {
    /**
     * The only field used by equals and hashCode; changing it while the contact sits in a
     * hash-based collection strands that entry.
     */
    protected String contactId;
    protected ContactType type;
    protected String name;
    protected String nick;
    protected String avatar;
    protected String birthday;
    protected String remarkName;
    protected AgentState agentState;
    protected AgentWorkStatus workStatus;

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public ContactType getType() {
        return type;
    }

    public void setType(ContactType type) {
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

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public AgentState getAgentState() {
        return agentState;
    }

    public void setAgentState(AgentState agentState) {
        this.agentState = agentState;
    }

    public AgentWorkStatus getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(AgentWorkStatus workStatus) {
        this.workStatus = workStatus;
    }

    /**
     * The same person as a group member: id, name, nick, avatar and remark.
     */
    public GroupMember toGroupMember() {
        // Builds a new GroupMember on each call; type, birthday, agentState and workStatus are not
        // carried over.
        GroupMember member = new GroupMember();
        member.setUserId(contactId);
        member.setUserName(name);
        member.setUserNickName(nick);
        member.setUserAvatar(avatar);
        member.setRemarkName(remarkName);
        return member;
    }

    @Override
    public boolean equals(Object o) {
        // A null or non-Contact argument falls through to Object.equals, which compares identity
        // and so returns false, since this object is a Contact.
        if (o instanceof Contact) {
            return StringUtils.isEqualsIgnoreCase(contactId, ((Contact) o).getContactId());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0; otherwise the id goes through StringUtils.toLowerCase first, so
        // that ids differing only in letter case, which equals treats as matching, hash alike.
        return contactId == null ? 0 : StringUtils.toLowerCase(contactId).hashCode();
    }

    @Override
    public String toString() {
        // Leaves out avatar, birthday and workStatus.
        return "Contact{" +
                "contactId='" + contactId + '\'' +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", nick='" + nick + '\'' +
                ", remarkName='" + remarkName + '\'' +
                ", agentState=" + agentState +
                '}';
    }
}
