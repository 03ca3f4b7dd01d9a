/*
 * Keeps a local table of group members, keyed by conversation ID plus lower-cased user ID, and
 * turns its rows back into IMGroupMember models. Writes go from IMGroupMember through
 * insertionRecordForGroupMember into insertGroupMemberWithEntity, which updates the matching row
 * or inserts a new one, then saves the entity's contact info. Reads query the table, mostly
 * ordered by descending UserWeight, and pass each row through assembleIMGroupMemberList and
 * groupMemberWithEntity, which attach a ContactInfo to every member. Errors are printed and
 * swallowed, so callers get null, an empty list or zero instead of an exception. All callers share
 * one lazily created instance and use the databases opened by the base class.
 */
package ctrip.android.imlib.sdk.db.store;

import android.text.TextUtils;

import ctrip.android.imlib.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.sdk.db.dao.GroupMemberDao;
import ctrip.android.imlib.sdk.db.entity.ContactInfo;
import ctrip.android.imlib.sdk.db.entity.GroupMember;
import ctrip.android.imlib.sdk.model.IMGroupMember;
import ctrip.android.imlib.sdk.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;

public class CTChatGroupMemberDbStore extends CTChatDbStoreTool
{
    /**
     * Shared instance, created on the first call to instance().
     */
    private static CTChatGroupMemberDbStore groupMemberDbStore = null;

    /**
     * The second null check inside the class lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static CTChatGroupMemberDbStore instance() {
        if (groupMemberDbStore == null) {
            synchronized (CTChatGroupMemberDbStore.class) {
                if (groupMemberDbStore == null) {
                    groupMemberDbStore = new CTChatGroupMemberDbStore();
                }
            }
        }

        return groupMemberDbStore;
    }

    /**
     * Returns null when the model, its group ID or its user ID is missing;
     * insertGroupMemberWithEntity ignores null, so such members are skipped without error.
     */
    private GroupMember insertionRecordForGroupMember(IMGroupMember groupMember) {
        if (groupMember == null || TextUtils.isEmpty(groupMember.getGroupId()) || TextUtils.isEmpty(groupMember.getUserId())) {
            return null;
        }

        // User IDs are stored lower-cased so they match the lower-cased IDs used by lookups and
        // deletes, e.g. "AbC" is stored and found as "abc".
        String userID = StringUtil.toLowerCase(groupMember.getUserId());

        GroupMember entity = new GroupMember();
        entity.setConversationID(groupMember.getGroupId());
        entity.setExtend(groupMember.getExtend());
        entity.setChatBg(groupMember.getChatBackGround());
        entity.setIsShowName(groupMember.getShowMemberName());
        entity.setIsTop(groupMember.getIsTop());
        entity.setKickState(groupMember.getKickState());
        entity.setNickName(groupMember.getNick());
        entity.setShield(groupMember.getMsgBlock());
        entity.setUserAvatar(groupMember.getPortraitUrl());
        entity.setUserId(userID);
        entity.setUserJoinTime(groupMember.getUserJoinTime());
        entity.setUserRole(groupMember.getUserRole());
        entity.setUserWeight(groupMember.getUserWeight());

        return entity;
    }

