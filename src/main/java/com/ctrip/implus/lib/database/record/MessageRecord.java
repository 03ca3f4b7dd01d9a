package com.ctrip.implus.lib.database.record;

import android.common.lib.logcat.L;
import android.database.Cursor;

import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.database.dao.ConversationDao;
import com.ctrip.implus.lib.database.dao.MessageDao;
import com.ctrip.implus.lib.model.message.AudioMessage;
import com.ctrip.implus.lib.model.message.CardMessage;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.CustomSystemMessage;
import com.ctrip.implus.lib.model.message.FileMessage;
import com.ctrip.implus.lib.model.message.ImageMessage;
import com.ctrip.implus.lib.model.message.LocationMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.model.message.SystemMessage;
import com.ctrip.implus.lib.model.message.TextMessage;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.MessagePlayStatus;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;
import com.ctrip.implus.lib.sdkenum.MessageReceiptStatus;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;
import com.ctrip.implus.lib.sdkenum.MessageType;
import com.ctrip.implus.lib.sdkenum.SystemMessageType;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Singleton wrapper over the message table. Rows are looked up by server message id (msg_id) or
 * client local id (local_id), and the string "-1" in either id counts as no id. Conversation ids
 * are always stored and queried in lower case.
 */
public class MessageRecord extends BaseRecord {
    private static MessageRecord messageRecord = null;

    /**
     * Lazily created, and synchronized so that concurrent first calls share one instance.
     */
    public static synchronized MessageRecord getInstance() {
        if (messageRecord == null) {
            messageRecord = new MessageRecord();
        }
        return messageRecord;
    }

    private MessageRecord() {
    }

    public long insertMessage(Message message) {
        L.d("enter insertMessage method");
        long result = -1;
        if (message != null && !StringUtils.isEmpty(message.getPartnerId())) {
            List<com.ctrip.implus.lib.database.model.Message> messages = null;
            try {
                // Look up by server id first and fall back to local id only when the server id
                // finds nothing. This matches a locally sent row that already has its server id as
                // well as one that does not yet.
                if (StringUtils.isNotEmpty(message.getMessageId())
                        && !StringUtils.isEquals("-1", message.getMessageId())) {
                    messages = getWriteableDB().getMessageDao()
                            .queryBuilder()
                            .where(MessageDao.Properties.Msg_id.eq(message.getMessageId()))
                            .list();

                    // An empty server-id result falls back to the local id only when the local id
                    // is real.
                    if (CollectionUtils.isEmpty(messages)) {
                        if (StringUtils.isNotEmpty(message.getLocalId())
                                && !StringUtils.isEquals("-1", message.getLocalId())) {
                            messages = getWriteableDB().getMessageDao()
                                    .queryBuilder()
                                    .where(MessageDao.Properties.Local_id.eq(message.getLocalId()))
                                    .list();
                        }
                    }
                } else {
                    if (StringUtils.isNotEmpty(message.getLocalId())
                            && !StringUtils.isEquals("-1", message.getLocalId())) {
                        messages = getWriteableDB().getMessageDao()
                                .queryBuilder()
                                .where(MessageDao.Properties.Local_id.eq(message.getLocalId()))
                                .list();
                    }
                }

                // Zero matches inserts a new row. One match merges status into the existing row.
                // Several matches are all deleted and replaced by a single fresh row, so
                // duplicates collapse to one. Only the insert paths change result, so a merge into
                // an existing row still returns -1.
                if (CollectionUtils.isEmpty(messages)) {
                    com.ctrip.implus.lib.database.model.Message newMessage = message2Messsage(message);
                    if (newMessage == null) {
                        return result;
                    }
                    result = getWriteableDB().getMessageDao().insert(newMessage);
                } else if (messages.size() == 1) {
                    com.ctrip.implus.lib.database.model.Message targetMessage = messages.get(0);
                    if (targetMessage == null) {
                        return result;
                    }
                    // Fill in the server id only when the stored row has none ("-1" or empty) and
                    // the incoming message carries a real one. An existing server id is never
                    // overwritten here.
                    if (StringUtils.isEmpty(targetMessage.getMsg_id()) || StringUtils.isEquals("-1", targetMessage.getMsg_id())) {
                        if (StringUtils.isNotEmpty(message.getMessageId())
                                && !StringUtils.isEquals("-1", message.getMessageId())) {
                            targetMessage.setMsg_id(message.getMessageId());
                        }
                    }
                    targetMessage.setDirection(message.getMessageDirection() == null ? MessageDirection.SEND.getValue() : message.getMessageDirection().getValue());
                    targetMessage.setSend_status(message.getSendStatus() == null ? MessageSendStatus.SENT.getValue() : message.getSendStatus().getValue());
                    // A stored SYSTEM_REVOKE is kept unless the incoming message is also
                    // SYSTEM_REVOKE, so a repeated insert cannot undo a system revoke. The update
                    // call sits inside this guard, so when the guard fails the direction and send
                    // status set above are not written either.
                    if (targetMessage.getRead_status() != MessageReadStatus.SYSTEM_REVOKE.getValue()
                            || message.getReadStatus() == MessageReadStatus.SYSTEM_REVOKE) {   //避免重复增加时覆盖系统撤回
                        targetMessage.setRead_status(message.getReadStatus() == null ? MessageReadStatus.READ.getValue() : message.getReadStatus().getValue());
                        getWriteableDB().getMessageDao().update(targetMessage);
                    }
                } else {
                    // The old rows are deleted before the insert, so if conversion fails
                    // afterwards no row remains for this message.
                    getWriteableDB().getMessageDao().deleteInTx(messages);
                    com.ctrip.implus.lib.database.model.Message newMessage = message2Messsage(message);
                    if (newMessage == null) {
                        return result;
                    }
                    result = getWriteableDB().getMessageDao().insert(newMessage);
                }
                L.d("exit insertMessage method; result = " + result);
            } catch (Exception e) {
                L.exception(e);
            }
        } else {
            L.w("insertMessage; param is null");
        }
        return result;
    }

