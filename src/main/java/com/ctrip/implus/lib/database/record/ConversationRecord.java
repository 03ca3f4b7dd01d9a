package com.ctrip.implus.lib.database.record;

import android.common.lib.logcat.L;
import android.database.Cursor;
import android.text.TextUtils;

import com.ctrip.implus.lib.database.dao.ConversationDao;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.sdkenum.ConversationChannel;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Conversations kept in the "conversation" table, one row per partner: lookups compare Target_id
 * against the lowercased partner id. Rows read back carry the partner's latest stored message as
 * lastMsg.
 */
public class ConversationRecord extends BaseRecord {
    private static ConversationRecord conversationRecord;

    public synchronized static ConversationRecord getInstance() {
        if (conversationRecord == null) {
            conversationRecord = new ConversationRecord();
        }
        return conversationRecord;
    }

    private ConversationRecord() {

    }

    private QueryBuilder<com.ctrip.implus.lib.database.model.Conversation> queryByPartner(String partnerId) {
        return getWriteableDB().getConversationDao().queryBuilder()
                .where(ConversationDao.Properties.Target_id.eq(StringUtils.toLowerCase(partnerId)));
    }

    /**
     * 将会话保存至数据库
     *
     * Insert-or-update keyed by the lowercased partner id. The row id is returned only on insert;
     * the update path returns -1, the same as a failure. An update keeps the stored unread count,
     * and keeps the stored title, avatar and active time when the incoming ones are empty.
     */
    public long insertConversation(Conversation conversation) {
        L.d("enter insertConversation method");

        long result = -1;
        if (conversation == null || StringUtils.isEmpty(conversation.getPartnerId())) {
            L.w("insertConversation; param is null");
            return result;
        }

        try {
            List<com.ctrip.implus.lib.database.model.Conversation> conversations = queryByPartner(conversation.getPartnerId()).list();
            if (CollectionUtils.isEmpty(conversations)) {
                result = getWriteableDB().getConversationDao().insert(conversation2Conversation(conversation));
            } else if (conversations.size() == 1) {
                com.ctrip.implus.lib.database.model.Conversation local = conversations.get(0);
                com.ctrip.implus.lib.database.model.Conversation remote = conversation2Conversation(conversation);
                remote.setId(local.getId());
                remote.setUnread_count(local.getUnread_count());
                if (StringUtils.isEmpty(remote.getTitle())) {
                    remote.setTitle(local.getTitle());
                }
                if (StringUtils.isEmpty(remote.getAvatar())) {
                    remote.setAvatar(local.getAvatar());
                }
                if (remote.getLast_active_time() == null || remote.getLast_active_time() <= 0) {
                    remote.setLast_active_time(local.getLast_active_time());
                }
                getWriteableDB().getConversationDao().update(remote);
            } else {
                // Duplicate rows for one partner are replaced by a single fresh row.
                getWriteableDB().getConversationDao().deleteInTx(conversations);
                result = getWriteableDB().getConversationDao().insert(conversation2Conversation(conversation));
            }
            L.d("exit insertConversation method; result = " + result);
        } catch (Exception e) {
            L.exception(e);
        }

        return result;
    }

    public boolean isConversationExist(String partnerId) {
        if (TextUtils.isEmpty(partnerId)) {
            return false;
        }
        try {
            return queryByPartner(partnerId).count() > 0;
        } catch (Exception e) {
            L.exception(e);
        }
        return false;
    }

    /**
     * 查询会话
     *
     * @return the stored conversation with its latest message, or null when none is stored
     */
    public Conversation queryConversation(String partnerId) {
        if (TextUtils.isEmpty(partnerId)) {
            return null;
        }
        try {
            List<com.ctrip.implus.lib.database.model.Conversation> conversations = queryByPartner(partnerId)
                    .orderDesc(ConversationDao.Properties.Last_active_time)
                    .limit(1)
                    .list();
            if (CollectionUtils.isNotEmpty(conversations)) {
                return conversation2Conversation(conversations.get(0));
            }
        } catch (Exception e) {
            L.exception(e);
        }
        return null;
    }

