package ctrip.android.imlib.sdk.db.store;

import android.text.TextUtils;

import ctrip.android.imlib.sdk.constant.ConversationType;
import ctrip.android.imlib.sdk.constant.MessageDirection;
import ctrip.android.imlib.sdk.constant.MessagePlayStatus;
import ctrip.android.imlib.sdk.constant.MessageReceivedStatus;
import ctrip.android.imlib.sdk.constant.MessageSendStatus;
import ctrip.android.imlib.sdk.constant.MessageStatus;
import ctrip.android.imlib.sdk.db.dao.ConversationDao;
import ctrip.android.imlib.sdk.db.dao.MessageDao;
import ctrip.android.imlib.sdk.db.entity.Conversation;
import ctrip.android.imlib.sdk.db.entity.Message;
import ctrip.android.imlib.sdk.db.util.IMLogger;
import ctrip.android.imlib.sdk.manager.IMLoginManager;
import ctrip.android.imlib.sdk.model.IMAudioMessage;
import ctrip.android.imlib.sdk.model.IMConversation;
import ctrip.android.imlib.sdk.model.IMImageMessage;
import ctrip.android.imlib.sdk.model.IMMessage;
import ctrip.android.imlib.sdk.model.IMMessageContent;
import ctrip.android.imlib.sdk.model.IMRemindMessage;
import ctrip.android.imlib.sdk.model.IMUnSupportMessage;
import ctrip.android.imlib.sdk.search.IMMsgIndexRecord;
import ctrip.android.imlib.sdk.utils.MessageUtil;
import ctrip.android.imlib.sdk.utils.StringUtil;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;
import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores chat messages (table MESSAGE) and converts between Message rows and IMMessage models.
 * <p>
 * Row conventions: "-1" stands for a missing local or server id; ioType holds the
 * MessageDirection value; isRead holds the MessageReceivedStatus value (0 unread, 1 read); status
 * holds a MessageStatus value (send state for sent messages, play or revoke state for received
 * ones); delFlag 1 marks a message the user deleted, which lists and counts skip but id lookups
 * still find. The local path of audio and image media is kept in MEDIA_ORIGIN_PATH /
 * MEDIA_THUMB_PATH because the message body only carries the remote URLs.
 */
public class CTChatMessageDbStore extends CTChatDbStoreTool {

    private static final String NO_ID = "-1";
    private static final String TEXT_TYPE = "0";
    private static final String REMIND_TYPE = "9";

    private static CTChatMessageDbStore messageDbStore = null;
    private IMLogger logger = IMLogger.getLogger(CTChatMessageDbStore.class);

    public static CTChatMessageDbStore instance() {
        if (messageDbStore == null) {
            synchronized (CTChatMessageDbStore.class) {
                if (messageDbStore == null) {
                    messageDbStore = new CTChatMessageDbStore();
                }
            }
        }
        return messageDbStore;
    }

    private static boolean hasId(String id) {
        return !TextUtils.isEmpty(id) && !NO_ID.equals(id);
    }

    // ------------------------------------------------------------------ conversion