    /**
     * Local id wins when both ids are given, and the server id is used only when local id is
     * empty. Unlike the update methods, "-1" is not excluded here.
     */
    public boolean isMessageExist(String localId, String msgId) {
        boolean result = false;
        if (StringUtils.isEmpty(localId) && StringUtils.isEmpty(msgId)) {
            return result;
        }
        QueryBuilder<com.ctrip.implus.lib.database.model.Message> queryBuilder = getReadableDB().getMessageDao().queryBuilder();
        if (StringUtils.isNotEmpty(localId)) {
            queryBuilder.where(MessageDao.Properties.Local_id.eq(localId));
        } else if (StringUtils.isNotEmpty(msgId)) {
            queryBuilder.where(MessageDao.Properties.Msg_id.eq(msgId));
        }
        long count = queryBuilder.count();
        if (count > 0) {
            result = true;
        }
        return result;
    }

    /**
     * The conversation id is lower-cased to match how rows are stored.
     */
    public boolean isConHasMsgs(String partnerId) {
        boolean result = false;
        if (StringUtils.isEmpty(partnerId)) {
            return result;
        }
        String conversationID = StringUtils.toLowerCase(partnerId);
        QueryBuilder<com.ctrip.implus.lib.database.model.Message> queryBuilder =
                getReadableDB().getMessageDao().queryBuilder();
        queryBuilder.where(MessageDao.Properties.Conversation_id.eq(conversationID));
        long count = queryBuilder.count();
        if (count > 0) {
            result = true;
        }
        return result;
    }

    public void updateMessageStatus(Message message) {
        L.d("enter updateMessageStatus method");
        if (message == null || StringUtils.isEmpty(message.getPartnerId())
                || (StringUtils.isEmpty(message.getMessageId()) && StringUtils.isEmpty(message.getLocalId()))) {
            L.w("updateMessageStatus; param is null");
            return;
        }
        List<com.ctrip.implus.lib.database.model.Message> tempMessages = null;
        try {
            // The server id is preferred here, the reverse of isMessageExist and queryMessageById.
            // Null enums reset to SEND, SENT and READ, so a partial message overwrites all three
            // stored statuses.
            if (StringUtils.isNotEmpty(message.getMessageId())
                    && !StringUtils.isEquals("-1", message.getMessageId())) {
                tempMessages = getReadableDB().getMessageDao().queryBuilder()
                        .where(MessageDao.Properties.Msg_id.eq(message.getMessageId()))
                        .list();
            } else if (StringUtils.isNotEmpty(message.getLocalId())
                    && !StringUtils.isEquals("-1", message.getLocalId())) {
                tempMessages = getReadableDB().getMessageDao().queryBuilder()
                        .where(MessageDao.Properties.Local_id.eq(message.getLocalId()))
                        .list();
            }

            if (CollectionUtils.isEmpty(tempMessages)) {
                return;
            } else if (tempMessages.size() == 1) {
                com.ctrip.implus.lib.database.model.Message dbMessage = tempMessages.get(0);
                if (dbMessage == null) {
                    return;
                }
                dbMessage.setDirection(message.getMessageDirection() == null ? MessageDirection.SEND.getValue() : message.getMessageDirection().getValue());
                dbMessage.setSend_status(message.getSendStatus() == null ? MessageSendStatus.SENT.getValue() : message.getSendStatus().getValue());
                dbMessage.setRead_status(message.getReadStatus() == null ? MessageReadStatus.READ.getValue() : message.getReadStatus().getValue());
                getWriteableDB().getMessageDao().update(dbMessage);
            } else {
                // Duplicate rows for the same id all get the same status and are written together
                // in one transaction.
                for (com.ctrip.implus.lib.database.model.Message dbMessage : tempMessages) {
                    if (dbMessage == null) {
                        continue;
                    }
                    dbMessage.setDirection(message.getMessageDirection() == null ? MessageDirection.SEND.getValue() : message.getMessageDirection().getValue());
                    dbMessage.setSend_status(message.getSendStatus() == null ? MessageSendStatus.SENT.getValue() : message.getSendStatus().getValue());
                    dbMessage.setRead_status(message.getReadStatus() == null ? MessageReadStatus.READ.getValue() : message.getReadStatus().getValue());
                }
                getWriteableDB().getMessageDao().updateInTx(tempMessages);
            }
        } catch (Exception e) {
            L.exception(e);
        }
    }

    /**
     * Newest first by msg_time. msgTime <= 0 and limit <= 0 each mean no bound, and an empty
     * targetId searches all conversations. Returns null, not an empty list, when nothing matches.
     */
    public List<Message> queryMessages(String targetId, long msgTime, int limit) {
        try {
            QueryBuilder<com.ctrip.implus.lib.database.model.Message> queryBuilder =
                    getWriteableDB().getMessageDao().queryBuilder();
            if (StringUtils.isNotEmpty(targetId)) {
                queryBuilder.where(MessageDao.Properties.Conversation_id.eq(StringUtils.toLowerCase(targetId)));
            }
            if (msgTime > 0) {
                queryBuilder.where(MessageDao.Properties.Msg_time.le(msgTime));
            }
            queryBuilder.orderDesc(MessageDao.Properties.Msg_time);
            if (limit > 0) {
                queryBuilder.limit(limit);
            }
            List<com.ctrip.implus.lib.database.model.Message> messages = queryBuilder.build().list();
            if (messages == null || messages.size() <= 0) {
                return null;
            }
            List<Message> list = new ArrayList<>();
            for (com.ctrip.implus.lib.database.model.Message msg : messages) {
                list.add(message2Messsage(msg));
            }
            return list;
        } catch (Exception e) {
            L.exception(e);
        }

        return null;
    }

