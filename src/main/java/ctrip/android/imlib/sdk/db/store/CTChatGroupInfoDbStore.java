/*
 * Converts between the SDK's IMGroupInfo model and the greenDAO GroupInfo entity, and stores,
 * reads and deletes group rows keyed by ConversationID, which holds the group id. All writes
 * funnel into insertGroupInfoWithEntity, which upserts: it looks for an existing row through a
 * readable session, then updates it or inserts a new one through a writable session. Reads map
 * entities back through groupInfoWithEntity. Each database access catches its own exceptions, so
 * failures show up as null, false or no change instead of being thrown.
 */
package ctrip.android.imlib.sdk.db.store;

import android.text.TextUtils;

import ctrip.android.imlib.sdk.db.dao.GroupInfoDao;
import ctrip.android.imlib.sdk.db.entity.GroupInfo;
import ctrip.android.imlib.sdk.model.IMGroupInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.DeleteQuery;

public class CTChatGroupInfoDbStore extends CTChatDbStoreTool
{
    private static CTChatGroupInfoDbStore groupInfoDbStore = null;

    /**
     * Lazily creates the singleton; the second null check inside the lock stops two threads from
     * each constructing one.
     */
    public static CTChatGroupInfoDbStore instance()
    {
        if (groupInfoDbStore == null)
        {
            synchronized (CTChatGroupInfoDbStore.class)
            {
                if (groupInfoDbStore == null)
                {
                    groupInfoDbStore = new CTChatGroupInfoDbStore();
                }
            }
        }

        return groupInfoDbStore;
    }

    /**
     * Returns null for a null input or an empty group id. Otherwise it copies the fields, with the
     * group id going to ConversationID, the portrait URI to GroupAvatar and desc to Summary. Id is
     * left unset so the upsert decides between insert and update.
     */
    private GroupInfo insertionRecordForGroupInfo(IMGroupInfo groupInfo)
    {
        GroupInfo entity = null;

        if (groupInfo != null && TextUtils.isEmpty(groupInfo.getGroupId()) == false)
        {
            entity = new GroupInfo();
            entity.setConversationID(groupInfo.getGroupId());
            entity.setGroupAvatar(groupInfo.getPortraitUri());
            entity.setBulletin(groupInfo.getBulletin());
            entity.setBulletinTitle(groupInfo.getBulletinTitle());
            entity.setExtend(groupInfo.getExtend());
            entity.setGroupName(groupInfo.getGroupName());
            entity.setGroupType(groupInfo.getGroupType());
            entity.setMemberCount(groupInfo.getMemberCount());
            entity.setSummary(groupInfo.getDesc());

        }

        return entity;
    }

