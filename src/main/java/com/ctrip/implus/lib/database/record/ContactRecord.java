/*
 * Persists chat contacts in the greenDAO Contact table and converts them between the app's Contact
 * model and the database entity. The three insertContact overloads take a conversation partner, a
 * group member or a ready contact. All of them meet in insertContact(Contact), which inserts a
 * row, merges into one through updateContact, or collapses duplicates into a single row. The
 * update methods change every row matching an id, and queryContact reads one row back into a
 * model. One shared instance is created lazily by getInstance.
 */
package com.ctrip.implus.lib.database.record;

import android.common.lib.logcat.L;
import android.text.TextUtils;

import com.ctrip.implus.lib.database.dao.ContactDao;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.ContactType;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Lookups compare Contact_id against the lowercased id; contact2Contact stores the id lowercased
 * too.
 */
public class ContactRecord extends BaseRecord {
    private static ContactRecord contactRecord;

    public synchronized static ContactRecord getInstance() {
        if (contactRecord == null) {
            contactRecord = new ContactRecord();
        }
        return contactRecord;
    }

    private ContactRecord() {

    }

    /**
     * 将联系人保存至数据库
     *
     * @param conversation 会话
     * @return -1 - WRITE_FAIL
     */
    public long insertContact(Conversation conversation) {
        // Only adds a contact that is missing. When a row with this partner id already exists,
        // nothing is written and -1 is returned. Group conversations and an empty partner id are
        // rejected up front.
        L.d("enter insertContact method");

        long result = -1;
        if (conversation == null || conversation.getType() == ConversationType.GROUP || StringUtils.isEmpty(conversation.getPartnerId())) {
            L.w("insertContact; param is null");
            return result;
        }

        try {
            List<com.ctrip.implus.lib.database.model.Contact> contacts = getWriteableDB().getContactDao().queryBuilder()
                    .where(ContactDao.Properties.Contact_id.eq(StringUtils.toLowerCase(conversation.getPartnerId())))
                    .list();
            // The double negation means this branch runs when the lookup found no rows. The insert
            // itself goes through insertContact(Contact), which repeats the lookup.
            if (!CollectionUtils.isNotEmpty(contacts)) {
                Contact contact = new Contact();
                contact.setContactId(conversation.getPartnerId());
                contact.setAvatar(conversation.getAvatarUrl());
                contact.setName(conversation.getTitle());
                result = insertContact(contact);
            }
        } catch (Exception e) {
            L.exception(e);
        }

        return result;
    }

    /**
     * 将群成员保存至数据库
     *
     * @param member 群成员
     * @return -1，写失败
     */
    public long insertContact(GroupMember member) {
        // Copies the member's id, avatar, name, nickname and remark name into a Contact and
        // delegates to insertContact(Contact). The group id is not part of the contact row.
        L.d("enter insertContact method");

        long result = -1;
        if (member == null || StringUtils.isEmpty(member.getUserId())) {
            L.w("insertContact; param is null");
            return result;
        }

        Contact contact = new Contact();
        contact.setContactId(member.getUserId());
        contact.setAvatar(member.getUserAvatar());
        contact.setName(member.getUserName());
        contact.setNick(member.getUserNickName());
        contact.setRemarkName(member.getRemarkName());

        return insertContact(contact);
    }

    /**
     * 将联系人保存至数据库
     *
     * @param contact 联系人
     * @return -1，写失败
     */
    public long insertContact(Contact contact) {
        // Inserts or updates by id. The row id is returned only when a row is inserted; the
        // single-match update path leaves result at -1, as do an invalid argument and an
        // exception.
        L.d("enter insertContact method");

        long result = -1;
        if (contact == null || StringUtils.isEmpty(contact.getContactId())) {
            L.w("insertContact; param is null");
            return result;
        }

        try {
            List<com.ctrip.implus.lib.database.model.Contact> contacts = getWriteableDB().getContactDao()
                    .queryBuilder()
                    .where(ContactDao.Properties.Contact_id.eq(StringUtils.toLowerCase(contact.getContactId())))
                    .list();
            if (CollectionUtils.isEmpty(contacts)) {
                com.ctrip.implus.lib.database.model.Contact newContact = contact2Contact(contact);
                result = getWriteableDB().getContactDao().insert(newContact);
            } else if (contacts.size() == 1) {
                // Exactly one match: the incoming fields are merged into it by updateContact
                // rather than replacing the row.
                updateContact(contact, contacts.get(0));
            } else {
                // All duplicates for one id are deleted in one transaction and replaced by a
                // single row built from the incoming contact. Any fields held only by the old rows
                // are not carried over.
                getWriteableDB().getContactDao().deleteInTx(contacts);
                com.ctrip.implus.lib.database.model.Contact newContact = contact2Contact(contact);
                result = getWriteableDB().getContactDao().insert(newContact);
            }

            L.d("exit insertContact method; result = " + result);
        } catch (Exception e) {
            L.e(e.getMessage());
            L.exception(e);
        }

        return result;
    }