    public Message queryMessageById(String localId, String msgId) {
        if (StringUtils.isEmpty(localId) && StringUtils.isEmpty(msgId)) {
            return null;
        }
        Message message = null;
        try {
            QueryBuilder<com.ctrip.implus.lib.database.model.Message> queryBuilder = getWriteableDB().getMessageDao().queryBuilder();
            // Local id takes priority over the server id. limit(1) keeps unique() from throwing
            // when ids are duplicated.
            if (StringUtils.isNotEmpty(localId) && !StringUtils.isEquals("-1", localId)) {
                queryBuilder.where(MessageDao.Properties.Local_id.eq(localId));
            } else if (StringUtils.isNotEmpty(msgId) && !StringUtils.isEquals("-1", msgId)) {
                queryBuilder.where(MessageDao.Properties.Msg_id.eq(msgId));
            } else {
                return null;
            }
            queryBuilder.limit(1);
            com.ctrip.implus.lib.database.model.Message dbMessage = queryBuilder.build().unique();
            message = message2Messsage(dbMessage);
        } catch (Exception e) {
            L.exception(e);
        }

        return message;
    }

    public List<Message> queryMessagesWithType(String targetId, long id, int limit, long startTime
            , long finishTime, MessageType messageType) {
        try {
            QueryBuilder<com.ctrip.implus.lib.database.model.Message> queryBuilder =
                    getWriteableDB().getMessageDao().queryBuilder();
            if (StringUtils.isNotEmpty(targetId)) {
                queryBuilder.where(MessageDao.Properties.Conversation_id.eq(StringUtils.toLowerCase(targetId)));
            }

            // -1 means no upper id bound: id becomes 2147483647, so the Id <= id filter keeps
            // every row up to that value. The results are newest id first, and a page continues
            // from the smallest id returned.
            if (id == -1) {
                id = Integer.MAX_VALUE;
            }

            if (startTime > 0) {
                queryBuilder.where(MessageDao.Properties.Msg_time.ge(startTime));
            }

            if (finishTime > 0) {
                queryBuilder.where(MessageDao.Properties.Msg_time.le(finishTime));
            }

            if (messageType != null) {
                queryBuilder.where(MessageDao.Properties.Msg_type.eq(messageType.getValue()));
            }

            // Applied after the optional filters, and the ordering by Id must match this bound for
            // paging to work.
            queryBuilder.where(MessageDao.Properties.Id.le(id));
            queryBuilder.orderDesc(MessageDao.Properties.Id);
            if (limit > 0) {
                queryBuilder.limit(limit);
            }
            List<com.ctrip.implus.lib.database.model.Message> messages = queryBuilder.build().list();
            if (messages == null || messages.size() <= 0) {
                return null;
            }

            List<Message> list = new ArrayList<>();
            for (com.ctrip.implus.lib.database.model.Message msg : messages) {
                list.add(message2Messsage(msg));
            }
            return list;
        } catch (Exception e) {
            L.e(e.getMessage());
            L.exception(e);
        }
        return null;
    }

    /**
     * The server id is preferred over the local id. Returns true once the rows are written, and
     * false when no row matched or the write threw.
     */
    public boolean updateSendStatus(MessageSendStatus sendStatus, String localId, String msgId) {
        boolean result = false;
        if (sendStatus == null || (StringUtils.isEmpty(localId) && StringUtils.isEmpty(msgId))) {
            return result;
        }
        try {
            List<com.ctrip.implus.lib.database.model.Message> tempMessages = null;
            if (StringUtils.isNotEmpty(msgId) && !StringUtils.isEquals("-1", msgId)) {
                tempMessages = getReadableDB().getMessageDao().queryBuilder()
                        .where(MessageDao.Properties.Msg_id.eq(msgId)).list();
            } else if (StringUtils.isNotEmpty(localId) && !StringUtils.isEquals("-1", localId)) {
                tempMessages = getReadableDB().getMessageDao().queryBuilder()
                        .where(MessageDao.Properties.Local_id.eq(localId)).list();
            }
            if (CollectionUtils.isEmpty(tempMessages)) {
                return result;
            } else if (tempMessages.size() == 1) {
                com.ctrip.implus.lib.database.model.Message dbMessage = tempMessages.get(0);
                if (dbMessage == null) {
                    return result;
                }
                dbMessage.setSend_status(sendStatus.getValue());
                getWriteableDB().getMessageDao().update(dbMessage);
            } else {
                for (com.ctrip.implus.lib.database.model.Message dbMessage : tempMessages) {
                    if (dbMessage == null) {
                        continue;
                    }
                    dbMessage.setSend_status(sendStatus.getValue());
                }
                getWriteableDB().getMessageDao().updateInTx(tempMessages);
            }
            result = true;
        } catch (Exception e) {
            L.exception(e);
        }
        return result;
    }

    /**
     * Attaches the server id to rows found by local id, normally after a send is acknowledged. A
     * "-1" local id is rejected because it marks an absent id.
     */
    public boolean updateMessageId(String messageId, String localId) {
        boolean result = false;
        if (StringUtils.isEmpty(messageId) || StringUtils.isEmpty(localId) || StringUtils.isEquals("-1", localId)) {
            return result;
        }
        try {
            List<com.ctrip.implus.lib.database.model.Message> tempMessages = getReadableDB().getMessageDao().queryBuilder()
                    .where(MessageDao.Properties.Local_id.eq(localId)).list();
            if (CollectionUtils.isEmpty(tempMessages)) {
                return result;
            } else if (tempMessages.size() == 1) {
                com.ctrip.implus.lib.database.model.Message dbMessage = tempMessages.get(0);
                if (dbMessage == null) {
                    return result;
                }
                dbMessage.setMsg_id(messageId);
                getWriteableDB().getMessageDao().update(dbMessage);
            } else {
                for (com.ctrip.implus.lib.database.model.Message dbMessage : tempMessages) {
                    if (dbMessage == null) {
                        continue;
                    }
                    dbMessage.setMsg_id(messageId);
                }
                getWriteableDB().getMessageDao().updateInTx(tempMessages);
            }
            result = true;
        } catch (Exception e) {
            L.exception(e);
        }
        return result;
    }

