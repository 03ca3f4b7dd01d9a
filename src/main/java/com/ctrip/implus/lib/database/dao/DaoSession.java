/*
 * Builds one DAO per entity type for a single session. The constructor copies each registered
 * DaoConfig from the master's map, gives the copy an identity scope of the requested type, creates
 * the DAO on that copy, and registers the DAO under its entity class so generic session calls can
 * find it. The per-session copies keep each session's entity cache apart from other sessions.
 * clear() empties those caches while the database rows stay as they are.
 */
package com.ctrip.implus.lib.database.dao;

import com.ctrip.implus.lib.database.model.Agent;
import com.ctrip.implus.lib.database.model.CommonFastReply;
import com.ctrip.implus.lib.database.model.Contact;
import com.ctrip.implus.lib.database.model.Conversation;
import com.ctrip.implus.lib.database.model.GroupMember;
import com.ctrip.implus.lib.database.model.Message;
import com.ctrip.implus.lib.database.model.SyncFlag;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Session-owned clones of the master's configs; each carries this session's identity scope,
     * which clear() resets.
     */
    private final DaoConfig agentDaoConfig;
    private final DaoConfig commonFastReplyDaoConfig;
    private final DaoConfig contactDaoConfig;
    private final DaoConfig conversationDaoConfig;
    private final DaoConfig groupMemberDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig syncFlagDaoConfig;

    private final AgentDao agentDao;
    private final CommonFastReplyDao commonFastReplyDao;
    private final ContactDao contactDao;
    private final ConversationDao conversationDao;
    private final GroupMemberDao groupMemberDao;
    private final MessageDao messageDao;
    private final SyncFlagDao syncFlagDao;

    /**
     * Every lookup expects its key to be present in daoConfigMap, as DaoMaster's constructor
     * arranges; a missing DAO class would make clone() throw a NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope puts the scope on this session's copy, so the shared
        // config held by the master never caches entities.
        agentDaoConfig = daoConfigMap.get(AgentDao.class).clone();
        agentDaoConfig.initIdentityScope(type);

        commonFastReplyDaoConfig = daoConfigMap.get(CommonFastReplyDao.class).clone();
        commonFastReplyDaoConfig.initIdentityScope(type);

        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        conversationDaoConfig = daoConfigMap.get(ConversationDao.class).clone();
        conversationDaoConfig.initIdentityScope(type);

        groupMemberDaoConfig = daoConfigMap.get(GroupMemberDao.class).clone();
        groupMemberDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        syncFlagDaoConfig = daoConfigMap.get(SyncFlagDao.class).clone();
        syncFlagDaoConfig.initIdentityScope(type);

        // DAOs are built only after every config has its scope, since each DAO takes that scope
        // from the config it is given when constructed.
        agentDao = new AgentDao(agentDaoConfig, this);
        commonFastReplyDao = new CommonFastReplyDao(commonFastReplyDaoConfig, this);
        contactDao = new ContactDao(contactDaoConfig, this);
        conversationDao = new ConversationDao(conversationDaoConfig, this);
        groupMemberDao = new GroupMemberDao(groupMemberDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        syncFlagDao = new SyncFlagDao(syncFlagDaoConfig, this);

        // Maps each entity class to its DAO so AbstractDaoSession's generic calls, such as insert
        // or load given an entity or class, reach the right table.
        registerDao(Agent.class, agentDao);
        registerDao(CommonFastReply.class, commonFastReplyDao);
        registerDao(Contact.class, contactDao);
        registerDao(Conversation.class, conversationDao);
        registerDao(GroupMember.class, groupMemberDao);
        registerDao(Message.class, messageDao);
        registerDao(SyncFlag.class, syncFlagDao);
    }
    
    /**
     * Drops all cached entities, so later loads build fresh objects from the database; entities
     * already handed out keep their current field values.
     */
    public void clear() {
        agentDaoConfig.clearIdentityScope();
        commonFastReplyDaoConfig.clearIdentityScope();
        contactDaoConfig.clearIdentityScope();
        conversationDaoConfig.clearIdentityScope();
        groupMemberDaoConfig.clearIdentityScope();
        messageDaoConfig.clearIdentityScope();
        syncFlagDaoConfig.clearIdentityScope();
    }

    public AgentDao getAgentDao() {
        return agentDao;
    }

    public CommonFastReplyDao getCommonFastReplyDao() {
        return commonFastReplyDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public ConversationDao getConversationDao() {
        return conversationDao;
    }

    public GroupMemberDao getGroupMemberDao() {
        return groupMemberDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public SyncFlagDao getSyncFlagDao() {
        return syncFlagDao;
    }

}
