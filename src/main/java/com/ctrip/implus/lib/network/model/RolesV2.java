package com.ctrip.implus.lib.network.model;

/**
 * A group member's role: type (ROLETYPE_AGENT, ROLETYPE_ROBOT, ...), right (RIGHT_MASTER,
 * RIGHT_BASIC) and identity (IDENTITY_B, IDENTITY_OP, IDENTITY_S, IDENTITY_CUSTOMER).
 */
public class RolesV2 {
    private String type;
    private String right;
    private String identity;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRight() {
        return right;
    }

    public void setRight(String right) {
        this.right = right;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }
}