    /**
     * Upserts one row per (conversation ID, user ID) pair, then passes the entity's contact info
     * to the contact store.
     */
    public void insertGroupMemberWithEntity(GroupMember groupMemberEntity) {
        if (groupMemberEntity == null) {
            return;
        }

        // Read before the try so the finally block can still save the contact info when the
        // database write throws.
        ContactInfo contactInfo = groupMemberEntity.getContactInfo();

        try {
            // Only the query value is lower-cased; the entity's own user ID is written as it
            // stands, and it is already lower-case when built by insertionRecordForGroupMember.
            String userID = StringUtil.toLowerCase(groupMemberEntity.getUserId());

            GroupMemberDao groupMemberDao = getOpenReadableDb().getGroupMemberDao();
            GroupMemberDao groupMemberDaoWrite = getOpenWritableDb().getGroupMemberDao();
            GroupMember dbEntity = null;
            List<GroupMember> dbEntitys = groupMemberDao.queryBuilder()
                    .where(GroupMemberDao.Properties.ConversationID.eq(groupMemberEntity.getConversationID()),
                            GroupMemberDao.Properties.UserId.eq(userID)).list();

            // One match is updated in place. Several matches are all deleted and the entity is
            // then inserted, e.g. three duplicate rows become one. No match leads straight to an
            // insert.
            if (dbEntitys != null) {
                if (dbEntitys.size() == 1) {
                    dbEntity = dbEntitys.get(0);
                } else if (dbEntitys.size() > 1) {
                    GroupMemberDao dao = getOpenWritableDb().getGroupMemberDao();
                    DeleteQuery<GroupMember> bd = dao.queryBuilder()
                            .where(GroupMemberDao.Properties.ConversationID.eq(groupMemberEntity.getConversationID()),
                                    GroupMemberDao.Properties.UserId.eq(userID)).buildDelete();
                    // Removes the duplicate rows without detaching any cached entities.
                    bd.executeDeleteWithoutDetachingEntities();
                }
            }

            if (dbEntity != null) {
                // Copying the stored row's key makes update() overwrite that row rather than
                // adding a new one.
                groupMemberEntity.setId(dbEntity.getId());
                groupMemberDaoWrite.update(groupMemberEntity);
            } else {
                groupMemberDaoWrite.insert(groupMemberEntity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether the member write succeeded or threw, so contact info is saved in both
            // cases.
            IMContactInfoDbStore.instance().insertContactInfo(contactInfo);
        }
    }

    /**
     * Entries whose group or user ID is empty turn into null entities and are skipped one by one;
     * the rest of the list is still written.
     */
    public void insertGroupMembers(List<IMGroupMember> groupMembers) {
        if (groupMembers == null || groupMembers.size() == 0) {
            return;
        }

        int size = groupMembers.size();

        for (int i = 0; i < size; i++) {
            IMGroupMember groupMember = groupMembers.get(i);
            GroupMember entity = insertionRecordForGroupMember(groupMember);
            insertGroupMemberWithEntity(entity);
        }
    }


    /**
     * The user ID is checked in insertionRecordForGroupMember, so a member without one is dropped
     * there.
     */
    public void insertGroupMember(IMGroupMember groupMember) {
        if (groupMember == null || TextUtils.isEmpty(groupMember.getGroupId())) {
            return;
        }

        GroupMember entity = insertionRecordForGroupMember(groupMember);
        insertGroupMemberWithEntity(entity);
    }

    /**
     * Maps a row back to a model and attaches contact info. If the contact store has no record for
     * the user, a ContactInfo is built from the row's user ID, user name and avatar, so any
     * non-null entity yields a member with non-null contact info.
     */
    private IMGroupMember groupMemberWithEntity(GroupMember entity) {
        IMGroupMember groupMember = null;

        if (entity != null) {
            groupMember = new IMGroupMember();
            groupMember.setGroupId(entity.getConversationID());
            groupMember.setExtend(entity.getExtend());
            groupMember.setChatBackGround(entity.getChatBg());
            groupMember.setShowMemberName(entity.getIsShowName());
            groupMember.setIsTop(entity.getIsTop());
            groupMember.setKickState(entity.getKickState());
            groupMember.setNick(entity.getNickName());
            groupMember.setMsgBlock(entity.getShield());
            groupMember.setPortraitUrl(entity.getUserAvatar());
            groupMember.setUserId(entity.getUserId());
            groupMember.setUserJoinTime(entity.getUserJoinTime());
            groupMember.setUserRole(entity.getUserRole());
            groupMember.setUserWeight(entity.getUserWeight());
            groupMember.setUserName(entity.getUserName());

            ContactInfo contactInfo = IMContactInfoDbStore.instance().contactInfoForId(groupMember.getUserId());
            if (contactInfo == null) {
                contactInfo = new ContactInfo();
                contactInfo.setContactId(groupMember.getUserId());
                contactInfo.setNickName(groupMember.getUserName());
                contactInfo.setAvatar(groupMember.getPortraitUrl());
            }

            groupMember.setContactInfo(contactInfo);
        }

        return groupMember;
    }

    /**
     * Returns every stored member of the group, highest UserWeight first; null for an empty ID or
     * on a database error.
     */
    public List<IMGroupMember> allMembersForGroupId(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }

        List<IMGroupMember> list = null;

        try {
            GroupMemberDao memberDao = getOpenReadableDb().getGroupMemberDao();
            List<GroupMember> dbEntities = memberDao.queryBuilder().where(GroupMemberDao.Properties.ConversationID.eq(groupId))
                    .orderDesc(GroupMemberDao.Properties.UserWeight).list();

            list = assembleIMGroupMemberList(dbEntities);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Only rows whose KickState is 1 are returned, highest UserWeight first. A positive limit caps
     * the count, e.g. 5 gives the five heaviest; zero or a negative limit returns all of them.
     */
    public List<IMGroupMember> activityMembersForGroupId(String groupId, int limit) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }

        List<IMGroupMember> list = null;

        try {
            GroupMemberDao memberDao = getOpenReadableDb().getGroupMemberDao();

            List<GroupMember> dbEntities;

            if (limit > 0) {
                // 按权重取前limit个成员
                dbEntities = memberDao.queryBuilder().where(GroupMemberDao.Properties.ConversationID.eq(groupId),
                        GroupMemberDao.Properties.KickState.eq(1)
                ).orderDesc(GroupMemberDao.Properties.UserWeight
                ).limit(limit).list();
            } else {
                dbEntities = memberDao.queryBuilder().where(GroupMemberDao.Properties.ConversationID.eq(groupId),
                        GroupMemberDao.Properties.KickState.eq(1)
                ).orderDesc(GroupMemberDao.Properties.UserWeight).list();

            }

            list = assembleIMGroupMemberList(dbEntities);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Reads the whole table across all groups, highest UserWeight first.
     */
    public List<IMGroupMember> allGroupMembers() {
        List<IMGroupMember> groupMembers = null;

        try {
            GroupMemberDao memberDao = getOpenReadableDb().getGroupMemberDao();
            List<GroupMember> dbEntities = memberDao.queryBuilder().orderDesc(GroupMemberDao.Properties.UserWeight).list();

            groupMembers = assembleIMGroupMemberList(dbEntities);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return groupMembers;
    }

    /**
     * Returns null for a null input and skips null rows, so the result can be shorter than the
     * input.
     */
    private List<IMGroupMember> assembleIMGroupMemberList(List<GroupMember> groupMemberList) {
        List<IMGroupMember> imGroupMemberList = null;
        if (groupMemberList != null) {
            imGroupMemberList = new ArrayList<IMGroupMember>();
            int size = groupMemberList.size();

            for (int i = 0; i < size; i++) {
                GroupMember entity = groupMemberList.get(i);
                if (entity != null) {
                    IMGroupMember groupMember = groupMemberWithEntity(entity);
                    if (imGroupMemberList != null) {
                        imGroupMemberList.add(groupMember);
                    }
                }
            }
        }

        return imGroupMemberList;
    }

    /**
     * limit(1) keeps unique() from failing when duplicate rows share the pair; the ID is
     * lower-cased to match the stored form.
     */
    public IMGroupMember getGrogupMember(String groupId, String uid) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(uid)) {
            return null;
        }

        IMGroupMember groupMember = null;

        try {
            String userID = StringUtil.toLowerCase(uid);

            GroupMemberDao groupMemberDao = getOpenReadableDb().getGroupMemberDao();
            GroupMember dbEntitie = groupMemberDao.queryBuilder()
                    .where(GroupMemberDao.Properties.ConversationID.eq(groupId),
                            GroupMemberDao.Properties.UserId.eq(userID)).limit(1).unique();


            if (dbEntitie != null) {
                groupMember = groupMemberWithEntity(dbEntitie);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return groupMember;
    }

    /**
     * Expects one member per role in the group. If several rows hold the role, unique() throws,
     * the catch prints it and null is returned.
     */
    public IMGroupMember getGrogupMemberForRole(String groupId, int role) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }

        IMGroupMember groupMember = null;

        try {
            GroupMemberDao groupMemberDao = getOpenReadableDb().getGroupMemberDao();
            GroupMember dbEntitie = groupMemberDao.queryBuilder()
                    .where(GroupMemberDao.Properties.ConversationID.eq(groupId),
                            GroupMemberDao.Properties.UserRole.eq(role)).unique();

            if (dbEntitie != null) {
                groupMember = groupMemberWithEntity(dbEntitie);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return groupMember;
    }

    /**
     * Has no empty-ID check; an empty or unknown group simply counts 0, and a database error also
     * yields 0.
     */
    public long memberCountForGroupId(String groupId) {
        long count = 0;

        try {
            GroupMemberDao groupMemberDao = getOpenReadableDb().getGroupMemberDao();
            count = groupMemberDao.queryBuilder().where(GroupMemberDao.Properties.ConversationID.eq(groupId)).count();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Unlike the weighted queries, rows come back in database order with no UserWeight ordering
     * and no KickState filter.
     */
    public List<IMGroupMember> memberForGroupIdAndLimit(String groupId, int limit) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }

        List<IMGroupMember> groupMembers = null;

        try {
            GroupMemberDao groupMemberDao = getOpenReadableDb().getGroupMemberDao();
            List<GroupMember> groupMemberEntites = groupMemberDao.queryBuilder()
                    .where(GroupMemberDao.Properties.ConversationID.eq(groupId)).limit(limit).list();

            if (groupMemberEntites != null) {
                groupMembers = new ArrayList<IMGroupMember>();
                int size = groupMemberEntites.size();
                for (int i = 0; i < size; i++) {
                    GroupMember entity = groupMemberEntites.get(i);

                    if (entity != null) {
                        groupMembers.add(groupMemberWithEntity(entity));
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return groupMembers;
    }


    /**
     * Removes every member row of one group.
     */
    public void deleteInfoForGroupId(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }

        try {
            GroupMemberDao dao = getOpenWritableDb().getGroupMemberDao();
            DeleteQuery<GroupMember> bd = dao.queryBuilder().where(GroupMemberDao.Properties.ConversationID.eq(groupId)).buildDelete();
            bd.executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes all member rows of every group.
     */
    public void deleteAllGroupMembers() {
        try {
            GroupMemberDao dao = getOpenWritableDb().getGroupMemberDao();
            dao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The user ID is lower-cased to match the stored form before deleting the single pair.
     */
    public void deleteMemberForGroupId(String groupId, String userId) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(userId)) {
            return;
        }

        try {
            String userID = StringUtil.toLowerCase(userId);

            GroupMemberDao dao = getOpenWritableDb().getGroupMemberDao();
            DeleteQuery<GroupMember> bd = dao.queryBuilder()
                    .where(GroupMemberDao.Properties.ConversationID.eq(groupId),
                            GroupMemberDao.Properties.UserId.eq(userID)).buildDelete();
            bd.executeDeleteWithoutDetachingEntities();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paged form of the KickState 1 query. With a positive limit it skips offset rows first, e.g.
     * limit 20 and offset 40 give the third page of twenty. With zero or a negative limit the
     * offset is ignored and all such members are returned.
     */
    public List<IMGroupMember> activityMembersForGroupId(String groupId, int limit, int offset) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }

        List<IMGroupMember> list = null;

        try {
            GroupMemberDao memberDao = getOpenReadableDb().getGroupMemberDao();
            
            List<GroupMember> dbEntities;

            if (limit > 0) {
                // 按权重从offset起取limit个成员
                dbEntities = memberDao.queryBuilder().where(GroupMemberDao.Properties.ConversationID.eq(groupId),
                        GroupMemberDao.Properties.KickState.eq(1)
                ).orderDesc(GroupMemberDao.Properties.UserWeight
                ).offset(offset).limit(limit).list();
            } else {
                dbEntities = memberDao.queryBuilder().where(GroupMemberDao.Properties.ConversationID.eq(groupId),
                        GroupMemberDao.Properties.KickState.eq(1)
                ).orderDesc(GroupMemberDao.Properties.UserWeight).list();

            }

            list = assembleIMGroupMemberList(dbEntities);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * The appended text completes greenDAO's raw query on the member table, aliased T. It joins
     * CONTACT_INFO b where the contact ID equals the user ID without regard to case, the nick name
     * matches the pattern, the conversation matches and KickState is not 2. Empty inputs return an
     * empty list.
     */
    public List<IMGroupMember> searchGroupMembers(String query, String conversationId) {
        List<IMGroupMember> resultList = new ArrayList<IMGroupMember>();

        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(conversationId)) {
            return resultList;
        }

        StringBuilder sqlStatement0 = new StringBuilder();
        StringBuilder sqlStatement = new StringBuilder();

        try {
            // Wraps the query in LIKE wildcards, e.g. "an" becomes "%an%", so any nick name
            // containing the text matches; a % or _ inside the query also acts as a wildcard.
            String searchString = String.format("%%%s%%", query);
            sqlStatement0.append(", ");
            sqlStatement0.append("CONTACT_INFO");
            sqlStatement0.append(" b where b.");
            sqlStatement0.append("CONTACT_ID");
            sqlStatement0.append(" = T.");
            sqlStatement0.append("USER_ID");
            sqlStatement0.append(" COLLATE NOCASE");
            sqlStatement0.append(" and ");
            sqlStatement0.append("b.");
            sqlStatement0.append("NICK_NAME");
            sqlStatement0.append(" like ");
            sqlStatement0.append("?");
            sqlStatement0.append(" and ");
            sqlStatement0.append("T.");
            sqlStatement0.append("CONVERSATION_ID");
            sqlStatement0.append(" = ");
            sqlStatement0.append("?");
            sqlStatement0.append(" and T.");
            sqlStatement0.append("KICK_STATE");
            sqlStatement0.append(" <> 2");

            sqlStatement.append(sqlStatement0.toString());

            String searchStatement = sqlStatement.toString();

            GroupMemberDao memberDao = getOpenReadableDb().getGroupMemberDao();
            // 查询条件作为参数绑定，避免拼入SQL
            List<GroupMember> records = memberDao.queryRaw(searchStatement, searchString, conversationId);
            resultList = assembleIMGroupMemberList(records);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resultList;
    }

    /**
     * Runs the search on a new thread, so the callback fires on that background thread and not on
     * the caller's. Empty inputs are answered at once, on the caller's thread, with FINISHED and a
     * null list.
     */
    public void searchGroupMembersAsync(final String query, final String conversationId, final IMResultCallBack<List<IMGroupMember>> resultCallBack) {
        if (TextUtils.isEmpty(query) || TextUtils.isEmpty(conversationId)) {
            if (resultCallBack != null) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.FINISHED, null, null);
            }

            return;
        }

        Runnable searchRun = new Runnable()
        {
            @Override
            public void run() {
                List<IMGroupMember> recordList = searchGroupMembers(query, conversationId);
                if (resultCallBack != null) {
                    resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, recordList, null);
                }
            }
        };

        new Thread(searchRun).start();
    }

}