    /** Builds the row for a message; null when the message has no partner. */
    private Message entityFromChatMessage(IMMessage message) {
        if (message == null || TextUtils.isEmpty(message.getPartnerJId())) {
            return null;
        }
        Message entity = new Message();
        entity.setConversationID(message.getPartnerJId());
        entity.setLocalID(hasId(message.getLocalId()) ? message.getLocalId() : NO_ID);
        entity.setMessageID(hasId(message.getMessageId()) ? message.getMessageId() : NO_ID);
        String sender = message.getSenderJId() == null ? "" : message.getSenderJId();
        String account = IMLoginManager.instance().currentAccount();
        entity.setMsgFrom(sender);
        if (message.getMessageDirection() == MessageDirection.SEND) {
            entity.setMsgTo(message.getPartnerJId());
        } else {
            entity.setMsgTo(account == null ? "" : account);
        }
        IMMessageContent content = message.getContent();
        String msgType = MessageUtil.stringVaueOfMsgType(message);
        if (content instanceof IMUnSupportMessage) {
            msgType = String.valueOf(((IMUnSupportMessage) content).getMessageType());
        }
        entity.setMsgType(msgType);
        entity.setMsgBody(MessageUtil.getXmppMessageBody(message, false));
        entity.setBizType(StringUtil.toInt(message.getBizType(), 0));
        long timestamp = message.getMessageDirection() == MessageDirection.RECEIVE ? message.getReceivedTime() : message.getSentTime();
        entity.setTimestamp(timestamp);
        entity.setIoType(message.getMessageDirection() == null ? MessageDirection.UNKNOW.getValue() : message.getMessageDirection().getValue());
        entity.setThreadID(message.getThreadId());

        if (message.getMessageDirection() == MessageDirection.SEND) {
            entity.setIsRead(MessageReceivedStatus.READ.getValue());
            entity.setStatus(statusForSendStatus(message.getSendStatus()));
        } else {
            MessageReceivedStatus received = message.getReceivedStatus();
            if (received == MessageReceivedStatus.OTHER_REVOKE) {
                entity.setIsRead(MessageReceivedStatus.READ.getValue());
                entity.setStatus(MessageStatus.OTHERREVOKE.getValue());
            } else if (received == MessageReceivedStatus.SYSTEM_REVOKE) {
                entity.setIsRead(MessageReceivedStatus.READ.getValue());
                entity.setStatus(MessageStatus.SYSTEMREVOKE.getValue());
            } else {
                entity.setIsRead(received == MessageReceivedStatus.READ ? MessageReceivedStatus.READ.getValue() : MessageReceivedStatus.UNREAD.getValue());
                entity.setStatus(message.getPlayStatus() == null ? MessagePlayStatus.UNPLAY.getValue() : message.getPlayStatus().getValue());
            }
        }

        if (content instanceof IMAudioMessage) {
            entity.setMediaOriginPath(((IMAudioMessage) content).getPath());
        } else if (content instanceof IMImageMessage) {
            IMImageMessage image = (IMImageMessage) content;
            entity.setMediaOriginPath(image.getImagePath());
            entity.setMediaThumbPath(image.getThumbPath());
            entity.setMediaThumbWidth(String.valueOf(image.getThumbWidth()));
            entity.setMediaThumbHeight(String.valueOf(image.getThumbHeight()));
        }
        return entity;
    }

    private static int statusForSendStatus(MessageSendStatus sendStatus) {
        if (sendStatus == null) {
            return MessageStatus.SENDING.getValue();
        }
        switch (sendStatus) {
            case SENT:
                return MessageStatus.SENT.getValue();
            case ERROR:
            case TIMEOUT:
                return MessageStatus.ERROR.getValue();
            case SELF_REVOKE:
                return MessageStatus.MINEREVOKE.getValue();
            case RCV:
                return MessageStatus.RCV.getValue();
            default:
                return MessageStatus.SENDING.getValue();
        }
    }