    /**
     * A null entity is ignored. unique() throws if more than one row shares the ConversationID;
     * that error and any write failure are caught and printed, so nothing is stored.
     */
    public void insertGroupInfoWithEntity(GroupInfo groupInfoEntity)
    {
        if (groupInfoEntity != null)
        {
            try
            {
                GroupInfoDao readDao = getOpenReadableDb().getGroupInfoDao();
                GroupInfoDao writeDao = getOpenWritableDb().getGroupInfoDao();
                GroupInfo storedGroupInfo = readDao.queryBuilder().where(GroupInfoDao.Properties.ConversationID.eq(groupInfoEntity.getConversationID())).unique();

                if (storedGroupInfo != null)
                {
                    // Copying the stored primary key makes update overwrite that row instead of
                    // adding a duplicate for the same group.
                    groupInfoEntity.setId(storedGroupInfo.getId());
                    groupInfoEntity.setGroupType(storedGroupInfo.getGroupType());//keep the group type already stored
                    writeDao.update(groupInfoEntity);
                }
                else
                {
                    writeDao.insert(groupInfoEntity);
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Items are handled one at a time, each with its own lookup and write. A null item or one with
     * an empty id maps to a null entity and is skipped, and a failing item does not stop the rest.
     */
    public void insertGroupInfos(List<IMGroupInfo> groupInfos)
    {
        if (groupInfos != null && groupInfos.size() != 0)
        {
            int size = groupInfos.size();
            for (int i = 0; i < size; i++)
            {
                IMGroupInfo groupInfo = groupInfos.get(i);
                GroupInfo entity = insertionRecordForGroupInfo(groupInfo);
                insertGroupInfoWithEntity(entity);
            }
        }
    }

    public void insertGroupInfo(IMGroupInfo groupInfo)
    {
        if (groupInfo != null && TextUtils.isEmpty(groupInfo.getGroupId()) == false)
        {
            GroupInfo entity = insertionRecordForGroupInfo(groupInfo);
            insertGroupInfoWithEntity(entity);
        }
    }

    /**
     * Returns true only when a stored row exists for the group id; a null input, an empty id or a
     * failed lookup all give false.
     */
    public boolean containGroupInfo(IMGroupInfo groupInfo)
    {
        boolean isOK = false;

        if (groupInfo != null)
        {
            if (recordForGroupId(groupInfo.getGroupId()) != null)
            {
                isOK = true;
            }
            else
            {
                isOK = false;
            }

        }

        return isOK;
    }

    /**
     * Inverse of insertionRecordForGroupInfo: ConversationID becomes the group id, GroupAvatar the
     * portrait URI and Summary the desc. A null entity gives null.
     */
    private IMGroupInfo groupInfoWithEntity(GroupInfo entity)
    {
        IMGroupInfo group = null;
        if (entity == null)
        {
            group = null;
        }
        else
        {
            group = new IMGroupInfo();
            group.setGroupId(entity.getConversationID());
            group.setPortraitUri(entity.getGroupAvatar());
            group.setBulletin(entity.getBulletin());
            group.setBulletinTitle(entity.getBulletinTitle());
            group.setExtend(entity.getExtend());
            group.setGroupName(entity.getGroupName());
            group.setGroupType(entity.getGroupType());
            group.setMemberCount(entity.getMemberCount());
            group.setDesc(entity.getSummary());
        }

        return group;
    }

    /**
     * Returns null for an empty id, for no matching row, or when the query throws (including more
     * than one match from unique()).
     */
    public IMGroupInfo recordForGroupId(String groupId)
    {
        IMGroupInfo groupInfo = null;

        if (TextUtils.isEmpty(groupId) == false)
        {
            try
            {
                GroupInfoDao readDao = getOpenReadableDb().getGroupInfoDao();
                GroupInfo storedGroupInfo = readDao.queryBuilder().where(GroupInfoDao.Properties.ConversationID.eq(groupId)).unique();
                if (storedGroupInfo != null)
                {
                    groupInfo = groupInfoWithEntity(storedGroupInfo);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return groupInfo;
    }

    /**
     * Like recordForGroupId but returns the raw entity, and any query exception is swallowed
     * without printing.
     */
    public GroupInfo getGroupInfoByGroupId(String groupId)
    {
        GroupInfo groupInfo = null;

        if (TextUtils.isEmpty(groupId) == false)
        {
            try
            {
                GroupInfoDao readDao = getOpenReadableDb().getGroupInfoDao();
                groupInfo = readDao.queryBuilder().where(GroupInfoDao.Properties.ConversationID.eq(groupId)).unique();
                if (groupInfo == null)
                {
                    groupInfo = null;
                }
            } catch (Exception e)
            {

            }
        }

        return groupInfo;
    }

    /**
     * All-or-nothing lookup. For ids [a, b, c] where b has no row, the loop stops at b and the
     * method returns null rather than [a]. A null list gives null, and an empty list gives an
     * empty list.
     */
    public List<IMGroupInfo> recordForGroupIds(List<String> groupIds)
    {
        List<IMGroupInfo> groupInfos = null;
        boolean isOK = true;

        if (groupIds != null)
        {
            try
            {
                groupInfos = new ArrayList<IMGroupInfo>();

                int size = groupIds.size();
                for (int i = 0; i < size; i++)
                {
                    String groupId = groupIds.get(i);
                    IMGroupInfo groupInfo = recordForGroupId(groupId);
                    if (groupInfo != null)
                    {
                        groupInfos.add(groupInfo);
                    }
                    else
                    {
                        isOK = false;
                        break;
                    }
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (isOK == false)
        {
            groupInfos = null;
        }

        return groupInfos;
    }

    /**
     * Converts every stored row. An empty table gives an empty list, and a query exception gives
     * null.
     */
    public List<IMGroupInfo> allGroupInfos()
    {
        List<IMGroupInfo> groupInfos = null;

        try
        {
            GroupInfoDao readDao = getOpenReadableDb().getGroupInfoDao();
            List<GroupInfo> groupInfoEntities = readDao.queryBuilder().list();
            if (groupInfoEntities != null)
            {
                groupInfos = new ArrayList<IMGroupInfo>();

                int size = groupInfoEntities.size();
                for (int i = 0; i < size; i++)
                {
                    GroupInfo entity = groupInfoEntities.get(i);
                    IMGroupInfo groupInfo = groupInfoWithEntity(entity);
                    if (groupInfos != null)
                    {
                        groupInfos.add(groupInfo);
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return groupInfos;
    }

    /**
     * Bulk-deletes the rows for the id in SQL without detaching entities from the session's
     * identity scope, so objects already loaded through that session may still be cached there.
     */
    public void deleteInfoForGroupId(String groupId)
    {
        if (TextUtils.isEmpty(groupId) == false)
        {
            try
            {
                GroupInfoDao dao = getOpenWritableDb().getGroupInfoDao();
                DeleteQuery<GroupInfo> bd = dao.queryBuilder().where(GroupInfoDao.Properties.ConversationID.eq(groupId)).buildDelete();
                bd.executeDeleteWithoutDetachingEntities();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes every group row. Errors are printed, so a failed delete leaves the table as it was.
     */
    public void deleteAllGroupInfos()
    {
        try
        {
            GroupInfoDao dao = getOpenWritableDb().getGroupInfoDao();
            dao.deleteAll();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
