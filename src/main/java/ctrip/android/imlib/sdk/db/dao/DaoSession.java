/*
 * Holds one instance of each of the eight DAOs, all sharing one database and each with its own
 * identity scope of the requested kind. The constructor clones each registered config, sets up its
 * scope, builds the DAO from the clone, and registers the DAO under its entity class so the base
 * session can route generic entity calls. clear empties every scope.
 */
package ctrip.android.imlib.sdk.db.dao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import ctrip.android.imlib.sdk.db.entity.Conversation;
import ctrip.android.imlib.sdk.db.entity.GroupInfo;
import ctrip.android.imlib.sdk.db.entity.GroupMember;
import ctrip.android.imlib.sdk.db.entity.Message;
import ctrip.android.imlib.sdk.db.entity.SyncFlag;
import ctrip.android.imlib.sdk.db.entity.Thread;
import ctrip.android.imlib.sdk.db.entity.UserInfo;
import ctrip.android.imlib.sdk.db.entity.ContactInfo;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * These are this session's own copies of the configs, kept so that clear can reach their
     * identity scopes.
     */
    private final DaoConfig conversationDaoConfig;
    private final DaoConfig groupInfoDaoConfig;
    private final DaoConfig groupMemberDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig syncFlagDaoConfig;
    private final DaoConfig threadDaoConfig;
    private final DaoConfig userInfoDaoConfig;
    private final DaoConfig contactInfoDaoConfig;

    private final ConversationDao conversationDao;
    private final GroupInfoDao groupInfoDao;
    private final GroupMemberDao groupMemberDao;
    private final MessageDao messageDao;
    private final SyncFlagDao syncFlagDao;
    private final ThreadDao threadDao;
    private final UserInfoDao userInfoDao;
    private final ContactInfoDao contactInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives each session its own cache, so two sessions from one DaoMaster do not
        // share cached entities. If the map has no entry for the class, get returns null and clone
        // throws a NullPointerException.
        conversationDaoConfig = daoConfigMap.get(ConversationDao.class).clone();
        // The scope type chosen here decides whether loaded entities are cached by key; with
        // IdentityScopeType.None there is no cache.
        conversationDaoConfig.initIdentityScope(type);

        groupInfoDaoConfig = daoConfigMap.get(GroupInfoDao.class).clone();
        groupInfoDaoConfig.initIdentityScope(type);

        groupMemberDaoConfig = daoConfigMap.get(GroupMemberDao.class).clone();
        groupMemberDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        syncFlagDaoConfig = daoConfigMap.get(SyncFlagDao.class).clone();
        syncFlagDaoConfig.initIdentityScope(type);

        threadDaoConfig = daoConfigMap.get(ThreadDao.class).clone();
        threadDaoConfig.initIdentityScope(type);

        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);

        contactInfoDaoConfig = daoConfigMap.get(ContactInfoDao.class).clone();
        contactInfoDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its scope, and each receives this
        // session.
        conversationDao = new ConversationDao(conversationDaoConfig, this);
        groupInfoDao = new GroupInfoDao(groupInfoDaoConfig, this);
        groupMemberDao = new GroupMemberDao(groupMemberDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        syncFlagDao = new SyncFlagDao(syncFlagDaoConfig, this);
        threadDao = new ThreadDao(threadDaoConfig, this);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        contactInfoDao = new ContactInfoDao(contactInfoDaoConfig, this);

        // Maps each entity class to its DAO for the base session's generic calls. Thread here is
        // the imported entity class, not java.lang.Thread.
        registerDao(Conversation.class, conversationDao);
        registerDao(GroupInfo.class, groupInfoDao);
        registerDao(GroupMember.class, groupMemberDao);
        registerDao(Message.class, messageDao);
        registerDao(SyncFlag.class, syncFlagDao);
        registerDao(Thread.class, threadDao);
        registerDao(UserInfo.class, userInfoDao);
        registerDao(ContactInfo.class, contactInfoDao);
    }

    public void clear() {
        // Drops cached entities from every scope. Objects already handed to callers are left as
        // they are.
        conversationDaoConfig.clearIdentityScope();
        groupInfoDaoConfig.clearIdentityScope();
        groupMemberDaoConfig.clearIdentityScope();
        messageDaoConfig.clearIdentityScope();
        syncFlagDaoConfig.clearIdentityScope();
        threadDaoConfig.clearIdentityScope();
        userInfoDaoConfig.clearIdentityScope();
        contactInfoDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same instance every time for the life of the session.
     */
    public ConversationDao getConversationDao() {
        return conversationDao;
    }

    public GroupInfoDao getGroupInfoDao() {
        return groupInfoDao;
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

    public ThreadDao getThreadDao() {
        return threadDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }

    public ContactInfoDao getContactInfoDao() {
        return contactInfoDao;
    }

}