    /**
     * One page of conversations, newest active first.
     *
     * @param csTime   only conversations active before this time; 0 means from the newest
     * @param pageSize at most this many; 0 or less means no limit
     * @param type     only this type; null means every type
     * @param status   only this status; null means every status
     */
    public List<Conversation> queryConversations(long csTime, int pageSize, ConversationType type, ConversationStatus status) {
        List<Conversation> result = new ArrayList<>();
        try {
            QueryBuilder<com.ctrip.implus.lib.database.model.Conversation> queryBuilder =
                    getReadableDB().getConversationDao().queryBuilder();
            if (type != null) {
                queryBuilder.where(ConversationDao.Properties.Type.eq(type.getValue()));
            }
            if (status != null) {
                queryBuilder.where(ConversationDao.Properties.Status.eq(status.getValue()));
            }
            if (csTime > 0) {
                queryBuilder.where(ConversationDao.Properties.Last_active_time.lt(csTime));
            }
            queryBuilder.orderDesc(ConversationDao.Properties.Last_active_time);
            if (pageSize > 0) {
                queryBuilder.limit(pageSize);
            }
            List<com.ctrip.implus.lib.database.model.Conversation> conversations = queryBuilder.list();
            if (conversations != null) {
                for (com.ctrip.implus.lib.database.model.Conversation conversation : conversations) {
                    Conversation modelConversation = conversation2Conversation(conversation);
                    if (modelConversation != null) {
                        result.add(modelConversation);
                    }
                }
            }
        } catch (Exception e) {
            L.exception(e);
        }
        return result;
    }

    /**
     * Changes every row of the partner through the given action and writes them back. Returns
     * true when at least one row matched.
     */
    private boolean updateRows(String partnerId, RowUpdater updater) {
        if (TextUtils.isEmpty(partnerId)) {
            return false;
        }
        try {
            List<com.ctrip.implus.lib.database.model.Conversation> conversations = queryByPartner(partnerId).list();
            if (CollectionUtils.isEmpty(conversations)) {
                return false;
            }
            for (com.ctrip.implus.lib.database.model.Conversation conversation : conversations) {
                updater.update(conversation);
            }
            getWriteableDB().getConversationDao().updateInTx(conversations);
            return true;
        } catch (Exception e) {
            L.exception(e);
        }
        return false;
    }

    private interface RowUpdater {
        void update(com.ctrip.implus.lib.database.model.Conversation conversation);
    }

    public boolean updateLastActiveTime(final long activeTime, String partnerId) {
        return updateRows(partnerId, new RowUpdater() {
            @Override
            public void update(com.ctrip.implus.lib.database.model.Conversation conversation) {
                conversation.setLast_active_time(activeTime);
            }
        });
    }

    public boolean updateUnreadCount(String partnerId, final int unreadCount) {
        return updateRows(partnerId, new RowUpdater() {
            @Override
            public void update(com.ctrip.implus.lib.database.model.Conversation conversation) {
                conversation.setUnread_count(unreadCount);
            }
        });
    }

    /**
     * Adds to the stored unread count; a missing count counts as 0.
     */
    public boolean addUnreadCount(String partnerId, final int addCount) {
        return updateRows(partnerId, new RowUpdater() {
            @Override
            public void update(com.ctrip.implus.lib.database.model.Conversation conversation) {
                int count = conversation.getUnread_count() == null ? 0 : conversation.getUnread_count();
                conversation.setUnread_count(count + addCount);
            }
        });
    }

    public boolean updateStarState(final boolean isStar, String partnerId) {
        return updateRows(partnerId, new RowUpdater() {
            @Override
            public void update(com.ctrip.implus.lib.database.model.Conversation conversation) {
                conversation.setIs_star(isStar);
            }
        });
    }

