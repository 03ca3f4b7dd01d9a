/*
 * Holds one agent's id, nickname and avatar as received from the network, and converts them into
 * the app's Contact model through toBusinessModel. The class keeps no state beyond these three
 * strings, and nothing here checks them.
 */
package com.ctrip.implus.lib.network.model;

import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.sdkenum.ContactType;

/**
 * 客服信息
 */
public class AgentInfo {

    /**
     * 客服ID
     */
    private String agentUid;

    /**
     * 客服昵称
     */
    private String agentNickname;

    /**
     * 客服头像
     */
    private String agentAvatar;

    public String getAgentUid() {
        return agentUid;
    }

    public void setAgentUid(String agentUid) {
        this.agentUid = agentUid;
    }

    public String getAgentNickname() {
        return agentNickname;
    }

    public void setAgentNickname(String agentNickname) {
        this.agentNickname = agentNickname;
    }

    public String getAgentAvatar() {
        return agentAvatar;
    }

    public void setAgentAvatar(String agentAvatar) {
        this.agentAvatar = agentAvatar;
    }

    @Override
    public String toString() {
        return "AgentInfo{" +
                "agentUid='" + agentUid + '\'' +
                ", agentNickname='" + agentNickname + '\'' +
                ", agentAvatar='" + agentAvatar + '\'' +
                '}';
    }

    /**
     * Builds a fresh Contact on each call, with type fixed to CTRIP_AGENT and the three fields
     * copied with no null or empty checks, so whatever the network left unset stays unset in the
     * Contact.
     */
    public Contact toBusinessModel() {
        Contact contact = new Contact();
        contact.setType(ContactType.CTRIP_AGENT);
        contact.setContactId(agentUid);
        contact.setNick(agentNickname);
        contact.setAvatar(agentAvatar);
        return contact;
    }
}