    /**
     * Sets the conversation type on every row with this server id.
     */
    public boolean updateMessageConType(String messageId, ConversationType type) {
        boolean result = false;
        if (StringUtils.isEquals("-1", messageId) || StringUtils.isEmpty(messageId) || type == null) {
            return result;
        }
        try {
            List<com.ctrip.implus.lib.database.model.Message> tempMessages = getReadableDB().getMessageDao().queryBuilder()
                    .where(MessageDao.Properties.Msg_id.eq(messageId)).list();
            if (CollectionUtils.isEmpty(tempMessages)) {
                return result;
            } else if (tempMessages.size() == 1) {
                com.ctrip.implus.lib.database.model.Message dbMessage = tempMessages.get(0);
                if (dbMessage == null) {
                    return result;
                }
                dbMessage.setConversation_type(type.getValue());
                getWriteableDB().getMessageDao().update(dbMessage);
            } else {
                for (com.ctrip.implus.lib.database.model.Message dbMessage : tempMessages) {
                    if (dbMessage == null) {
                        continue;
                    }
                    dbMessage.setConversation_type(type.getValue());
                }
                getWriteableDB().getMessageDao().updateInTx(tempMessages);
            }
            result = true;
        } catch (Exception e) {
            L.exception(e);
        }
        return result;
    }

    /**
     * Marks every unread row of the conversation as READ but leaves OTHER_REVOKE and SYSTEM_REVOKE
     * alone. Returns true even when no row changed. Each row is updated separately, with no
     * transaction.
     */
    public boolean updateReadStatusAsRead(String targetId) {
        boolean result = false;
        if (StringUtils.isEmpty(targetId)) {
            return result;
        }
        try {
            List<com.ctrip.implus.lib.database.model.Message> messages = getReadableDB().getMessageDao()
                    .queryBuilder()
                    .where(MessageDao.Properties.Conversation_id.eq(StringUtils.toLowerCase(targetId)))
                    .where(MessageDao.Properties.Read_status.notEq(MessageReadStatus.READ.getValue()))
                    .where(MessageDao.Properties.Read_status.notEq(MessageReadStatus.OTHER_REVOKE.getValue()))
                    .where(MessageDao.Properties.Read_status.notEq(MessageReadStatus.SYSTEM_REVOKE.getValue()))
                    .list();
            if (messages != null && messages.size() > 0) {
                for (com.ctrip.implus.lib.database.model.Message message : messages) {
                    message.setRead_status(MessageReadStatus.READ.getValue());
                    getWriteableDB().getMessageDao().update(message);
                }
            }
            result = true;
        } catch (Exception e) {
            L.e(e.getMessage());
            L.exception(e);
        }
        return result;
    }

    public void updateReadStatusAsRead(String partnerId, String msgId) {
        if (StringUtils.isEmpty(partnerId) || StringUtils.isEmpty(msgId)) {
            return;
        }
        String conversationID = StringUtils.toLowerCase(partnerId);
        MessageDao dao = getWriteableDB().getMessageDao();
        // Msg_id.le selects every row whose msg_id sorts at or below msgId under the column's own
        // comparison, not only the single message. Rows already READ or revoked are skipped, so
        // revoke states are never turned into READ.
        List<com.ctrip.implus.lib.database.model.Message> msgEntities =
                dao.queryBuilder()
                        .where(MessageDao.Properties.Conversation_id.eq(conversationID))
                        .where(MessageDao.Properties.Msg_id.le(msgId))
                        .where(MessageDao.Properties.Read_status.notEq(MessageReadStatus.READ.getValue()))
                        .where(MessageDao.Properties.Read_status.notEq(MessageReadStatus.OTHER_REVOKE.getValue()))
                        .where(MessageDao.Properties.Read_status.notEq(MessageReadStatus.SYSTEM_REVOKE.getValue()))
                        .list();
        if (CollectionUtils.isNotEmpty(msgEntities)) {
            for (com.ctrip.implus.lib.database.model.Message message : msgEntities) {
                message.setRead_status(MessageReadStatus.READ.getValue());
                dao.update(message);
            }
        }
    }

