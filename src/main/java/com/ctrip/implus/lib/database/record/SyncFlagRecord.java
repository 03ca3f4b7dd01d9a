/*
 * Keeps named sync timestamps in the database, one row per sync name, so that sync work can resume
 * from the last recorded time. Every insert and query wrapper builds a key by passing an id
 * through StringUtils.toLowerCase and adding a fixed suffix. The wrappers then hand that key to
 * insertSyncFlag or querySyncTime, which do the actual work. Because insert and query build keys
 * the same way, a value saved with insertConLatestTime is read back by queryConLatestTime for the
 * same partner id.
 */
package com.ctrip.implus.lib.database.record;

import android.common.lib.logcat.L;

import com.ctrip.implus.lib.database.dao.SyncFlagDao;
import com.ctrip.implus.lib.database.model.SyncFlag;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 记录每个用户每个组的最新消息时间
 *
 */
public class SyncFlagRecord extends BaseRecord {

    private static SyncFlagRecord syncFlagRecord;
    /**
     * Lazily creates the single shared instance; synchronized so that two threads calling at once
     * cannot each create one.
     */
    public static synchronized SyncFlagRecord getInstance() {
        if (syncFlagRecord == null) {
            syncFlagRecord = new SyncFlagRecord();
        }
        return syncFlagRecord;
    }
    private SyncFlagRecord() {

    }

    /// 新增记录
    public long insertSyncFlag(String sync_name, long sync_time) {
        L.d("enter insertSyncFlag method");
        long result = -1;
        if (StringUtils.isEmpty(sync_name)){
            L.w("insertSyncFlag; param is null");
            return result;
        }

        try {
            // Reads every row with this name instead of a single one, so the branches below can
            // tell none, one or several apart.
            List<SyncFlag> list = getReadableDB().getSyncFlagDao().queryBuilder()
                    .where(SyncFlagDao.Properties.Sync_name.eq(sync_name))
                    .list();
            //如果数据库里没有数据插入
            if (CollectionUtils.isEmpty(list)) {
                SyncFlag syncFlag = new SyncFlag();
                syncFlag.setSync_name(sync_name);
                syncFlag.setSync_time(sync_time);
                result = getWriteableDB().getSyncFlagDao().insert(syncFlag);
            } else if (list.size() == 1) {
                //如果只有一条，至更新时间
                SyncFlag syncFlag = list.get(0);
                // A null entry in the list stops the method without writing, returning -1.
                if (syncFlag == null) {
                    return result;
                }
                syncFlag.setSync_time(sync_time);
                getWriteableDB().getSyncFlagDao().update(syncFlag);
            } else {
                //多余一条重新插入
                getWriteableDB().getSyncFlagDao().deleteInTx(list);
                SyncFlag syncFlag = new SyncFlag();
                syncFlag.setSync_name(sync_name);
                syncFlag.setSync_time(sync_time);
                result = getWriteableDB().getSyncFlagDao().insert(syncFlag);
            }
            L.d("exit insertSyncFlag method; result = " + result);
        }catch (Exception e){
            L.exception(e);
        }

        return result;
    }

    /// 新增记录- conId与时间
    public void insertConLatestTime(String partnerId, long latestTime) {
        // Negative times are dropped without writing, so a stored time is never below zero; this
        // guard is repeated in each insert wrapper below.
        if (StringUtils.isEmpty(partnerId) || latestTime < 0) {
            return;
        }

        // For example, partner id "P1" is stored under the key toLowerCase("P1") +
        // "_latest_msg_time".
        String syncName = StringUtils.toLowerCase(partnerId) + "_latest_msg_time";
        insertSyncFlag(syncName, latestTime);
    }


    public void insertConOldestTime(String partnerId, long oldestTime) {
        if (StringUtils.isEmpty(partnerId) || oldestTime < 0){
            return;
        }

        // Same key scheme as above with the "_oldest_msg_time" suffix, so oldest and latest times
        // for one partner are kept in separate rows.
        String sync_name = StringUtils.toLowerCase(partnerId) + "_oldest_msg_time";
        insertSyncFlag(sync_name, oldestTime);
    }

