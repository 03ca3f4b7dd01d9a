package com.ctrip.implus.lib.network.model;

import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.ContactType;

/**
 * One entry of agentStatusList (getAgentStatus): the agent's uid and state code (AgentState type:
 * 0 idle, 1 busy, 2 leave, 3 off work, ...).
 */
public class AgentStatusInfo {
    private String agentUid;
    private int status;

    public String getAgentUid() {
        return agentUid;
    }

    public void setAgentUid(String agentUid) {
        this.agentUid = agentUid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Contact toBusinessModel() {
        Contact contact = new Contact();
        contact.setType(ContactType.CTRIP_AGENT);
        contact.setContactId(agentUid);
        contact.setAgentState(AgentState.fromType(status));
        return contact;
    }
}
