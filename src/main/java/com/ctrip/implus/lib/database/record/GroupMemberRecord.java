/*
 * Stores group membership in the greenDAO GroupMember table, with one row per pair of group id and
 * user id. insertGroupMember writes or refreshes a member, and the query methods read the members
 * of a group or a single member. The delete and remark methods change matching rows in place. The
 * two static member2Member overloads convert between the GroupMember model and its entity, and the
 * insert and read paths go through them. A single instance comes from getInstance.
 */
package com.ctrip.implus.lib.database.record;

import android.common.lib.logcat.L;
import android.text.TextUtils;

import com.ctrip.implus.lib.database.dao.GroupMemberDao;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class GroupMemberRecord extends BaseRecord {

    private static GroupMemberRecord memberRecord;

    public synchronized static GroupMemberRecord getInstance() {
        if (memberRecord == null) {
            memberRecord = new GroupMemberRecord();
        }
        return memberRecord;
    }

    private GroupMemberRecord() {

    }

    /**
     * 将群成员插入数据库
     *
     * @param groupMember 群成员
     * @return -1 - WRITE_FAIL
     */
    public long insertGroupMember(GroupMember groupMember) {
        // Insert-or-update keyed by group id plus user id. Both ids are matched exactly as given,
        // while deleteGroupMembers and updateRemarkName lowercase the user id. The row id is
        // returned on insert and on update.
        L.d("enter insertGroupMember method");

        long result = -1;
        if (groupMember == null
                || StringUtils.isEmpty(groupMember.getGroupId())
                || StringUtils.isEmpty(groupMember.getUserId())) {
            L.w("insertGroupMember; param is null");
            return result;
        }

        try {
            List<com.ctrip.implus.lib.database.model.GroupMember> groupMembers = getWriteableDB().getGroupMemberDao()
                    .queryBuilder()
                    .where(GroupMemberDao.Properties.Group_id.eq(groupMember.getGroupId()))
                    .where(GroupMemberDao.Properties.User_id.eq(groupMember.getUserId()))
                    .list();

            if (CollectionUtils.isEmpty(groupMembers)) {
                com.ctrip.implus.lib.database.model.GroupMember newMember = member2Member(groupMember);
                result = getWriteableDB().getGroupMemberDao().insert(newMember);
            } else if (groupMembers.size() == 1) {
                // One match: the whole row is rebuilt from the incoming member and given the
                // existing id, so update replaces that row. Without the copied id the entity would
                // have no key to update by. Every column is overwritten, including with null
                // values.
                com.ctrip.implus.lib.database.model.GroupMember newMember = member2Member(groupMember);
                newMember.setId(groupMembers.get(0).getId());

                getWriteableDB().getGroupMemberDao().update(newMember);
                result = newMember.getId();
            } else {
                // Several rows for the same pair are deleted in one transaction and replaced by
                // one inserted row with a new id.
                getWriteableDB().getGroupMemberDao().deleteInTx(groupMembers);

                com.ctrip.implus.lib.database.model.GroupMember newMember = member2Member(groupMember);
                result = getWriteableDB().getGroupMemberDao().insert(newMember);

            }

            L.d("exit insertGroupMember method; result = " + result);
        } catch (Exception e) {
            L.exception(e);
        }

        return result;
    }

    /**
     * 根据groupId查找该组所有成员
     *
     * @param groupId           groupId
     * @param isNeedAllMembers  若为true表示获取该组所有成员，若为false表示获取该组成员列表除去被踢出成员
     * @return 群成员列表
     */
    public List<GroupMember> queryMembersByGroupId(String groupId, boolean isNeedAllMembers) {
        // Returns null, not an empty list, for an empty group id or when no row matches. Errors
        // are not caught here.
        List<GroupMember> newMembers = null;
        if (StringUtils.isEmpty(groupId))
            return newMembers;

        QueryBuilder<com.ctrip.implus.lib.database.model.GroupMember> queryBuilder = getReadableDB().getGroupMemberDao()
                .queryBuilder();
        queryBuilder.where(GroupMemberDao.Properties.Group_id.eq(groupId));
        // When only current members are wanted, a row is kept only if its kick_state equals 1.
        if (!isNeedAllMembers)
            queryBuilder.where(GroupMemberDao.Properties.Kick_state.eq(1));
        // 按加入群时间正序
        queryBuilder.orderAsc(GroupMemberDao.Properties.User_join_time);

        List<com.ctrip.implus.lib.database.model.GroupMember> members = queryBuilder.build().list();

        if (members != null && members.size() > 0) {
            newMembers = new ArrayList<>();
            for (com.ctrip.implus.lib.database.model.GroupMember tmp : members) {
                if (tmp == null)
                    continue;

                newMembers.add(member2Member(tmp));
            }
        }

        return newMembers;
    }

    /**
     * 根据groupId和uid，获取群成员信息
     *
     * @param groupId 群id
     * @param uid     成员uid
     * @return 群成员信息
     */
    public GroupMember getGrogupMember(String groupId, String uid) {
        // Both ids are matched exactly, without lowercasing. Null is returned for an empty id, no
        // match or an exception.
        GroupMember groupMember = null;
        if (TextUtils.isEmpty(groupId)
                || TextUtils.isEmpty(uid)) {
            return groupMember;
        }

        try {
            QueryBuilder<com.ctrip.implus.lib.database.model.GroupMember> queryBuilder = getReadableDB().getGroupMemberDao()
                    .queryBuilder();
            queryBuilder.where(GroupMemberDao.Properties.Group_id.eq(groupId))
                    .where(GroupMemberDao.Properties.User_id.eq(uid));
            // limit(1) keeps unique() from failing if duplicate rows exist for the pair.
            queryBuilder.limit(1);

            com.ctrip.implus.lib.database.model.GroupMember groupMemberEntity = queryBuilder.build().unique();
            groupMember = member2Member(groupMemberEntity);
        } catch (Exception e) {
            L.exception(e);
        }

        return groupMember;
    }

    /**
     * 删除群成员
     *
     * @param groupId groupId
     * @param users   User
     * @return true 删除成功 false 删除失败
     */
    public boolean deleteGroupMembers(String groupId, List<String> users) {
        // Each user id is lowercased and looked up separately, then all rows found are deleted in
        // one transaction. Returns true even when no user matched, and false only for empty
        // arguments or an exception.
        boolean result = false;
        if (TextUtils.isEmpty(groupId) || CollectionUtils.isEmpty(users)) {
            return false;
        }
        try {
            List<com.ctrip.implus.lib.database.model.GroupMember> groupMembers = new ArrayList<>();
            for (String uid : users) {
                List<com.ctrip.implus.lib.database.model.GroupMember> tempGroupMembers = getReadableDB().getGroupMemberDao()
                        .queryBuilder()
                        .where(GroupMemberDao.Properties.Group_id.eq(groupId))
                        .where(GroupMemberDao.Properties.User_id.eq(StringUtils.toLowerCase(uid)))
                        .list();

                if (CollectionUtils.isNotEmpty(tempGroupMembers)) {
                    groupMembers.addAll(tempGroupMembers);
                }
            }
            if (CollectionUtils.isNotEmpty(groupMembers))
                getWriteableDB().getGroupMemberDao().deleteInTx(groupMembers);

            result = true;
        } catch (Exception e) {
            L.exception(e);
        }
        return result;
    }

    /**
     * 更新群成员备注名称
     *
     * @param groupId    groupId
     * @param userId     userId
     * @param remarkName remarkName
     * @return false - 更新失败 true - 更新成功
     */
    public boolean updateRemarkName(String groupId, String userId, String remarkName) {
        // With an empty groupId, the remark is set on this user's rows in every group; otherwise
        // only in the given group. The remark is written even when null. Returns true when at
        // least one row matched.
        boolean result = false;

        if (!StringUtils.isEmpty(userId)) {
            try {
                String userIdLower = StringUtils.toLowerCase(userId);

                QueryBuilder<com.ctrip.implus.lib.database.model.GroupMember> queryBuilder;
                if (StringUtils.isEmpty(groupId)) {
                    queryBuilder = getWriteableDB().getGroupMemberDao()
                            .queryBuilder()
                            .where(GroupMemberDao.Properties.User_id.eq(userIdLower));
                } else {
                    queryBuilder = getWriteableDB().getGroupMemberDao()
                            .queryBuilder()
                            .where(GroupMemberDao.Properties.Group_id.eq(groupId))
                            .where(GroupMemberDao.Properties.User_id.eq(userIdLower));
                }

                List<com.ctrip.implus.lib.database.model.GroupMember> groupMembers = queryBuilder.list();
                if (CollectionUtils.isEmpty(groupMembers)) {
                    result = false;
                } else {
                    if (groupMembers.size() == 1) {
                        com.ctrip.implus.lib.database.model.GroupMember groupMember = groupMembers.get(0);
                        if (groupMember != null) {
                            groupMember.setUser_remark(remarkName);
                            getWriteableDB().getGroupMemberDao().update(groupMember);
                        }
                    } else {
                        for (com.ctrip.implus.lib.database.model.GroupMember groupMember : groupMembers) {
                            if (groupMember != null) {
                                groupMember.setUser_remark(remarkName);
                            }
                        }
                        // Several matches: each row is changed in memory, then all are written in
                        // one transaction.
                        getWriteableDB().getGroupMemberDao().updateInTx(groupMembers);
                    }
                    result = true;
                }
            } catch (Exception e) {
                result = false;
                L.exception(e);
            }
        }

        return result;
    }

    /**
     * 对象转换
     *
     * @param member member
     * @return model
     */
    public static GroupMember member2Member(com.ctrip.implus.lib.database.model.GroupMember member) {
        // Converts an entity to a model. is_top must be set, since it is unboxed with intValue; 1
        // maps to true and any other value to false. Both role lists are rebuilt from their stored
        // serialized form. Null input gives null.
        GroupMember groupMember = null;
        if (member != null) {
            groupMember = new GroupMember();
            groupMember.setGroupId(member.getGroup_id());
            groupMember.setUserId(member.getUser_id());
            groupMember.setTop(member.getIs_top().intValue() == 1);
            groupMember.setKickState(member.getKick_state());
            groupMember.setUserAvatar(member.getUser_avatar());
            groupMember.setUserJoinTime(member.getUser_join_time());
            groupMember.setUserName(member.getUser_name());
            groupMember.setUserNickName(member.getUser_nick_name());
            groupMember.setUserRole(member.getUser_role());
            groupMember.setUserRoles(GroupMember.deserializationRoles(member.getUser_roles()));
            groupMember.setRemarkName(member.getUser_remark());
            groupMember.setRolesV2(GroupMember.deserializationRolesV2(member.getUser_roles_v2()));
        }

        return groupMember;
    }

    /**
     * 对象转换
     *
     * @param member member
     * @return entity
     */
    public static com.ctrip.implus.lib.database.model.GroupMember member2Member(GroupMember member) {
        // Converts a model to an entity. top becomes 1 or 0, and both role lists are stored in
        // serialized form through serializeRoles and serializeRolesV2. No row id is set, so a
        // caller that updates must copy it in, as insertGroupMember does.
        com.ctrip.implus.lib.database.model.GroupMember groupMember = null;
        if (member != null) {
            groupMember = new com.ctrip.implus.lib.database.model.GroupMember();
            groupMember.setGroup_id(member.getGroupId());
            groupMember.setUser_id(member.getUserId());
            groupMember.setIs_top(member.isTop() ? 1 : 0);
            groupMember.setKick_state(member.getKickState());
            groupMember.setUser_avatar(member.getUserAvatar());
            groupMember.setUser_join_time(member.getUserJoinTime());
            groupMember.setUser_name(member.getUserName());
            groupMember.setUser_nick_name(member.getUserNickName());
            groupMember.setUser_role(member.getUserRole());
            groupMember.setUser_roles(member.serializeRoles());
            groupMember.setUser_remark(member.getRemarkName());
            groupMember.setUser_roles_v2(member.serializeRolesV2());
        }
        return groupMember;
    }

}