    /// 新增记录- 群聊列表同步最后同步时间
    public void insertGroupConsSyncTime(String userId, long latestSyncTime) {
        if (StringUtils.isEmpty(userId) || latestSyncTime < 0){
            return;
        }

        String sync_name = StringUtils.toLowerCase(userId) + "_group_cons_sync_time";
        insertSyncFlag(sync_name, latestSyncTime);
    }

    /// 新增记录- 单聊列表同步最后同步时间
    public void insertSingleConsSyncTime(String userId, long latestSyncTime) {
        if (StringUtils.isEmpty(userId) || latestSyncTime < 0){
            return;
        }

        String sync_name = StringUtils.toLowerCase(userId) + "_single_cons_sync_time";
        insertSyncFlag(sync_name, latestSyncTime);
    }


    /// 新增记录- 群聊列表补偿同步最后同步时间
    public void insertGroupConsCompenTime(String userId, long latestSyncTime) {
        if (StringUtils.isEmpty(userId) || latestSyncTime < 0){
            return;
        }

        String sync_name = StringUtils.toLowerCase(userId) + "_group_cons_compen_sync_time";
        insertSyncFlag(sync_name, latestSyncTime);
    }


    /// 查询最新同步时间
    public long querySyncTime(String sync_name) {
        long result = 0;
        if(StringUtils.isEmpty(sync_name)){
            return result;
        }
        try {
            QueryBuilder<SyncFlag> queryBuilder = getReadableDB().getSyncFlagDao().queryBuilder();
            queryBuilder.where(SyncFlagDao.Properties.Sync_name.eq(sync_name));
            // limit(1) keeps unique() from seeing more than one row, even if duplicates exist that
            // insertSyncFlag has not yet merged.
            queryBuilder.limit(1);
            SyncFlag syncFlag = queryBuilder.unique();
            if (syncFlag != null){
                result = syncFlag.getSync_time();
            }
        }catch (Exception e){
            L.exception(e);
        }

        return result;
    }

    /// 查询最新消息时间
    public long queryConLatestTime(String partnerId) {
        // An empty id short-circuits to 0, the same value querySyncTime gives for a missing row.
        if (StringUtils.isEmpty(partnerId)){
            return 0;
        }

        long conLatestTime = 0;
        String sync_name = StringUtils.toLowerCase(partnerId) + "_latest_msg_time";
        conLatestTime = querySyncTime(sync_name);
        return conLatestTime;
    }

    /// 查询最旧消息时间
    public long queryConOldestTime(String partnerId) {
        if (StringUtils.isEmpty(partnerId)){
            return 0;
        }

        long conOldestTime = 0;
        String sync_name = StringUtils.toLowerCase(partnerId) + "_oldest_msg_time";
        conOldestTime = querySyncTime(sync_name);

        return conOldestTime;
    }

    /// 群聊列表同步最后同步时间
    public long queryGroupConsSyncTime(String userId) {
        if (StringUtils.isEmpty(userId)){
            return 0;
        }

        long groupConsSyncTime = 0;
        String sync_name = StringUtils.toLowerCase(userId) + "_group_cons_sync_time";
        groupConsSyncTime = querySyncTime(sync_name);

        return groupConsSyncTime;
    }

    /// 单聊列表同步最后同步时间
    public long querySingleConsSyncTime(String userId) {
        if (StringUtils.isEmpty(userId)){
            return 0;
        }

        long singleConsSyncTime = 0;
        String sync_name = StringUtils.toLowerCase(userId) + "_single_cons_sync_time";
        singleConsSyncTime = querySyncTime(sync_name);

        return singleConsSyncTime;
    }

    /// 群聊列表补偿同步最后同步时间
    public long queryGroupConsCompenTime(String userId) {
        if (StringUtils.isEmpty(userId)){
            return 0;
        }

        long groupConsCompenTime = 0;
        String sync_name = StringUtils.toLowerCase(userId) + "_group_cons_compen_sync_time";
        groupConsCompenTime = querySyncTime(sync_name);

        return groupConsCompenTime;
    }
}