    /**
     * 更新用户名和头像
     *
     * @return false，更新失败 true，更新成功
     */
    public boolean updateTitleAndAvatar(String name, String avatar, String contactId) {
        // An empty name or avatar keeps the stored value, so passing only an avatar changes just
        // the avatar. Returns true when at least one row matched the id, even if both values were
        // empty. Returns false for an empty id, no match or an exception.
        boolean result = false;

        if (!TextUtils.isEmpty(contactId)) {
            try {
                String contactIdLower = StringUtils.toLowerCase(contactId);
                QueryBuilder<com.ctrip.implus.lib.database.model.Contact> queryBuilder = getReadableDB().getContactDao()
                        .queryBuilder()
                        .where(ContactDao.Properties.Contact_id.eq(contactIdLower));

                List<com.ctrip.implus.lib.database.model.Contact> tempContacts = queryBuilder.list();
                if (!CollectionUtils.isEmpty(tempContacts)) {
                    if (tempContacts.size() == 1) {
                        com.ctrip.implus.lib.database.model.Contact contact = tempContacts.get(0);
                        if (contact != null) {
                            if (StringUtils.isNotEmpty(name)) {
                                contact.setName(name);
                            }
                            if (StringUtils.isNotEmpty(avatar)) {
                                contact.setAvatar(avatar);
                            }
                            getWriteableDB().getContactDao().update(contact);
                        }
                    } else {
                        // Several rows share the id: each one is changed in memory, then all are
                        // written in one transaction.
                        for (com.ctrip.implus.lib.database.model.Contact contact : tempContacts) {
                            if (contact != null) {
                                if (StringUtils.isNotEmpty(name)) {
                                    contact.setName(name);
                                }
                                if (StringUtils.isNotEmpty(avatar)) {
                                    contact.setAvatar(avatar);
                                }
                            }
                        }
                        getWriteableDB().getContactDao().updateInTx(tempContacts);
                    }
                    result = true;
                }

            } catch (Exception e) {
                L.exception(e);
            }
        }

        return result;
    }

    /**
     * 更新用户备注名称
     *
     * @param userId     userId
     * @param remarkName remarkName
     * @return false - 更新失败 true - 更新成功
     */
    public boolean updateRemarkName(String userId, String remarkName) {
        // Unlike the name and avatar, the remark is set even when remarkName is null or empty,
        // which clears it. Returns true when a matching row was found, and false for an empty id,
        // no match or an exception.
        boolean result = false;

        if (!TextUtils.isEmpty(userId)) {
            try {
                String userIdLower = StringUtils.toLowerCase(userId);
                QueryBuilder<com.ctrip.implus.lib.database.model.Contact> queryBuilder = getReadableDB().getContactDao()
                        .queryBuilder()
                        .where(ContactDao.Properties.Contact_id.eq(userIdLower));

                List<com.ctrip.implus.lib.database.model.Contact> tempContacts = queryBuilder.list();
                if (!CollectionUtils.isEmpty(tempContacts)) {
                    if (tempContacts.size() == 1) {
                        com.ctrip.implus.lib.database.model.Contact contact = tempContacts.get(0);
                        if (contact != null) {
                            contact.setRemark(remarkName);
                            getWriteableDB().getContactDao().update(contact);
                        }
                    } else {
                        for (com.ctrip.implus.lib.database.model.Contact contact : tempContacts) {
                            if (contact != null) {
                                contact.setRemark(remarkName);
                            }
                        }
                        getWriteableDB().getContactDao().updateInTx(tempContacts);
                    }
                    result = true;
                }

            } catch (Exception e) {
                L.exception(e);
            }
        }

        return result;
    }

