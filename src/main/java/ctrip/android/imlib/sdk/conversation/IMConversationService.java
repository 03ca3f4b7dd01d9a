/*
 * Declares the conversation operations of the SDK: local conversation and message lookups, unread
 * counts, server fetches, message search, deletion, read receipts, muting and listener
 * registration. Methods that return a value hand it back directly, while every method taking an
 * IMResultCallBack returns void and delivers its outcome through that callback. Several operations
 * come in both forms, such as searchAllMessages beside searchAllMessagesAsync, or the local delete
 * returning a boolean beside the remote delete taking a callback.
 */
package ctrip.android.imlib.sdk.conversation;

import ctrip.android.imlib.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.sdk.constant.ConversationType;
import ctrip.android.imlib.sdk.constant.MessagePlayStatus;
import ctrip.android.imlib.sdk.listener.IMConversationManagerListener;
import ctrip.android.imlib.sdk.model.IMConversation;
import ctrip.android.imlib.sdk.model.IMMessage;
import ctrip.android.imlib.sdk.model.IMThreadInfo;
import ctrip.android.imlib.sdk.search.IMMsgIndexRecord;

import java.util.List;

public interface IMConversationService {
    /**
     * Lookups and deletes take the chat id together with an isGroup flag, so callers need both to
     * address one conversation.
     */
    public IMConversation converstaionInfo(String cid, boolean isGroup);

    public void insertConversation(IMConversation conversation);

    public List<IMConversation> allConversations(boolean isFind);

    public int allConversationCount();

    public int allUnreadMessageCount(boolean isFind);

    public int allUnreadMessageCountWithoutBlock(String ignoreCId, int unReadType);

    public boolean deleteLocalConversation(String cid, boolean isGroup);

    public int unReadMessageCountInConversation(String cid);

    public boolean hasUnReadAtMeMessageInConversation(String cid);

    /**
     * The callback is a raw IMResultCallBack, as in deleteRemoteConversation and
     * saveMessageToLocal, so the signature gives no result type.
     */
    public void markLocalMessagesReadInConversation(String cid, IMResultCallBack callback, boolean isGroup);

    /**
     * Both paging reads take an anchor message and a count and return the list at once. The
     * signature does not fix which side of the anchor is read.
     */
    public List<IMMessage> messagesInConversation(String cid, IMMessage message, int count);

    public List<IMMessage> messagesFirstInConversation(String cid, IMMessage message, int count);

    public void searchMessagesByUid(String msgUId, IMConversation conversation, IMMessage msg, int count, IMResultCallBack<List<IMMessage>> callback);

    public void latestMessageThreadInfoInConversation(String cid, IMResultCallBack<IMThreadInfo> callBack);

    public void fetchConversationInfo(String chatId, boolean isGroup, IMResultCallBack<IMConversation> callBack);

    public void fetchThreadInfo(String cid, IMResultCallBack<IMThreadInfo> callBack);

    public boolean deleteMessage(IMMessage message);

    /**
     * This (int timestamp) form and the (sessionId, minToken) form below share a name and callback
     * type, so the argument types pick which one runs.
     */
    public void fetchConversationList(int timestamp, boolean windowRefresh, IMResultCallBack<List<IMConversation>> callback);

    public void fetchConversationFirstList(int seq, boolean isCase, boolean pageUpRefresh, IMResultCallBack<List<IMConversation>> callback);

    public void fetchConversationList(String sessionId, int minToken, boolean windowRefresh, IMResultCallBack<List<IMConversation>> callback);

    public List<IMMsgIndexRecord> searchAllMessages(final String keyword, int limit);

    public void searchAllMessagesAsync(final String keyword, int limit, final IMResultCallBack<List<IMMsgIndexRecord>> callback);

    public List<IMMsgIndexRecord> searchMessages(final String keyword, final String sessionId, final ConversationType type, int limit);

    public void searchMessagesAsync(final String keyword, final String sessionId, final ConversationType type, int limit, final IMResultCallBack<List<IMMsgIndexRecord>> callback);

    public void fetchConversationListSearch(int timestamp, boolean windowRefresh, IMResultCallBack<List<IMConversation>> callback);

    public void deleteRemoteConversation(String chatId, boolean isGroup, IMResultCallBack callBack);

    /**
     * read
     */
    public void sendReadReceiptRequest(String toUid, IMResultCallBack callback);

    /**
     * mute
     */
    public void muteConversation(final String toUid, String field, boolean isMute, IMResultCallBack callback);

    public void saveMessageToLocal(IMMessage msg, IMResultCallBack callback, boolean isCheckImmuTable);

    /**
     * Registration and removal take the same listener and identify pair, so a caller has to keep
     * both to unregister.
     */
    public void addConversationListener(IMConversationManagerListener listener, String identify);

    public void removeConversationListener(IMConversationManagerListener listener, String identify);

    /**
     * The history fetch anchors on beginMsg, while the two latest-message methods take only a
     * count. All three hand their list to the callback.
     */
    public void fetchHistoryMessagesInConversation(String cId, IMMessage beginMsg, int count, IMResultCallBack<List<IMMessage>> callback);

    public void fetchLatestMessagesInConversation(String cId, int count, IMResultCallBack<List<IMMessage>> callback);

    public void latestMessagesInConversation(String cId, int count, IMResultCallBack<List<IMMessage>> callback);

    public void hasMessagesInConversation(String cId, IMResultCallBack<Boolean> callback);

    public int getSyncStatus();

    public boolean updateMessageLocalExtStatusInConversation(String cId, IMMessage message, MessagePlayStatus playStatus);
}
