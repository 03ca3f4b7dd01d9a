/*
 * Stores named sync flags as string values, one row per name. insertSyncFlag builds an entity and
 * upserts it, looking the name up through the readable database and then updating or inserting
 * through the writable one. syncFlagForName reads a flag back by name. Empty names are rejected
 * before any database access, and errors are printed and swallowed.
 */
package ctrip.android.imlib.sdk.db.store;

import android.text.TextUtils;

import ctrip.android.imlib.sdk.db.dao.SyncFlagDao;
import ctrip.android.imlib.sdk.db.entity.SyncFlag;

public class CTChatSyncFlagStore extends CTChatDbStoreTool
{
    private static CTChatSyncFlagStore syncFlagStore = null;

    public static CTChatSyncFlagStore instance() {
        if (syncFlagStore == null) {
            synchronized (CTChatSyncFlagStore.class) {
                if (syncFlagStore == null) {
                    syncFlagStore = new CTChatSyncFlagStore();
                }
            }
        }

        return syncFlagStore;
    }

    /**
     * Returns null for an empty name; the value may be null or empty and is stored as given.
     */
    private SyncFlag insertionRecordForSyncFlag(String syncflagName, String syncflagValue) {
        SyncFlag entity = null;

        if (!TextUtils.isEmpty(syncflagName)) {
            entity = new SyncFlag();
            entity.setSyncFlagName(syncflagName);
            entity.setSyncFlagValue(syncflagValue);
        }

        return entity;
    }

    /**
     * Upserts by name. If the name is already stored more than once, unique() throws, the catch
     * prints it and nothing is written.
     */
    private void insertSyncFlagWithEntity(SyncFlag syncFlag) {
        if (syncFlag != null) {
            try {
                SyncFlagDao syncFlagDao = getOpenReadableDb().getSyncFlagDao();
                SyncFlag dbEntity = syncFlagDao.queryBuilder()
                        .where(SyncFlagDao.Properties.SyncFlagName.eq(syncFlag.getSyncFlagName())).unique();

                SyncFlagDao syncFlagDaoWrite = getOpenWritableDb().getSyncFlagDao();

                if (dbEntity != null) {
                    // flag already stored, update it
                    syncFlag.setId(dbEntity.getId());
                    syncFlagDaoWrite.update(syncFlag);
                } else {
                    syncFlagDaoWrite.insert(syncFlag);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void insertSyncFlag(String syncflagName, String syncflagValue) {
        if (TextUtils.isEmpty(syncflagName)) {
            return;
        }

        SyncFlag entity = insertionRecordForSyncFlag(syncflagName, syncflagValue);
        insertSyncFlagWithEntity(entity);
    }

    /**
     * Returns null for an empty name, for a name with no row, or when the lookup throws, including
     * when the name has duplicate rows.
     */
    public SyncFlag syncFlagForName(String syncflagName) {
        if (TextUtils.isEmpty(syncflagName)) {
            return null;
        }

        SyncFlag flag = null;

        try {
            SyncFlagDao syncFlagDao = getOpenReadableDb().getSyncFlagDao();
            flag = syncFlagDao.queryBuilder().where(SyncFlagDao.Properties.SyncFlagName.eq(syncflagName)).unique();

            if (flag == null) {
                flag = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            flag = null;
        }

        return flag;
    }


}