    /**
     * 更新联系人
     *
     * @param remoteContact 远端联系人
     * @param localContact  本地联系人
     */
    public boolean updateContact(Contact remoteContact, com.ctrip.implus.lib.database.model.Contact localContact) {
        // Merges a freshly fetched contact into a stored row. Name, nickname, avatar and birthday
        // are overwritten only when non-empty, and type and agent state only when non-null.
        // localContact should be a row loaded from the table, because update writes by the
        // entity's key.
        boolean result = false;

        if (remoteContact == null
                || StringUtils.isEmpty(remoteContact.getContactId())
                || localContact == null
                || StringUtils.isEmpty(localContact.getContact_id())) {
            return result;

        }

        try {
            if (StringUtils.isNotEmpty(remoteContact.getName())) {
                localContact.setName(remoteContact.getName());
            }
            if (StringUtils.isNotEmpty(remoteContact.getNick())) {
                localContact.setNick(remoteContact.getNick());
            }
            if (StringUtils.isNotEmpty(remoteContact.getAvatar())) {
                localContact.setAvatar(remoteContact.getAvatar());
            }

            // The remark is copied without a check, so a remote contact without a remark name
            // clears the stored remark.
            localContact.setRemark(remoteContact.getRemarkName());

            if (StringUtils.isNotEmpty(remoteContact.getBirthday())) {
                localContact.setBirthday(remoteContact.getBirthday());
            }

            if (remoteContact.getType() != null) {
                localContact.setType(remoteContact.getType().getValue());
            }

            if (remoteContact.getAgentState() != null) {
                localContact.setStatus(remoteContact.getAgentState().getType());
            }

            getWriteableDB().getContactDao().update(localContact);
            result = true;
        } catch (Exception e) {
            L.exception(e);
        }

        return result;
    }

    /**
     * 查询联系人
     *
     * @param contactId contactId
     * @return 联系人
     */
    public Contact queryContact(String contactId) {
        // Query errors are not caught here and reach the caller. Returns null for an empty id or
        // when no row matches.
        if (TextUtils.isEmpty(contactId))
            return null;

        Contact contact;
        String contactIdLower = StringUtils.toLowerCase(contactId);
        // limit(1) keeps unique() from failing when duplicate rows exist for the id; one of them
        // is returned.
        com.ctrip.implus.lib.database.model.Contact contactResult = getReadableDB().getContactDao()
                .queryBuilder().where(ContactDao.Properties.Contact_id.eq(contactIdLower))
                .limit(1)
                .unique();
        contact = contact2Contact(contactResult);

        return contact;
    }

    /**
     * 联系人转换
     *
     * @param contact contact
     * @return Contact
     */
    public com.ctrip.implus.lib.database.model.Contact contact2Contact(Contact contact) {
        // Converts a model to an entity. A missing type defaults to CUSTOMER and a missing agent
        // state to OFF_WORK. Null input gives null.
        com.ctrip.implus.lib.database.model.Contact newContact = null;
        if (contact != null) {
            newContact = new com.ctrip.implus.lib.database.model.Contact();
            newContact.setContact_id(StringUtils.toLowerCase(contact.getContactId()));
            newContact.setType(contact.getType() == null ? ContactType.CUSTOMER.getValue() : contact.getType().getValue());
            newContact.setName(contact.getName());
            newContact.setNick(contact.getNick());
            newContact.setAvatar(contact.getAvatar());
            newContact.setBirthday(contact.getBirthday());
            newContact.setStatus(contact.getAgentState() == null ? AgentState.OFF_WORK.getType() : contact.getAgentState().getType());
            newContact.setRemark(contact.getRemarkName());
        }

        return newContact;
    }

    /**
     * 联系人转换
     *
     * @param contact contact
     * @return Contact
     */
    public Contact contact2Contact(com.ctrip.implus.lib.database.model.Contact contact) {
        // Converts an entity to a model, the reverse of the overload above. Type and status
        // integers are mapped back through ContactType.fromValue and AgentState.fromType, and the
        // id comes back in the form it was stored in. Null gives null.
        Contact modelContact = null;
        if (contact != null) {
            modelContact = new Contact();
            modelContact.setContactId(contact.getContact_id());
            modelContact.setType(ContactType.fromValue(contact.getType()));
            modelContact.setName(contact.getName());
            modelContact.setNick(contact.getNick());
            modelContact.setAvatar(contact.getAvatar());
            modelContact.setBirthday(contact.getBirthday());
            modelContact.setAgentState(AgentState.fromType(contact.getStatus()));
            modelContact.setRemarkName(contact.getRemark());
        }

        return modelContact;
    }

}
