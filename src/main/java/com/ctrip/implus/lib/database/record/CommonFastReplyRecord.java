/*
 * Keeps a short history of sent quick replies in a local greenDAO table, with one row per reply id
 * holding its content and last send time. insertFastReply adds a new row or refreshes the send
 * time of an existing one, then trims the table to the LIMIT most recently sent rows.
 * queryFastReplyWithLimit reads rows back newest first as FastReplyContent objects. A single
 * lazily created instance is shared through getInstance.
 */
package com.ctrip.implus.lib.database.record;

import android.common.lib.logcat.L;

import com.ctrip.implus.lib.database.dao.CommonFastReplyDao;
import com.ctrip.implus.lib.model.CommonFastReply;
import com.ctrip.implus.lib.network.model.FastReplyContent;
import com.ctrip.implus.lib.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class CommonFastReplyRecord extends BaseRecord {

    /**
     * Most rows kept after an insert; trimming starts once the row count reaches this value.
     */
    public static final int LIMIT = 10;
    private static CommonFastReplyRecord fastReplyRecord;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public synchronized static CommonFastReplyRecord getInstance() {
        if (fastReplyRecord == null) {
            fastReplyRecord = new CommonFastReplyRecord();
        }
        return fastReplyRecord;
    }

    private CommonFastReplyRecord() {

    }

    /**
     * Returns the new row id when a row is inserted. Returns -1 for a null reply or id 0, on an
     * exception, or when an existing row only had its send time refreshed.
     */
    public long insertFastReply(FastReplyContent fastReply) {
        L.d("enter insertFastReply method");

        long result = -1;
        if (fastReply == null || fastReply.getId() == 0) {
            L.w("insertFastReply; param is null");
            return result;
        }

        try {
            // The send time is stamped with the current clock, so a reply sent again moves to the
            // front of the newest-first order.
            CommonFastReply commonFastReply = new CommonFastReply();
            commonFastReply.setReplyId(fastReply.getId());
            commonFastReply.setContent(fastReply.getContent());
            commonFastReply.setSendTime(System.currentTimeMillis());

            final List<com.ctrip.implus.lib.database.model.CommonFastReply> fastReplyList
                    = getWriteableDB().getCommonFastReplyDao().queryBuilder()
                    .where(CommonFastReplyDao.Properties.Reply_id.eq(commonFastReply.getReplyId()))
                    .list();
            if (CollectionUtils.isEmpty(fastReplyList)) {
                final com.ctrip.implus.lib.database.model.CommonFastReply newFastReply = new com.ctrip.implus.lib.database.model.CommonFastReply();
                newFastReply.setReply_id(commonFastReply.getReplyId());
                newFastReply.setReply_content(commonFastReply.getContent());
                newFastReply.setReply_send_time(commonFastReply.getSendTime());

                result = getWriteableDB().getCommonFastReplyDao().insert(newFastReply);
            } else if (fastReplyList.size() == 1) {
                // One match: only the send time is updated, the stored content is kept, and result
                // stays -1.
                com.ctrip.implus.lib.database.model.CommonFastReply targetFastReply = fastReplyList.get(0);
                if (targetFastReply == null)
                    return result;

                targetFastReply.setReply_send_time(commonFastReply.getSendTime());

                getWriteableDB().getCommonFastReplyDao().update(targetFastReply);
            } else {
                // Several rows share this reply id: all are removed in one transaction and
                // replaced by a single fresh row.
                getWriteableDB().getCommonFastReplyDao().deleteInTx(fastReplyList);

                final com.ctrip.implus.lib.database.model.CommonFastReply newFastReply = new com.ctrip.implus.lib.database.model.CommonFastReply();
                newFastReply.setReply_id(commonFastReply.getReplyId());
                newFastReply.setReply_content(commonFastReply.getContent());
                newFastReply.setReply_send_time(commonFastReply.getSendTime());
                result = getWriteableDB().getCommonFastReplyDao().insert(newFastReply);
            }

            L.d("exit insertFastReply method; result = " + result);

            // Example with LIMIT 10: if 10 rows existed and a new reply id was just inserted, the
            // count is 11. The 10 newest by send time are read, every row is deleted, and those 10
            // are inserted again, which drops the oldest.
            final long count = getWriteableDB().getCommonFastReplyDao().queryBuilder().count();
            if (count >= LIMIT) {
                final QueryBuilder<com.ctrip.implus.lib.database.model.CommonFastReply> queryBuilder
                        = getReadableDB().getCommonFastReplyDao().queryBuilder();
                queryBuilder.orderDesc(CommonFastReplyDao.Properties.Reply_send_time);
                queryBuilder.limit(LIMIT);
                List<com.ctrip.implus.lib.database.model.CommonFastReply> commonFastReplyList = queryBuilder.list();

                // Every row is deleted here, and only the newest rows read just above are written
                // back.
                getReadableDB().getCommonFastReplyDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
                getReadableDB().getCommonFastReplyDao().insertInTx(commonFastReplyList);
            }
        } catch (Exception e) {
            L.exception(e);
        }

        return result;
    }

    /**
     * A limit of 0 gives null. Otherwise the newest rows by send time, at most limit of them, are
     * mapped to FastReplyContent with only id and content set. Null is also returned when the
     * query throws.
     */
    public List<FastReplyContent> queryFastReplyWithLimit(int limit) {
        if (limit == 0) return null;

        try {
            final QueryBuilder<com.ctrip.implus.lib.database.model.CommonFastReply> queryBuilder
                    = getReadableDB().getCommonFastReplyDao().queryBuilder();
            queryBuilder.orderDesc(CommonFastReplyDao.Properties.Reply_send_time);
            queryBuilder.limit(limit);

            List<com.ctrip.implus.lib.database.model.CommonFastReply> fastReplyList = queryBuilder.list();
            if (fastReplyList != null) {
                List<FastReplyContent> contentList = new ArrayList<>();
                for (com.ctrip.implus.lib.database.model.CommonFastReply fastReply : fastReplyList) {
                    FastReplyContent content = new FastReplyContent();
                    content.setContent(fastReply.getReply_content());
                    content.setId(fastReply.getReply_id());

                    contentList.add(content);
                }
                return contentList;
            }

        } catch (Exception e) {
            L.exception(e);
        }

        return null;
    }
}
