/*
 * Holds one customer's uid, nickname and avatar from the network and converts them into the app's
 * Contact model in toBusinessModel. It mirrors AgentInfo field for field but marks the contact as
 * a customer.
 */
package com.ctrip.implus.lib.network.model;

import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.sdkenum.ContactType;

/**
 * 客户信息
 */
public class CustomerInfo {

    /**
     * 客户ID
     */
    private String customUid;

    /**
     * 客户昵称
     */
    private String customNickname;

    /**
     * 客户头像
     */
    private String customAvatar;

    public String getCustomUid() {
        return customUid;
    }

    public void setCustomUid(String customUid) {
        this.customUid = customUid;
    }

    public String getCustomNickname() {
        return customNickname;
    }

    public void setCustomNickname(String customNickname) {
        this.customNickname = customNickname;
    }

    public String getCustomAvatar() {
        return customAvatar;
    }

    public void setCustomAvatar(String customAvatar) {
        this.customAvatar = customAvatar;
    }

    @Override
    public String toString() {
        return "CustomerInfo{" +
                "customUid='" + customUid + '\'' +
                ", customNickname='" + customNickname + '\'' +
                ", customAvatar='" + customAvatar + '\'' +
                '}';
    }

    /**
     * Creates a new Contact each call with type fixed to CUSTOMER and copies the three fields
     * unchecked, so a null uid or nickname is passed on as is.
     */
    public Contact toBusinessModel() {
        Contact contact = new Contact();
        contact.setType(ContactType.CUSTOMER);
        contact.setContactId(customUid);
        contact.setNick(customNickname);
        contact.setAvatar(customAvatar);

        return contact;
    }
}