    /**
     * Sets the status, keeps the previous one in last_status, and makes the time the conversation's
     * last active time.
     */
    public boolean updateConversationState(final ConversationStatus status, String partnerId, final long time) {
        if (status == null) {
            return false;
        }
        return updateRows(partnerId, new RowUpdater() {
            @Override
            public void update(com.ctrip.implus.lib.database.model.Conversation conversation) {
                conversation.setLast_status(conversation.getStatus());
                conversation.setStatus(status.getValue());
                conversation.setLast_active_time(time);
            }
        });
    }

    /**
     * Deletes every conversation of the type; a null type deletes nothing.
     */
    public void deleteConByType(ConversationType type) {
        if (type == null) {
            return;
        }
        try {
            getWriteableDB().getConversationDao().queryBuilder()
                    .where(ConversationDao.Properties.Type.eq(type.getValue()))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();
            getWriteableDB().getConversationDao().detachAll();
        } catch (Exception e) {
            L.exception(e);
        }
    }

    /**
     * The sum of the stored unread counts of conversations of the type; a null type sums them all.
     */
    public long getUnReadMsgCount(ConversationType type) {
        long result = 0;
        String sql = "SELECT SUM(" + ConversationDao.Properties.Unread_count.columnName + ") FROM "
                + ConversationDao.TABLENAME;
        String[] args = null;
        if (type != null) {
            sql += " WHERE " + ConversationDao.Properties.Type.columnName + " = ?";
            args = new String[]{String.valueOf(type.getValue())};
        }
        Cursor cursor = null;
        try {
            cursor = getReadableDB().getDatabase().rawQuery(sql, args);
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                result = cursor.getLong(0);
            }
        } catch (Exception e) {
            L.exception(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 会话转换: model to row. Returns null for null input.
     */
    public com.ctrip.implus.lib.database.model.Conversation conversation2Conversation(Conversation conversation) {
        com.ctrip.implus.lib.database.model.Conversation row = null;
        if (conversation != null) {
            row = new com.ctrip.implus.lib.database.model.Conversation();
            row.setConversation_id(conversation.getConversationId());
            row.setConversation_key(conversation.getConversationKey());
            row.setThread_id(conversation.getThreadId());
            row.setSession_id(conversation.getSessionId());
            row.setSkill_group_code(conversation.getSkillGroupCode());
            row.setRef_id(conversation.getRefId());
            row.setTarget_id(StringUtils.toLowerCase(conversation.getPartnerId()));
            row.setCustomer_uid(conversation.getCustomerUid());
            row.setVen_agent_id(conversation.getVenAgentId());
            row.setCtrip_agent_id(conversation.getCtripAgentId());
            row.setType(conversation.getType() == null ? null : conversation.getType().getValue());
            row.setDirection(conversation.getDirection() == null ? null : conversation.getDirection().getType());
            row.setTitle(conversation.getTitle());
            row.setAvatar(conversation.getAvatarUrl());
            row.setChannel(conversation.getChannel() == null ? null : conversation.getChannel().getValue());
            row.setCreate_time(conversation.getCreateTime());
            row.setFirst_msg_time(conversation.getFirstMsgTime());
            row.setLast_msg_time(conversation.getLastMsgTime());
            row.setLast_active_time(conversation.getLastActiveTime());
            row.setLast_msg(conversation.getLastMsgContent());
            row.setUnread_count(conversation.getUnReadCount());
            row.setIs_block(conversation.isBlock());
            row.setTop_time(conversation.isTop() ? conversation.getTopTime() : 0L);
            row.setIs_star(conversation.isStar());
            row.setStatus(conversation.getStatus() == null ? null : conversation.getStatus().getValue());
            row.setBiz_type(conversation.getBizType());
            row.setIs_owner(conversation.isOwner());
            row.setSensitive_words(conversation.getSensitiveWords());
            row.setCustomer_in_group(conversation.isCustomerInGroup());
            row.setIn_group(conversation.isInGroup());
            row.setExt(conversation.getExt());
            row.setExtra_int_1(conversation.getExtraInt1());
            row.setExtra_int_2(conversation.getExtraInt2());
            row.setExtra_int_3(conversation.getExtraInt3());
            row.setExtra_str_1(conversation.getExtraStr1());
            row.setExtra_str_2(conversation.getExtraStr2());
            row.setExtra_str_3(conversation.getExtraStr3());
        }
        return row;
    }

    /**
     * 会话转换: row to model, with the partner's latest stored message as lastMsg. Returns null for
     * null input.
     */
    public Conversation conversation2Conversation(com.ctrip.implus.lib.database.model.Conversation row) {
        Conversation conversation = null;
        if (row != null) {
            conversation = new Conversation();
            conversation.setId(row.getId() == null ? 0 : row.getId());
            conversation.setConversationId(row.getConversation_id());
            conversation.setConversationKey(row.getConversation_key());
            conversation.setThreadId(row.getThread_id());
            conversation.setSessionId(row.getSession_id());
            conversation.setSkillGroupCode(row.getSkill_group_code());
            conversation.setRefId(row.getRef_id());
            conversation.setPartnerId(row.getTarget_id());
            conversation.setCustomerUid(row.getCustomer_uid());
            conversation.setVenAgentId(row.getVen_agent_id());
            conversation.setCtripAgentId(row.getCtrip_agent_id());
            if (row.getType() != null) {
                conversation.setType(ConversationType.fromValue(row.getType()));
            }
            if (row.getDirection() != null) {
                conversation.setDirection(ConversationDirection.fromType(row.getDirection()));
            }
            conversation.setTitle(row.getTitle());
            conversation.setAvatarUrl(row.getAvatar());
            if (row.getChannel() != null) {
                conversation.setChannel(ConversationChannel.fromValue(row.getChannel()));
            }
            conversation.setCreateTime(toLong(row.getCreate_time()));
            conversation.setFirstMsgTime(toLong(row.getFirst_msg_time()));
            conversation.setLastMsgTime(toLong(row.getLast_msg_time()));
            conversation.setLastActiveTime(toLong(row.getLast_active_time()));
            conversation.setLastMsgContent(row.getLast_msg());
            conversation.setUnReadCount(row.getUnread_count() == null ? 0 : row.getUnread_count());
            conversation.setBlock(Boolean.TRUE.equals(row.getIs_block()));
            conversation.setTopTime(toLong(row.getTop_time()));
            conversation.setTop(toLong(row.getTop_time()) > 0);
            conversation.setStar(Boolean.TRUE.equals(row.getIs_star()));
            if (row.getStatus() != null) {
                conversation.setStatus(ConversationStatus.fromValue(row.getStatus()));
            }
            conversation.setBizType(row.getBiz_type());
            conversation.setOwner(Boolean.TRUE.equals(row.getIs_owner()));
            conversation.setSensitiveWords(row.getSensitive_words());
            conversation.setCustomerInGroup(Boolean.TRUE.equals(row.getCustomer_in_group()));
            conversation.setInGroup(Boolean.TRUE.equals(row.getIn_group()));
            conversation.setExt(row.getExt());
            conversation.setExtraInt1(row.getExtra_int_1() == null ? 0 : row.getExtra_int_1());
            conversation.setExtraInt2(row.getExtra_int_2() == null ? 0 : row.getExtra_int_2());
            conversation.setExtraInt3(row.getExtra_int_3() == null ? 0 : row.getExtra_int_3());
            conversation.setExtraStr1(row.getExtra_str_1());
            conversation.setExtraStr2(row.getExtra_str_2());
            conversation.setExtraStr3(row.getExtra_str_3());
            conversation.setLastMsg(MessageRecord.getInstance().getLatestMessage(row.getTarget_id()));
        }
        return conversation;
    }

    private static long toLong(Long value) {
        return value == null ? 0L : value;
    }
}