    /**
     * Builds the model for a row. The conversation gives the chat type; without it the stored
     * conversation row is consulted.
     */
    public IMMessage chatMessageFromEntity(Message entity, IMConversation conversation) {
        if (entity == null) {
            return null;
        }
        IMMessage message = new IMMessage();
        message.setId(entity.getId() == null ? null : String.valueOf(entity.getId()));
        message.setMessageId(entity.getMessageID());
        message.setLocalId(entity.getLocalID());
        message.setPartnerJId(entity.getConversationID());
        message.setSenderJId(entity.getMsgFrom());
        message.setSentTime(entity.getTimestamp());
        message.setReceivedTime(entity.getTimestamp());
        message.setThreadId(entity.getThreadID());
        message.setBizType(String.valueOf(entity.getBizType()));
        message.setExtend("");

        String type = conversation != null ? conversation.getType() : null;
        if (type == null) {
            Conversation row = conversationRow(entity.getConversationID());
            if (row != null) {
                type = row.getChatType() == ConversationType.GROUP_CHAT.getValue() ? "groupchat" : "chat";
            }
        }
        if (type == null) {
            message.setConversationType(ConversationType.NORMAL);
        } else {
            message.setConversationType("groupchat".equalsIgnoreCase(type) ? ConversationType.GROUP_CHAT : ConversationType.CHAT);
        }

        MessageDirection direction = MessageDirection.directionOfValue(entity.getIoType());
        message.setMessageDirection(direction);
        int status = entity.getStatus();
        if (direction == MessageDirection.SEND) {
            message.setReceivedStatus(MessageReceivedStatus.READ);
            message.setPlayStatus(MessagePlayStatus.PLAY);
            message.setSendStatus(status == MessageStatus.MINEREVOKE.getValue() ? MessageSendStatus.SELF_REVOKE
                    : MessageSendStatus.statusOfValue(status));
        } else {
            message.setSendStatus(MessageSendStatus.SENT);
            if (status == MessageStatus.OTHERREVOKE.getValue()) {
                message.setReceivedStatus(MessageReceivedStatus.OTHER_REVOKE);
            } else if (status == MessageStatus.SYSTEMREVOKE.getValue()) {
                message.setReceivedStatus(MessageReceivedStatus.SYSTEM_REVOKE);
            } else if (status == MessageStatus.MINEREVOKE.getValue()) {
                message.setReceivedStatus(MessageReceivedStatus.READ);
                message.setSendStatus(MessageSendStatus.SELF_REVOKE);
            } else {
                message.setReceivedStatus(MessageReceivedStatus.statusOfValue(entity.getIsRead()));
            }
            message.setPlayStatus(MessagePlayStatus.statusOfValue(status));
        }

        IMMessageContent content = MessageUtil.getIMMessageContent(entity.getMsgBody(), entity.getMsgType());
        if (content instanceof IMAudioMessage && !TextUtils.isEmpty(entity.getMediaOriginPath())) {
            ((IMAudioMessage) content).setPath(entity.getMediaOriginPath());
        } else if (content instanceof IMImageMessage) {
            IMImageMessage image = (IMImageMessage) content;
            if (TextUtils.isEmpty(image.getImagePath()) && !TextUtils.isEmpty(entity.getMediaOriginPath())) {
                image.setImagePath(entity.getMediaOriginPath());
            }
            if (TextUtils.isEmpty(image.getThumbPath()) && !TextUtils.isEmpty(entity.getMediaThumbPath())) {
                image.setThumbPath(entity.getMediaThumbPath());
            }
        }
        message.setContent(content);
        message.setInDb(1);
        return message;
    }

    private List<IMMessage> chatMessagesFromEntities(List<Message> entities) {
        List<IMMessage> messages = new ArrayList<>();
        if (entities != null) {
            for (Message entity : entities) {
                IMMessage message = chatMessageFromEntity(entity, null);
                if (message != null) {
                    messages.add(message);
                }
            }
        }
        return messages;
    }

