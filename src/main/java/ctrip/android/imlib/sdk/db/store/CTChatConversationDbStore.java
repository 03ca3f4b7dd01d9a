/*
 * Reads and writes conversation rows through the greenDAO conversation dao and turns them into
 * IMConversation models. Every lookup by id goes through row(), and single and list reads go
 * through fullConversation, which asks CTChatMessageDbStore for each row's newest message and
 * unread count. insertConversation reuses the stored row for a partner id, so saving the same
 * partner twice updates rather than adds a row. Errors are caught and logged; queries then return
 * null, false, 0 or the list built so far.
 */
package ctrip.android.imlib.sdk.db.store;

import android.text.TextUtils;

import ctrip.android.imlib.sdk.constant.ConversationType;
import ctrip.android.imlib.sdk.db.dao.ConversationDao;
import ctrip.android.imlib.sdk.db.entity.Conversation;
import ctrip.android.imlib.sdk.db.util.IMLogger;
import ctrip.android.imlib.sdk.manager.IMLoginManager;
import ctrip.android.imlib.sdk.model.IMConversation;
import ctrip.android.imlib.sdk.model.IMMessage;
import ctrip.android.imlib.sdk.utils.StringUtil;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stores conversations (table CONVERSATION), one row per partner (user or group) id, and builds
 * IMConversation models from them with their newest message and unread count. Chat type 1 is
 * "chat", 2 is "groupchat".
 */
public class CTChatConversationDbStore extends CTChatDbStoreTool {

    private static CTChatConversationDbStore conversationDbStore = null;
    private IMLogger logger = IMLogger.getLogger(CTChatConversationDbStore.class);

    public static CTChatConversationDbStore instance() {
        if (conversationDbStore == null) {
            synchronized (CTChatConversationDbStore.class) {
                // Checked again under the lock so a thread that waited for the lock does not
                // replace an instance another thread just made.
                if (conversationDbStore == null) {
                    conversationDbStore = new CTChatConversationDbStore();
                }
            }
        }
        return conversationDbStore;
    }

    /**
     * "groupchat" in any letter case gives the group value; anything else, null included, gives
     * the single chat value, e.g. "GroupChat" maps to group and "single" to chat.
     */
    private static int chatTypeOf(String type) {
        return "groupchat".equalsIgnoreCase(type) ? ConversationType.GROUP_CHAT.getValue() : ConversationType.CHAT.getValue();
    }