    public boolean updateReadStatus(MessageReadStatus status, String localId, String msgId) {
        // Starts as true: only an empty match, a thrown exception or bad arguments turn it false.
        boolean result = true;
        if (status != null && (StringUtils.isNotEmpty(localId) || StringUtils.isNotEmpty(msgId))) {
            try {
                QueryBuilder<com.ctrip.implus.lib.database.model.Message> queryBuilder = getWriteableDB().getMessageDao().queryBuilder();
                // Local id takes priority over the server id.
                if (StringUtils.isNotEmpty(localId) && !StringUtils.isEquals("-1", localId)) {
                    queryBuilder.where(MessageDao.Properties.Local_id.eq(localId));
                } else if (StringUtils.isNotEmpty(msgId) && !StringUtils.isEquals("-1", msgId)) {
                    queryBuilder.where(MessageDao.Properties.Msg_id.eq(msgId));
                } else {
                    result = false;
                    return result;
                }
                List<com.ctrip.implus.lib.database.model.Message> messages = queryBuilder.list();
                if (CollectionUtils.isEmpty(messages)) {
                    result = false;
                    return result;
                }
                // The single-row path has no null check, unlike the loop below.
                if (messages.size() == 1) {
                    com.ctrip.implus.lib.database.model.Message tempMessage = messages.get(0);
                    tempMessage.setRead_status(status.getValue());
                    getWriteableDB().getMessageDao().update(tempMessage);
                } else if (messages.size() > 1) {
                    for (com.ctrip.implus.lib.database.model.Message msg : messages) {
                        if (msg == null) {
                            continue;
                        }
                        msg.setRead_status(status.getValue());
                    }
                    getWriteableDB().getMessageDao().updateInTx(messages);
                }
            } catch (Exception e) {
                L.exception(e);
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Unlike updateReadStatusAsRead, this returns true only when at least one row was changed.
     */
    public boolean updateReceiptStatusAsRead(String targetId) {
        boolean result = false;
        if (StringUtils.isEmpty(targetId)) {
            return result;
        }
        try {
            List<com.ctrip.implus.lib.database.model.Message> messages = getReadableDB().getMessageDao()
                    .queryBuilder()
                    .where(MessageDao.Properties.Conversation_id.eq(StringUtils.toLowerCase(targetId)))
                    .where(MessageDao.Properties.Receipt_status.notEq(MessageReceiptStatus.READ.getValue()))
                    .list();
            if (CollectionUtils.isNotEmpty(messages)) {
                for (com.ctrip.implus.lib.database.model.Message message : messages) {
                    if (message == null) {
                        continue;
                    }
                    message.setReceipt_status(MessageReceiptStatus.READ.getValue());
                }
                getWriteableDB().getMessageDao().updateInTx(messages);
                result = true;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
            L.exception(e);
        }
        return result;
    }

    /**
     * Returns false both when the row is missing and when its receipt is not READ. limit(1)
     * prevents unique() from throwing on duplicate ids.
     */
    public boolean getReceiptStatusIsRead(String targetId, String messageId) {
        boolean result = false;
        if (StringUtils.isEmpty(messageId) || StringUtils.isEmpty(targetId)) {
            return result;
        }
        try {
            com.ctrip.implus.lib.database.model.Message message = getReadableDB()
                    .getMessageDao()
                    .queryBuilder()
                    .where(MessageDao.Properties.Conversation_id.eq(StringUtils.toLowerCase(targetId)))
                    .where(MessageDao.Properties.Msg_id.eq(messageId))
                    .limit(1)
                    .unique();
            if (message != null) {
                if (message.getReceipt_status() == MessageReceiptStatus.READ.getValue()) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {
            L.e(e.getMessage());
            L.exception(e);
        }
        return result;
    }

    /**
     * The status goes into the play_status column. A "-1" id is not rejected here, unlike
     * updateAudioMessage.
     */
    public boolean updateMsgStatus(String messageId, MessagePlayStatus status) {
        boolean result = false;
        if (StringUtils.isEmpty(messageId) || status == null) {
            return result;
        }
        try {
            List<com.ctrip.implus.lib.database.model.Message> tempMessages = getReadableDB().getMessageDao().queryBuilder()
                    .where(MessageDao.Properties.Msg_id.eq(messageId)).list();
            if (CollectionUtils.isEmpty(tempMessages)) {
                return result;
            } else if (tempMessages.size() == 1) {
                com.ctrip.implus.lib.database.model.Message dbMessage = tempMessages.get(0);
                if (dbMessage == null) {
                    return result;
                }
                dbMessage.setPlay_status(status.getValue());
                getWriteableDB().getMessageDao().update(dbMessage);
            } else {
                for (com.ctrip.implus.lib.database.model.Message dbMessage : tempMessages) {
                    if (dbMessage == null) {
                        continue;
                    }
                    dbMessage.setPlay_status(status.getValue());
                }
                getWriteableDB().getMessageDao().updateInTx(tempMessages);
            }
            result = true;
        } catch (Exception e) {
            L.exception(e);
        }
        return result;
    }

    /**
     * Replaces the stored content with the audio message's serialized form and leaves msg_type
     * unchanged.
     */
    public boolean updateAudioMessage(String messageId, AudioMessage audioMessage) {
        boolean result = false;
        if (StringUtils.isEquals("-1", messageId) || StringUtils.isEmpty(messageId) || audioMessage == null) {
            return result;
        }
        try {
            List<com.ctrip.implus.lib.database.model.Message> tempMessages = getReadableDB().getMessageDao().queryBuilder()
                    .where(MessageDao.Properties.Msg_id.eq(messageId)).list();
            if (CollectionUtils.isEmpty(tempMessages)) {
                return result;
            } else if (tempMessages.size() == 1) {
                com.ctrip.implus.lib.database.model.Message dbMessage = tempMessages.get(0);
                if (dbMessage == null) {
                    return result;
                }
                dbMessage.setContent(audioMessage.serialMessageContent());
                getWriteableDB().getMessageDao().update(dbMessage);
            } else {
                for (com.ctrip.implus.lib.database.model.Message dbMessage : tempMessages) {
                    if (dbMessage == null) {
                        continue;
                    }
                    dbMessage.setContent(audioMessage.serialMessageContent());
                }
                getWriteableDB().getMessageDao().updateInTx(tempMessages);
            }
            result = true;
        } catch (Exception e) {
            L.e(e.getMessage());
            L.exception(e);
        }
        return result;
    }

    /**
     * Replaces only the serialized content, so msg_type should still match the content class,
     * otherwise reading back picks the wrong parser.
     */
    public boolean updateMsgContent(String messageId, MessageContent messageContent) {
        boolean result = false;
        if (StringUtils.isEquals("-1", messageId) || StringUtils.isEmpty(messageId) || messageContent == null) {
            return result;
        }
        try {
            List<com.ctrip.implus.lib.database.model.Message> tempMessages = getReadableDB().getMessageDao().queryBuilder()
                    .where(MessageDao.Properties.Msg_id.eq(messageId)).list();
            if (CollectionUtils.isEmpty(tempMessages)) {
                return result;
            } else if (tempMessages.size() == 1) {
                com.ctrip.implus.lib.database.model.Message dbMessage = tempMessages.get(0);
                if (dbMessage == null) {
                    return result;
                }
                dbMessage.setContent(messageContent.serialMessageContent());
                getWriteableDB().getMessageDao().update(dbMessage);
            } else {
                for (com.ctrip.implus.lib.database.model.Message dbMessage : tempMessages) {
                    if (dbMessage == null) {
                        continue;
                    }
                    dbMessage.setContent(messageContent.serialMessageContent());
                }
                getWriteableDB().getMessageDao().updateInTx(tempMessages);
            }
            result = true;
        } catch (Exception e) {
            L.exception(e);
        }
        return result;
    }

    /**
     * A time <= 0 is ignored. The new time replaces msg_time, which also reorders the row in
     * msg_time-sorted queries.
     */
    public void updateMessageSendTime(long sendTime, String localId) {
        if (sendTime <= 0 || StringUtils.isEmpty(localId) || StringUtils.isEquals("-1", localId)) {
            return;
        }
        try {
            List<com.ctrip.implus.lib.database.model.Message> tempMessages = getReadableDB().getMessageDao().queryBuilder()
                    .where(MessageDao.Properties.Local_id.eq(localId)).list();
            if (CollectionUtils.isEmpty(tempMessages)) {
                return;
            } else if (tempMessages.size() == 1) {
                com.ctrip.implus.lib.database.model.Message dbMessage = tempMessages.get(0);
                if (dbMessage == null) {
                    return;
                }
                dbMessage.setMsg_time(sendTime);
                getWriteableDB().getMessageDao().update(dbMessage);
            } else {
                for (com.ctrip.implus.lib.database.model.Message dbMessage : tempMessages) {
                    if (dbMessage == null) {
                        continue;
                    }
                    dbMessage.setMsg_time(sendTime);
                }
                getWriteableDB().getMessageDao().updateInTx(tempMessages);
            }
        } catch (Exception e) {
            L.exception(e);
        }
    }

    /**
     * Counts only rows whose status is exactly UNREAD. Other non-READ statuses are not included.
     */
    public long getUnReadMessageCount(String targetId) {
        if (StringUtils.isEmpty(targetId)) {
            return 0L;
        }
        long count = 0;
        try {
            count = getReadableDB()
                    .getMessageDao()
                    .queryBuilder()
                    .where(MessageDao.Properties.Conversation_id.eq(StringUtils.toLowerCase(targetId)))
                    .where(MessageDao.Properties.Read_status.eq(MessageReadStatus.UNREAD.getValue())).count();
        } catch (Exception e) {
            L.exception(e);
        }
        return count;
    }

    public long getUnReadMsgCountWithConType(ConversationType type) {
        long count = 0;
        if (type == null) {
            return count;
        }
        // GROUP is decided by the conversation table, not by the message's stored
        // conversation_type.
        if (type == ConversationType.GROUP) {
            count = getUnReadMsgCountWithGroupCon();
        } else {
            try {
                count = getReadableDB()
                        .getMessageDao()
                        .queryBuilder()
                        .where(MessageDao.Properties.Conversation_type.eq(type.getValue()))
                        .where(MessageDao.Properties.Read_status.eq(MessageReadStatus.UNREAD.getValue()))
                        .count();
            } catch (Exception e) {
                L.exception(e);
            }
        }
        return count;
    }

    /**
     * Counts unread messages only in conversations that still have a row in the conversation
     * table, matched on conversation_id = target_id. Column names come from the DAO properties so
     * renamed columns follow along, but the table names are written out literally.
     */
    public long getUnReadMsgCount() {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT COUNT(*) FROM ");
        sb.append("message ");
        sb.append("AS msg ");
        sb.append("WHERE ");
        sb.append(MessageDao.Properties.Read_status.columnName
                + "=" + MessageReadStatus.UNREAD.getValue() + " ");
        sb.append("AND EXISTS (SELECT 1 FROM ");
        sb.append("conversation ");
        sb.append("AS con ");
        sb.append("WHERE ");
        sb.append("msg." + MessageDao.Properties.Conversation_id.columnName);
        sb.append("=");
        sb.append("con." + ConversationDao.Properties.Target_id.columnName);
        sb.append(")");
        String sqlstr = sb.toString();
        long result = 0;
        L.d("getUnReadMsgCountWithGroupCon sql = " + sqlstr);
        // rawQuery runs outside the try block, so its exceptions reach the caller. The finally
        // block always closes the cursor once it has been opened.
        Cursor cursor = getWriteableDB().getDatabase().rawQuery(sqlstr, null);
        try {
            if (cursor.moveToFirst()) {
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
     * Group unread count: the conversation row must exist and have the GROUP type. Other types in
     * getUnReadMsgCountWithConType filter on the message's own conversation_type column instead.
     */
    private long getUnReadMsgCountWithGroupCon() {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT COUNT(*) FROM ");
        sb.append("message ");
        sb.append("AS msg ");
        sb.append("WHERE ");
        sb.append(MessageDao.Properties.Read_status.columnName);
        sb.append("=0 ");
        sb.append("AND EXISTS (SELECT 1 FROM ");
        sb.append("conversation ");
        sb.append("AS con ");
        sb.append("WHERE ");
        sb.append("msg." + MessageDao.Properties.Conversation_id.columnName);
        sb.append("=");
        sb.append("con." + ConversationDao.Properties.Target_id.columnName + " ");
        sb.append("AND ");
        sb.append("con." + ConversationDao.Properties.Type.columnName + "=" + ConversationType.GROUP.getValue());
        sb.append(")");
        String sqlstr = sb.toString();
        long result = 0;
        L.d("getUnReadMsgCountWithGroupCon sql = " + sqlstr);
        Cursor cursor = getWriteableDB().getDatabase().rawQuery(sqlstr, null);
        try {
            if (cursor.moveToFirst()) {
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
     * An empty targetId returns the newest message across all conversations. Returns null when the
     * table has no matching rows.
     */
    public Message getLatestMessage(String targetId) {
        Message message = null;
        try {
            QueryBuilder<com.ctrip.implus.lib.database.model.Message> queryBuilder =
                    getWriteableDB().getMessageDao().queryBuilder();
            if (StringUtils.isNotEmpty(targetId)) {
                queryBuilder.where(MessageDao.Properties.Conversation_id.eq(StringUtils.toLowerCase(targetId)));
            }
            queryBuilder.orderDesc(MessageDao.Properties.Msg_time);
            queryBuilder.limit(1);

            com.ctrip.implus.lib.database.model.Message dbMessage = queryBuilder.build().unique();
            message = message2Messsage(dbMessage);
        } catch (Exception e) {
            L.e(e.getMessage());
            L.exception(e);
        }

        return message;
    }

    public Message getLatestMessage(String targetId, long lastMsgTime) {
        Message message = null;
        try {
            QueryBuilder<com.ctrip.implus.lib.database.model.Message> queryBuilder =
                    getWriteableDB().getMessageDao().queryBuilder();
            if (StringUtils.isNotEmpty(targetId)) {
                queryBuilder.where(MessageDao.Properties.Conversation_id.eq(StringUtils.toLowerCase(targetId)));
            }
            // Only 0 disables the time bound. A negative lastMsgTime is still applied, unlike
            // queryMessages, which treats <= 0 as no bound.
            if (lastMsgTime != 0) {
                queryBuilder.where(MessageDao.Properties.Msg_time.le(lastMsgTime));
            }
            queryBuilder.orderDesc(MessageDao.Properties.Msg_time);
            queryBuilder.limit(1);

            com.ctrip.implus.lib.database.model.Message dbMessage = queryBuilder.build().unique();
            message = message2Messsage(dbMessage);
        } catch (Exception e) {
            L.e(e.getMessage());
            L.exception(e);
        }

        return message;
    }

    /**
     * An empty list reports FAILED. Empty or "-1" ids are skipped, and ids that match nothing
     * still count toward SUCCESS.
     */
    public void deleteMessages(List<String> messageIds, ResultCallBack<Boolean> callBack) {
        if (messageIds == null || messageIds.size() == 0) {
            if (callBack != null) {
                callBack.onResult(ResultCallBack.StatusCode.FAILED, false, null);
            }
            return;
        }

        try {
            for (String messageId : messageIds) {
                if (StringUtils.isEmpty(messageId) || StringUtils.isEquals("-1", messageId)) {
                    continue;
                }
                // Every row with this server id is deleted, since duplicate rows may exist. Rows
                // deleted for earlier ids in the list stay deleted, because each delete is its own
                // call with no transaction around the loop.
                List<com.ctrip.implus.lib.database.model.Message> messages =
                        getReadableDB().getMessageDao().queryBuilder()
                                .where(MessageDao.Properties.Msg_id.eq(messageId))
                                .list();
                if (CollectionUtils.isNotEmpty(messages)) {
                    getWriteableDB().getMessageDao().deleteInTx(messages);
                }
            }
            if (callBack != null) {
                callBack.onResult(ResultCallBack.StatusCode.SUCCESS, true, null);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
            L.exception(e);
            if (callBack != null) {
                callBack.onResult(ResultCallBack.StatusCode.FAILED, false, null);
            }
        }
    }

    /**
     * Matches on both conversation and local id. SUCCESS is also reported when no row matched.
     */
    public void deleteMessageByLocalId(String targetId, String localId, ResultCallBack<Boolean> callBack) {
        if (StringUtils.isEmpty(targetId) || StringUtils.isEmpty(localId)) {
            if (callBack != null) {
                callBack.onResult(ResultCallBack.StatusCode.FAILED, false, null);
            }
            return;
        }

        try {
            com.ctrip.implus.lib.database.model.Message message =
                    getReadableDB().getMessageDao().queryBuilder()
                            .where(MessageDao.Properties.Conversation_id.eq(StringUtils.toLowerCase(targetId)))
                            .where(MessageDao.Properties.Local_id.eq(localId))
                            .unique();
            if (message != null) {
                getWriteableDB().getMessageDao().delete(message);
            }

            if (callBack != null) {
                callBack.onResult(ResultCallBack.StatusCode.SUCCESS, true, null);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
            L.exception(e);
            if (callBack != null) {
                callBack.onResult(ResultCallBack.StatusCode.FAILED, false, null);
            }
        }
    }


    /**
     * Converts the model message to a database row. Returns null when content is null, even though
     * the other fields were filled, so callers such as insertMessage then skip the write. Missing
     * enums take defaults: GROUP type, SEND direction, SENT, READ, PLAY, receipt UNREAD.
     */
    public static com.ctrip.implus.lib.database.model.Message message2Messsage(Message message) {
        com.ctrip.implus.lib.database.model.Message message1 = null;
        if (message != null) {
            MessageContent messageContent = message.getContent();
            message1 = new com.ctrip.implus.lib.database.model.Message();
            message1.setLocal_id(message.getLocalId());
            message1.setMsg_id(message.getMessageId());
            if (StringUtils.isNotEmpty(message.getPartnerId())) {
                // An empty partner id leaves conversation_id unset. insertMessage never gets here
                // with one, because it rejects that case first.
                message1.setConversation_id(StringUtils.toLowerCase(message.getPartnerId()));
            }
            message1.setConversation_type(message.getConversationType() == null ? ConversationType.GROUP.getValue() : message.getConversationType().getValue());
            message1.setMsg_from(StringUtils.toLowerCase(message.getMessageFromId()));
            message1.setMsg_to(StringUtils.toLowerCase(message.getMessageToId()));
            // Only one time column exists: SEND messages store their send time, every other
            // direction stores the received time.
            if (message.getMessageDirection() == MessageDirection.SEND) {
                message1.setMsg_time(message.getSendTime());
            } else {
                message1.setMsg_time(message.getReceivedTime());
            }
            message1.setDirection(message.getMessageDirection() == null ? MessageDirection.SEND.getValue() : message.getMessageDirection().getValue());
            message1.setSend_status(message.getSendStatus() == null ? MessageSendStatus.SENT.getValue() : message.getSendStatus().getValue());
            message1.setRead_status(message.getReadStatus() == null ? MessageReadStatus.READ.getValue() : message.getReadStatus().getValue());
            message1.setPlay_status(message.getPlayStatus() == null ? MessagePlayStatus.PLAY.getValue() : message.getPlayStatus().getValue());
            message1.setReceipt_status(message.getReceiptStatus() == null ? MessageReceiptStatus.UNREAD.getValue() : message.getReceiptStatus().getValue());
            message1.setReceipt_time(message.getReceiptTime());
            message1.setIs_delete(0);
            message1.setThread_id(message.getThreadId());
            message1.setBiz_type(message.getBizType());
            if (messageContent == null) {
                return null;
            }
            message1.setContent(messageContent.serialMessageContent());
            // A content class not listed below leaves msg_type at the entity's default. Reading
            // such a row back then matches no branch in the reverse conversion and yields a
            // message with no content.
            if (messageContent instanceof TextMessage) {
                message1.setMsg_type(MessageType.TEXT.getValue());
            } else if (messageContent instanceof ImageMessage) {
                message1.setMsg_type(MessageType.IMAGE.getValue());
            } else if (messageContent instanceof LocationMessage) {
                message1.setMsg_type(MessageType.LOCATION.getValue());
            } else if (messageContent instanceof AudioMessage) {
                message1.setMsg_type(MessageType.AUDIO.getValue());
            } else if (messageContent instanceof FileMessage) {
                message1.setMsg_type(MessageType.FILE.getValue());
            } else if (messageContent instanceof CustomMessage) {
                message1.setMsg_type(MessageType.CUSTOM.getValue());
            } else if (messageContent instanceof SystemMessage) {
                message1.setMsg_type(MessageType.SYSTEM.getValue());
            } else if (messageContent instanceof CustomSystemMessage) {
                message1.setMsg_type(MessageType.CUSTOM_SYSTEM.getValue());
            } else if (messageContent instanceof CardMessage) {
                message1.setMsg_type(MessageType.CARD.getValue());
            }
        }
        return message1;
    }

    /**
     * Converts a database row back to a model message. msg_time goes to sendTime for SEND rows and
     * to receivedTime otherwise, mirroring the write side. Returns null only for a null row.
     */
    public static Message message2Messsage(com.ctrip.implus.lib.database.model.Message message) {
        Message message1 = null;
        if (message != null) {
            message1 = new Message();
            message1.setPartnerId(message.getConversation_id());
            message1.setConversationType(ConversationType.fromValue(message.getConversation_type()));
            message1.setMessageId(message.getMsg_id());
            message1.setLocalId(message.getLocal_id());
            message1.setId(message.getId());
            message1.setMessageDirection(MessageDirection.fromValue(message.getDirection()));
            if (message.getDirection() == MessageDirection.SEND.getValue()) {
                message1.setSendTime(message.getMsg_time());
            } else {
                message1.setReceivedTime(message.getMsg_time());
            }
            message1.setMessageFromId(message.getMsg_from());
            message1.setMessageToId(message.getMsg_to());
            message1.setSendStatus(MessageSendStatus.fromValue(message.getSend_status()));
            message1.setReadStatus(MessageReadStatus.fromValue(message.getRead_status()));
            message1.setPlayStatus(MessagePlayStatus.statusOfValue(message.getPlay_status()));
            message1.setReceiptStatus(MessageReceiptStatus.fromValue(message.getReceipt_status()));
            message1.setReceiptTime(message.getReceipt_time());
            message1.setThreadId(message.getThread_id());
            message1.setBizType(message.getBiz_type());
            if (message.getMsg_type() == MessageType.TEXT.getValue()) {
                MessageContent messageContent = TextMessage.obtainMessageContent(message.getContent());
                message1.setContent(messageContent);
            } else if (message.getMsg_type() == MessageType.IMAGE.getValue()) {
                MessageContent messageContent = ImageMessage.obtainMessageContent(message.getContent());
                message1.setContent(messageContent);
            } else if (message.getMsg_type() == MessageType.LOCATION.getValue()) {
                MessageContent messageContent = LocationMessage.obtainMessageContent(message.getContent());
                message1.setContent(messageContent);
            } else if (message.getMsg_type() == MessageType.AUDIO.getValue()) {
                MessageContent messageContent = AudioMessage.obtainMessageContent(message.getContent());
                message1.setContent(messageContent);
            } else if (message.getMsg_type() == MessageType.FILE.getValue()) {
                MessageContent messageContent = FileMessage.obtainMessageContent(message.getContent());
                message1.setContent(messageContent);
            } else if (message.getMsg_type() == MessageType.CUSTOM.getValue()) {
                MessageContent messageContent = CustomMessage.obtainMessageContent(message.getContent());
                message1.setContent(messageContent);
            } else if (message.getMsg_type() == MessageType.SYSTEM.getValue()) {
                MessageContent messageContent = SystemMessage.obtain(message.getContent(), SystemMessageType.SYSTEM_DEFAULT);
                message1.setContent(messageContent);
            } else if (message.getMsg_type() == MessageType.CUSTOM_SYSTEM.getValue()) {
                MessageContent messageContent = CustomSystemMessage.obtainMessageContent(message.getContent());
                message1.setContent(messageContent);
            } else if (message.getMsg_type() == MessageType.CARD.getValue()) {
                MessageContent messageContent = CardMessage.obtainMessageContent(message.getContent());
                message1.setContent(messageContent);
            }
        }
        return message1;
    }


}