    private Conversation conversationRow(String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return null;
        }
        try {
            List<Conversation> rows = getOpenReadableDb().getConversationDao().queryBuilder()
                    .where(ConversationDao.Properties.ConversationID.eq(conversationId)).limit(1).list();
            return rows.isEmpty() ? null : rows.get(0);
        } catch (Exception e) {
            logger.e("conversationRow failed", e);
            return null;
        }
    }

    // ------------------------------------------------------------------ insert / update

    public boolean insertMessage(IMMessage message) {
        return insertMessageWithEntity(entityFromChatMessage(message));
    }

    /**
     * With deleteLocal, rows already stored under the message's local id are removed first, so
     * the message is stored afresh (a message sent again).
     */
    public boolean insertMessage(IMMessage message, boolean deleteLocal) {
        if (deleteLocal && message != null && hasId(message.getLocalId())) {
            deleteMessageWithLocalId(message.getLocalId());
        }
        return insertMessage(message);
    }

    /**
     * Upsert: a row with the same server id (or, without one, the same local id) in the same
     * conversation is updated, keeping its sync, receipt and delete flags unless the entity being
     * written carries its own row id; otherwise the row is inserted.
     */
    public boolean insertMessageWithEntity(Message entity) {
        if (entity == null || TextUtils.isEmpty(entity.getConversationID())) {
            return false;
        }
        if (entity.getLocalID() == null) {
            entity.setLocalID(NO_ID);
        }
        if (entity.getMessageID() == null) {
            entity.setMessageID(NO_ID);
        }
        if (entity.getMsgFrom() == null) {
            entity.setMsgFrom("");
        }
        if (entity.getMsgTo() == null) {
            entity.setMsgTo("");
        }
        try {
            MessageDao dao = getOpenWritableDb().getMessageDao();
            Message stored = null;
            if (entity.getId() != null) {
                stored = dao.load(entity.getId());
            }
            if (stored == null && hasId(entity.getMessageID())) {
                stored = first(dao.queryBuilder().where(MessageDao.Properties.ConversationID.eq(entity.getConversationID()),
                        MessageDao.Properties.MessageID.eq(entity.getMessageID())));
            }
            if (stored == null && hasId(entity.getLocalID())) {
                stored = first(dao.queryBuilder().where(MessageDao.Properties.ConversationID.eq(entity.getConversationID()),
                        MessageDao.Properties.LocalID.eq(entity.getLocalID())));
            }
            if (stored != null) {
                if (entity.getId() == null) {
                    entity.setNeedSync(Math.max(entity.getNeedSync(), stored.getNeedSync()));
                    entity.setDelFlag(stored.getDelFlag());
                    if (entity.getReceiptStatus() == 0) {
                        entity.setReceiptStatus(stored.getReceiptStatus());
                        entity.setReceiptTime(stored.getReceiptTime());
                    }
                    if (TextUtils.isEmpty(entity.getMediaOriginPath())) {
                        entity.setMediaOriginPath(stored.getMediaOriginPath());
                    }
                    if (TextUtils.isEmpty(entity.getMediaThumbPath())) {
                        entity.setMediaThumbPath(stored.getMediaThumbPath());
                    }
                    if (!hasId(entity.getLocalID())) {
                        entity.setLocalID(stored.getLocalID());
                    }
                }
                entity.setId(stored.getId());
                dao.update(entity);
            } else {
                dao.insert(entity);
            }
            return true;
        } catch (Exception e) {
            logger.e("insertMessageWithEntity failed", e);
            return false;
        }
    }

    private static Message first(QueryBuilder<Message> builder) {
        List<Message> rows = builder.limit(1).list();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public void markReadFlag(String conversationId, String messageId, int isRead) {
        Message entity = entityFor(conversationId, MessageDao.Properties.MessageID.eq(messageId));
        if (entity != null) {
            entity.setIsRead(isRead);
            update(entity);
        }
    }

    /** Marks every unread message of the conversation read; false when the update failed. */
    public boolean updateAllMessageReadedForConversation(String conversationId) {
        try {
            MessageDao dao = getOpenWritableDb().getMessageDao();
            List<Message> unread = dao.queryBuilder().where(MessageDao.Properties.ConversationID.eq(conversationId),
                    MessageDao.Properties.IsRead.eq(MessageReceivedStatus.UNREAD.getValue())).list();
            for (Message entity : unread) {
                entity.setIsRead(MessageReceivedStatus.READ.getValue());
            }
            dao.updateInTx(unread);
            return true;
        } catch (Exception e) {
            logger.e("updateAllMessageReadedForConversation failed", e);
            return false;
        }
    }

    public boolean updateMesssageExtendStatusForConversationAndMsgId(String conversationId, String messageId, int status) {
        return updateStatus(entityFor(conversationId, MessageDao.Properties.MessageID.eq(messageId)), status);
    }

    public boolean updateLocalMesssageExtendStatusForConversationAndMsgId(String conversationId, String messageId, int status) {
        return updateStatus(entityFor(conversationId, MessageDao.Properties.MessageID.eq(messageId)), status);
    }

    public boolean updateLocalMesssageExtendStatusForConversationAndLocalID(String conversationId, String localId, int status) {
        return updateStatus(entityFor(conversationId, MessageDao.Properties.LocalID.eq(localId)), status);
    }

    /**
     * Records the server's answer for a message sent under localId: values holds the server
     * message id, its create time (ms) and the MessageStatus value, in that order.
     */
    public boolean updateRecordForConversationId(String conversationId, String localId, List<String> values) {
        Message entity = entityFor(conversationId, MessageDao.Properties.LocalID.eq(localId));
        if (entity == null || values == null || values.size() < 3) {
            return false;
        }
        if (hasId(values.get(0))) {
            entity.setMessageID(values.get(0));
        }
        long createTime = StringUtil.toLong(values.get(1));
        if (createTime > 0) {
            entity.setTimestamp(createTime);
        }
        entity.setStatus(StringUtil.toInt(values.get(2), entity.getStatus()));
        return update(entity);
    }

    public boolean updateAudioLocalPathForConversationAndMsgId(String conversationId, String messageId, IMAudioMessage audioMessage) {
        Message entity = entityFor(conversationId, MessageDao.Properties.MessageID.eq(messageId));
        if (entity == null || audioMessage == null) {
            return false;
        }
        entity.setMediaOriginPath(audioMessage.getPath());
        return update(entity);
    }

    private boolean updateStatus(Message entity, int status) {
        if (entity == null) {
            return false;
        }
        entity.setStatus(status);
        return update(entity);
    }

    private boolean update(Message entity) {
        try {
            getOpenWritableDb().getMessageDao().update(entity);
            return true;
        } catch (Exception e) {
            logger.e("update message failed", e);
            return false;
        }
    }

    private Message entityFor(String conversationId, WhereCondition condition) {
        try {
            QueryBuilder<Message> builder = getOpenReadableDb().getMessageDao().queryBuilder();
            if (TextUtils.isEmpty(conversationId)) {
                builder.where(condition);
            } else {
                builder.where(MessageDao.Properties.ConversationID.eq(conversationId), condition);
            }
            return first(builder);
        } catch (Exception e) {
            logger.e("message lookup failed", e);
            return null;
        }
    }

    // ------------------------------------------------------------------ delete

    /** Removes a message known only by its local id (never acknowledged by the server). */
    public boolean deleteMessageWithLocalId(String localId) {
        if (!hasId(localId)) {
            return false;
        }
        try {
            getOpenWritableDb().getMessageDao().queryBuilder().where(MessageDao.Properties.LocalID.eq(localId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            return true;
        } catch (Exception e) {
            logger.e("deleteMessageWithLocalId failed", e);
            return false;
        }
    }

    /**
     * Marks a server message deleted (delFlag 1). The row stays so a later revoke or sync of the
     * same id is recognised as a removed message.
     */
    public boolean deleteMessageWithMessageId(IMMessage message, String messageId) {
        String conversationId = message == null ? null : message.getPartnerJId();
        Message entity = entityFor(conversationId, MessageDao.Properties.MessageID.eq(messageId));
        if (entity == null) {
            return false;
        }
        entity.setDelFlag(1);
        return update(entity);
    }

    public boolean deleteAllMessagesForConversation(String conversationId) {
        try {
            getOpenWritableDb().getMessageDao().queryBuilder().where(MessageDao.Properties.ConversationID.eq(conversationId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            return true;
        } catch (Exception e) {
            logger.e("deleteAllMessagesForConversation failed", e);
            return false;
        }
    }

    public boolean isMessageHasRemoved(String messageId) {
        Message entity = messageEntiyForId(messageId);
        return entity != null && entity.getDelFlag() == 1;
    }

    // ------------------------------------------------------------------ lookups

    public Message messageEntiyForId(String messageId) {
        if (!hasId(messageId)) {
            return null;
        }
        return entityFor(null, MessageDao.Properties.MessageID.eq(messageId));
    }

    public Message messageEntiyForLocalId(String localId) {
        if (!hasId(localId)) {
            return null;
        }
        return entityFor(null, MessageDao.Properties.LocalID.eq(localId));
    }

    public IMMessage messageForId(String messageId) {
        return chatMessageFromEntity(messageEntiyForId(messageId), null);
    }

    public IMMessage messageForLocalId(String localId) {
        return chatMessageFromEntity(messageEntiyForLocalId(localId), null);
    }

    private QueryBuilder<Message> visibleMessages(String conversationId) {
        return getOpenReadableDb().getMessageDao().queryBuilder()
                .where(MessageDao.Properties.ConversationID.eq(conversationId), MessageDao.Properties.DelFlag.eq(0));
    }

    public IMMessage latestMessageForConversation(String conversationId) {
        try {
            Message entity = first(visibleMessages(conversationId).orderDesc(MessageDao.Properties.Timestamp));
            return chatMessageFromEntity(entity, null);
        } catch (Exception e) {
            logger.e("latestMessageForConversation failed", e);
            return null;
        }
    }

    /** As latestMessageForConversation; type ("chat" / "groupchat") gives the chat type. */
    public IMMessage latestMessageForConversation(String conversationId, String type) {
        try {
            Message entity = first(visibleMessages(conversationId).orderDesc(MessageDao.Properties.Timestamp));
            IMConversation conversation = null;
            if (!TextUtils.isEmpty(type)) {
                conversation = new IMConversation();
                conversation.setPartnerId(conversationId);
                conversation.setType(type);
            }
            return chatMessageFromEntity(entity, conversation);
        } catch (Exception e) {
            logger.e("latestMessageForConversation failed", e);
            return null;
        }
    }

    /** The newest limit messages of the conversation, oldest first. */
    public List<IMMessage> latestMessagesForConversationAndLimit(String conversationId, int limit) {
        try {
            QueryBuilder<Message> builder = visibleMessages(conversationId).orderDesc(MessageDao.Properties.Timestamp);
            if (limit > 0) {
                builder.limit(limit);
            }
            List<IMMessage> messages = chatMessagesFromEntities(builder.list());
            Collections.reverse(messages);
            return messages;
        } catch (Exception e) {
            logger.e("latestMessagesForConversationAndLimit failed", e);
            return null;
        }
    }

    /** The limit messages just before timestamp, newest first. */
    public List<Message> messageEntitiesBeforeTimestampForConversationAndLimit(String conversationId, int limit, long timestamp) {
        try {
            QueryBuilder<Message> builder = visibleMessages(conversationId)
                    .where(MessageDao.Properties.Timestamp.lt(timestamp)).orderDesc(MessageDao.Properties.Timestamp);
            if (limit > 0) {
                builder.limit(limit);
            }
            return builder.list();
        } catch (Exception e) {
            logger.e("messageEntitiesBeforeTimestampForConversationAndLimit failed", e);
            return null;
        }
    }

    /** The limit messages just before timestamp, oldest first. */
    public List<IMMessage> messagesBeforeTimestampForConversationAndLimit(String conversationId, int limit, long timestamp) {
        List<Message> entities = messageEntitiesBeforeTimestampForConversationAndLimit(conversationId, limit, timestamp);
        if (entities == null) {
            return null;
        }
        List<IMMessage> messages = chatMessagesFromEntities(entities);
        Collections.reverse(messages);
        return messages;
    }

    // ------------------------------------------------------------------ unread

    private QueryBuilder<Message> unreadMessages() {
        return getOpenReadableDb().getMessageDao().queryBuilder()
                .where(MessageDao.Properties.IsRead.eq(MessageReceivedStatus.UNREAD.getValue()),
                        MessageDao.Properties.IoType.eq(MessageDirection.RECEIVE.getValue()),
                        MessageDao.Properties.DelFlag.eq(0));
    }

    public int unReadCountMessageForConversation(String conversationId) {
        try {
            return (int) unreadMessages().where(MessageDao.Properties.ConversationID.eq(conversationId)).count();
        } catch (Exception e) {
            logger.e("unReadCountMessageForConversation failed", e);
            return 0;
        }
    }

    public int unReadCountForAllConversation() {
        try {
            return (int) unreadMessages().count();
        } catch (Exception e) {
            logger.e("unReadCountForAllConversation failed", e);
            return 0;
        }
    }

    /**
     * Unread messages of the conversations that are not muted. The conversation ignoredId is left
     * out; a chatType above 0 (1 chat, 2 group chat) counts only conversations of that type.
     */
    public int unReadCountForUnBlockConversation(String ignoredId, int chatType) {
        try {
            QueryBuilder<Conversation> conversations = getOpenReadableDb().getConversationDao().queryBuilder()
                    .where(ConversationDao.Properties.IsBlock.eq(0));
            if (chatType > 0) {
                conversations.where(ConversationDao.Properties.ChatType.eq(chatType));
            }
            int count = 0;
            for (Conversation conversation : conversations.list()) {
                if (!TextUtils.isEmpty(ignoredId) && ignoredId.equalsIgnoreCase(conversation.getConversationID())) {
                    continue;
                }
                count += unReadCountMessageForConversation(conversation.getConversationID());
            }
            return count;
        } catch (Exception e) {
            logger.e("unReadCountForUnBlockConversation failed", e);
            return 0;
        }
    }

    /** Whether an unread remind (@) message of the conversation names the current account. */
    public boolean containUnreadAtMessageToMeForConversation(String conversationId) {
        String account = IMLoginManager.instance().currentAccount();
        if (TextUtils.isEmpty(account)) {
            return false;
        }
        try {
            List<Message> reminds = unreadMessages().where(MessageDao.Properties.ConversationID.eq(conversationId),
                    MessageDao.Properties.MsgType.eq(REMIND_TYPE)).list();
            for (Message entity : reminds) {
                IMMessage message = chatMessageFromEntity(entity, null);
                if (message != null && message.getContent() instanceof IMRemindMessage) {
                    String uids = ((IMRemindMessage) message.getContent()).getRemindUserList();
                    if (TextUtils.isEmpty(uids)) {
                        continue;
                    }
                    JSONArray array = new JSONArray(uids);
                    for (int i = 0; i < array.length(); i++) {
                        if (account.equalsIgnoreCase(array.optString(i))) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            logger.e("containUnreadAtMessageToMeForConversation failed", e);
        }
        return false;
    }

    // ------------------------------------------------------------------ search

    /**
     * Text messages containing keyword. With a session id, one record per matching message of
     * that session; without, one record per session built on its newest match and carrying the
     * number of matches. Newest first; limit 0 or less means no limit.
     */
    public List<IMMsgIndexRecord> searchMessages(String keyword, String sessionId, ConversationType type, int limit) {
        List<IMMsgIndexRecord> records = new ArrayList<>();
        if (TextUtils.isEmpty(keyword)) {
            return records;
        }
        try {
            QueryBuilder<Message> builder = getOpenReadableDb().getMessageDao().queryBuilder()
                    .where(MessageDao.Properties.MsgType.eq(TEXT_TYPE), MessageDao.Properties.DelFlag.eq(0),
                            MessageDao.Properties.MsgBody.like("%" + keyword + "%"))
                    .orderDesc(MessageDao.Properties.Timestamp);
            if (!TextUtils.isEmpty(sessionId)) {
                builder.where(MessageDao.Properties.ConversationID.eq(sessionId));
            }
            Map<String, IMMsgIndexRecord> bySession = new LinkedHashMap<>();
            for (Message entity : builder.list()) {
                IMMessage message = chatMessageFromEntity(entity, null);
                if (message == null || !textOf(message).contains(keyword)) {
                    continue;
                }
                if (!TextUtils.isEmpty(sessionId)) {
                    IMMsgIndexRecord record = new IMMsgIndexRecord(message, keyword);
                    record.setCount(1);
                    records.add(record);
                } else {
                    IMMsgIndexRecord record = bySession.get(entity.getConversationID());
                    if (record == null) {
                        if (limit > 0 && bySession.size() >= limit) {
                            continue;
                        }
                        record = new IMMsgIndexRecord(message, keyword);
                        bySession.put(entity.getConversationID(), record);
                    }
                    record.setCount(record.getCount() + 1);
                }
                if (limit > 0 && records.size() >= limit) {
                    break;
                }
            }
            records.addAll(bySession.values());
            Collections.sort(records);
        } catch (Exception e) {
            logger.e("searchMessages failed", e);
        }
        return records;
    }

    private static String textOf(IMMessage message) {
        String text = MessageUtil.getXmppMessageBody(message, true);
        return text == null ? "" : text;
    }
}