    /**
     * Returns null for a null or empty id, no match, or a failed query, so callers cannot tell a
     * missing row from a database error.
     */
    private Conversation row(String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return null;
        }
        try {
            List<Conversation> rows = getOpenReadableDb().getConversationDao().queryBuilder()
                    .where(ConversationDao.Properties.ConversationID.eq(conversationId)).limit(1).list();
            return rows.isEmpty() ? null : rows.get(0);
        } catch (Exception e) {
            logger.e("conversation lookup failed", e);
            return null;
        }
    }

    /** The stored fields of a row, without message or unread count. */
    private static IMConversation conversationFromEntity(Conversation entity) {
        // A null row id becomes 0, the chat type maps back to lower-case "groupchat" or "chat" (a
        // type saved as "GROUPCHAT" reads back as "groupchat"), and isBlock is true only when the
        // stored value is exactly 1.
        IMConversation conversation = new IMConversation();
        conversation.setId(entity.getId() == null ? 0 : entity.getId());
        conversation.setOwnerId(entity.getOwnerID());
        conversation.setPartnerId(entity.getConversationID());
        conversation.setType(entity.getChatType() == ConversationType.GROUP_CHAT.getValue() ? "groupchat" : "chat");
        conversation.setTitle(entity.getTitle());
        conversation.setAvatarUrl(entity.getAvatarUrl());
        conversation.setIsBlock(entity.getIsBlock() == 1);
        conversation.setBizType(entity.getBizType());
        conversation.setCreateTime(entity.getCreateTime());
        conversation.setLastActivityTime(entity.getLastActivityTime());
        conversation.setUpdateAt(entity.getUpdateAt());
        conversation.setMsgSyncAt(entity.getMsgSyncAt());
        conversation.setMsgIdSyncAt(entity.getMsgIdSyncAt());
        conversation.setLastServerMsgId(entity.getLastServerMsgId());
        conversation.setTopAtTime(entity.getTopAtTime());
        return conversation;
    }

    /** Adds the newest message and the unread count. */
    private IMConversation fullConversation(Conversation entity) {
        IMConversation conversation = conversationFromEntity(entity);
        // The derived type string is passed rather than the stored int, so the message store sees
        // the same value the model carries.
        IMMessage latest = CTChatMessageDbStore.instance().latestMessageForConversation(entity.getConversationID(), conversation.getType());
        conversation.setChatMessage(latest);
        conversation.setUnReadCount(CTChatMessageDbStore.instance().unReadCountMessageForConversation(entity.getConversationID()));
        return conversation;
    }

    public boolean hasConversation() {
        try {
            // Counts rows of every owner, not only the logged-in account; a failed query reads as
            // no conversations.
            return getOpenReadableDb().getConversationDao().queryBuilder().count() > 0;
        } catch (Exception e) {
            logger.e("hasConversation failed", e);
            return false;
        }
    }

    /** Conversations of the logged-in account. */
    public int queryConversationCountByOwnerId() {
        String account = IMLoginManager.instance().currentAccount();
        try {
            QueryBuilder<Conversation> builder = getOpenReadableDb().getConversationDao().queryBuilder();
            // With no logged-in account the owner filter is skipped, so the count covers all rows.
            if (!TextUtils.isEmpty(account)) {
                builder.where(ConversationDao.Properties.OwnerID.eq(account));
            }
            return (int) builder.count();
        } catch (Exception e) {
            logger.e("queryConversationCountByOwnerId failed", e);
            return 0;
        }
    }

    /** The stored conversation with its newest message and unread count; null when unknown. */
    public IMConversation conversationForId(String conversationId) {
        Conversation entity = row(conversationId);
        return entity == null ? null : fullConversation(entity);
    }

    /**
     * Same as conversationForId. The flag is accepted for the callers' sake; every lookup reads
     * the same stored fields.
     */
    public IMConversation conversationInfo(String conversationId, boolean flag) {
        return conversationForId(conversationId);
    }

    public void insertConversation(IMConversation conversation) {
        insertConversation(conversation, true);
    }

    /**
     * Inserts or updates the row of the conversation's partner id. With updateSyncPoints false the
     * stored message sync points (msgSyncAt, msgIdSyncAt) are kept.
     */
    public void insertConversation(IMConversation conversation, boolean updateSyncPoints) {
        // Without a partner id there is no row to key on, so the call returns silently.
        if (conversation == null || TextUtils.isEmpty(conversation.getPartnerId())) {
            return;
        }
        try {
            ConversationDao dao = getOpenWritableDb().getConversationDao();
            // Looked up first so an existing row is updated in place and keeps its id; a failed
            // lookup counts as no row.
            Conversation stored = row(conversation.getPartnerId());
            Conversation entity = stored != null ? stored : new Conversation();
            entity.setConversationID(conversation.getPartnerId());
            // An empty owner on the model keeps the stored owner; a new row takes the model's
            // owner even when it is empty.
            if (!TextUtils.isEmpty(conversation.getOwnerId()) || stored == null) {
                entity.setOwnerID(conversation.getOwnerId());
            }
            // These fields are always overwritten, so a null on the model clears the stored value.
            entity.setChatType(chatTypeOf(conversation.getType()));
            entity.setTitle(conversation.getTitle());
            entity.setAvatarUrl(conversation.getAvatarUrl());
            entity.setIsBlock(conversation.getIsBlock() ? 1 : 0);
            entity.setBizType(conversation.getBizType());
            entity.setCreateTime(conversation.getCreateTime());
            entity.setLastActivityTime(conversation.getLastActivityTime());
            entity.setUpdateAt(conversation.getUpdateAt());
            entity.setLastServerMsgId(conversation.getLastServerMsgId());
            entity.setTopAtTime(conversation.getTopAtTime());
            // Example: a stored row with msgIdSyncAt 100 and a model with 80 keeps 100 when
            // updateSyncPoints is false and becomes 80 when true; a new row always takes the
            // model's values.
            if (updateSyncPoints || stored == null) {
                entity.setMsgSyncAt(conversation.getMsgSyncAt());
                entity.setMsgIdSyncAt(conversation.getMsgIdSyncAt());
            }
            if (stored != null) {
                dao.update(entity);
            } else {
                dao.insert(entity);
            }
            // Copies the row id back to the model; after insert greenDAO has set the new key on
            // the entity.
            conversation.setId(entity.getId());
        } catch (Exception e) {
            logger.e("insertConversation failed", e);
        }
    }

    public boolean deleteConversationForId(String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return false;
        }
        try {
            // Removes every row with this id and reports true even if none matched; entities
            // already loaded in the dao session are not detached.
            getOpenWritableDb().getConversationDao().queryBuilder()
                    .where(ConversationDao.Properties.ConversationID.eq(conversationId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            return true;
        } catch (Exception e) {
            logger.e("deleteConversationForId failed", e);
            return false;
        }
    }

    public void updateBlockForConversationId(String conversationId, boolean isBlock) {
        // Does nothing when no row exists; it never creates one.
        Conversation entity = row(conversationId);
        if (entity != null) {
            entity.setIsBlock(isBlock ? 1 : 0);
            update(entity);
        }
    }

    public void updateLastMsgAtForConversationId(String conversationId, String lastActivityTime) {
        Conversation entity = row(conversationId);
        if (entity != null) {
            entity.setLastActivityTime(lastActivityTime);
            update(entity);
        }
    }

    private void update(Conversation entity) {
        try {
            getOpenWritableDb().getConversationDao().update(entity);
        } catch (Exception e) {
            logger.e("update conversation failed", e);
        }
    }

    /** All conversations, newest activity first; muted ones only with includeBlock. */
    public List<IMConversation> allConversations(boolean includeBlock) {
        // No time bound, no empty filter, and a limit of -1, which latest treats as no cap.
        return latest(null, -1, false, includeBlock);
    }

    /**
     * Conversations whose server side holds messages not yet pulled: the server's last message id
     * is above the id messages were synced up to.
     */
    public List<Conversation> allActiveConversations() {
        List<Conversation> active = new ArrayList<>();
        try {
            // Reads every row of every owner and filters in memory.
            for (Conversation entity : getOpenReadableDb().getConversationDao().queryBuilder().list()) {
                long serverId = StringUtil.toLong(entity.getLastServerMsgId());
                long syncedId = StringUtil.toLong(entity.getMsgIdSyncAt());
                // Example: server id 120 with synced id 100 is active; 100 against 100 is not, nor
                // is a server id of 0 or less.
                if (serverId > 0 && serverId > syncedId) {
                    active.add(entity);
                }
            }
        } catch (Exception e) {
            logger.e("allActiveConversations failed", e);
        }
        return active;
    }

    /**
     * Conversations by last activity, newest first. timestamp (ms, may be null) pages: only
     * conversations active before it. filterEmpty drops conversations without messages;
     * includeBlock keeps muted ones; withMessage adds newest message and unread count.
     */
    public List<IMConversation> getLatestConversationsWithLimit(String timestamp, int limit, boolean filterEmpty,
                                                                boolean includeBlock, boolean withMessage) {
        // latest loads messages and applies filterEmpty before this loop clears them, so filtering
        // still works when withMessage is false.
        List<IMConversation> list = latest(timestamp, limit, filterEmpty, includeBlock);
        if (!withMessage) {
            for (IMConversation conversation : list) {
                conversation.setChatMessage(null);
                conversation.setUnReadCount(0);
            }
        }
        return list;
    }

    /** As getLatestConversationsWithLimit, muted conversations included. */
    public List<IMConversation> getLatestConversationsWithLimitV2(String timestamp, int limit, boolean filterEmpty) {
        return latest(timestamp, limit, filterEmpty, true);
    }

    private List<IMConversation> latest(String timestamp, int limit, boolean filterEmpty, boolean includeBlock) {
        List<IMConversation> result = new ArrayList<>();
        // 0 or less turns paging off; otherwise only conversations strictly older than this pass.
        long before = StringUtil.toLong(timestamp);
        try {
            QueryBuilder<Conversation> builder = getOpenReadableDb().getConversationDao().queryBuilder();
            if (!includeBlock) {
                builder.where(ConversationDao.Properties.IsBlock.eq(0));
            }
            for (Conversation entity : builder.list()) {
                // Example: with before 1000, a conversation active at 1000 is skipped and one at
                // 999 kept, so passing the last item's time as the next page start does not repeat
                // it.
                if (before > 0 && StringUtil.toLong(entity.getLastActivityTime()) >= before) {
                    continue;
                }
                // Built in full for every row passing the time check, before sorting and limiting,
                // so the message store is queried even for rows the limit later drops.
                IMConversation conversation = fullConversation(entity);
                if (filterEmpty && conversation.getChatMessage() == null) {
                    continue;
                }
                result.add(conversation);
            }
            Collections.sort(result, new Comparator<IMConversation>() {
                @Override
                public int compare(IMConversation a, IMConversation b) {
                    // Reversed arguments give newest first: a at 5 and b at 9 yield a positive
                    // result, placing b first.
                    return Long.compare(StringUtil.toLong(b.getLastActivityTime()), StringUtil.toLong(a.getLastActivityTime()));
                }
            });
        } catch (Exception e) {
            // Rows gathered before the failure are still returned, unsorted if the failure came
            // before the sort.
            logger.e("latest conversations failed", e);
        }
        // A limit of 0 or less means no cap; with 35 matches and limit 20 the 20 newest are copied
        // into a new list.
        if (limit > 0 && result.size() > limit) {
            return new ArrayList<>(result.subList(0, limit));
        }
        return result;
    }
}
