/*
 * Coordinates conversation-level work for the chat library: reading and paging messages from the
 * local stores, syncing missing ranges from the server, marking messages read, deleting and muting
 * conversations, looking up thread info, and searching messages. Most reads go to
 * CTChatMessageDbStore or CTChatConversationDbStore. Where the local copy is missing or flagged as
 * needing sync, an IMConversationSyncManager call or an HTTP post fills it first, and then the
 * store is queried again. Changes are announced by posting IMConversationEvent on the default
 * EventBus. The singleton subscribes to its own events in onEvent and fans them out to listeners
 * kept in a static map keyed by conversation id, "default_key" or "chat_list_key". doOnStart must
 * run before events arrive, because it registers the subscriber and creates a fresh map; reset
 * undoes both.
 */
package ctrip.android.imlib.sdk.manager;

import android.text.TextUtils;

import ctrip.android.imlib.sdk.IMSDK;
import ctrip.android.imlib.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.sdk.communication.http.IMHttpClientManager;
import ctrip.android.imlib.sdk.config.IMUrlConfig;
import ctrip.android.imlib.sdk.constant.ConversationType;
import ctrip.android.imlib.sdk.constant.MessageDirection;
import ctrip.android.imlib.sdk.constant.MessagePlayStatus;
import ctrip.android.imlib.sdk.constant.MessageReceivedStatus;
import ctrip.android.imlib.sdk.constant.MessageSendStatus;
import ctrip.android.imlib.sdk.constant.MessageStatus;
import ctrip.android.imlib.sdk.constant.MessageType;
import ctrip.android.imlib.sdk.conversation.IMConversationService;
import ctrip.android.imlib.sdk.conversation.IMConversationSyncManager;
import ctrip.android.imlib.sdk.db.entity.Message;
import ctrip.android.imlib.sdk.db.store.CTChatConversationDbStore;
import ctrip.android.imlib.sdk.db.store.CTChatMessageDbStore;
import ctrip.android.imlib.sdk.db.store.CTChatThreadDbStore;
import ctrip.android.imlib.sdk.db.util.IMLogger;
import ctrip.android.imlib.sdk.event.IMConversationEvent;
import ctrip.android.imlib.sdk.listener.IMConversationManagerListener;
import ctrip.android.imlib.sdk.model.IMConversation;
import ctrip.android.imlib.sdk.model.IMMessage;
import ctrip.android.imlib.sdk.model.IMThreadInfo;
import ctrip.android.imlib.sdk.msg.MessageBuilderException;
import ctrip.android.imlib.sdk.search.IMMsgIndexRecord;
import ctrip.android.imlib.sdk.ubt.CTChatLogWriteUtil;
import ctrip.android.imlib.sdk.utils.ChatDateUtil;
import ctrip.android.imlib.sdk.utils.IMLibUtil;
import ctrip.android.imlib.sdk.utils.LogUtils;
import ctrip.android.imlib.sdk.utils.ThreadUtil;
import ctrip.android.imlib.sdk.utils.XmppUtil;
import ctrip.foundation.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IMConversationService; callers reach the single instance through instance(), and
 * every event dispatch path shares the listener map below.
 */
public class IMConversationManager extends IMManager implements IMConversationService {

    /**
     * Created eagerly when the class loads, so instance() never returns null and needs no locking.
     */
    private static IMConversationManager inst = new IMConversationManager();
    private IMLogger logger = IMLogger.getLogger(IMConversationManager.class);

    /**
     * Maps a listener key to one listener, so registering again under the same key replaces the
     * earlier listener. The map is static, but doOnStart rebuilds it, and it is read and changed
     * only inside this instance's synchronized methods.
     */
    private static Map<String, IMConversationManagerListener> imConversationManagerListenerMap;

    public static IMConversationManager instance() {
        return inst;
    }

    @Override
    public synchronized void doOnStart() {
        // The check keeps repeated starts from registering the subscriber twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A fresh map is made on every start, so listeners added before doOnStart are dropped and
        // must be registered again afterwards.
        imConversationManagerListenerMap = new HashMap<>();
    }

    @Override
    public synchronized void reset() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (imConversationManagerListenerMap != null) {
            imConversationManagerListenerMap.clear();
        }
    }

    /**
     * Receives every IMConversationEvent posted on the default EventBus. With no thread mode given
     * it runs on the posting thread, and the lock serialises it with listener add and remove. All
     * matching listeners receive the same copied list.
     */
    @Subscribe
    public synchronized void onEvent(IMConversationEvent event) {
        List<IMConversation> convList = event.getConversationList();
        CopyOnWriteArrayList<IMConversation> list = null;
        // The list is copied into a CopyOnWriteArrayList so listeners can iterate it even if the
        // source list changes. It stays null when the event carried no list.
        if (convList != null) {
            list = new CopyOnWriteArrayList<IMConversation>(convList);
        }
        String conversationId = event.getConversationId();
        switch (event.getEvent()) {
            // Change events go to up to three listeners in turn: the one keyed by the conversation
            // id, then "default_key", then "chat_list_key". The id is set only for
            // single-conversation changes, so for a batch of two or more the per-conversation
            // listener is skipped.
            case EVENT_CONVERSATION_CHANGE:
                if (imConversationManagerListenerMap.containsKey(conversationId)) {
                    imConversationManagerListenerMap.get(conversationId).onConversationChanged(list);
                }
                if (imConversationManagerListenerMap.containsKey("default_key")) {
                    imConversationManagerListenerMap.get("default_key").onConversationChanged(list);
                }
                if (imConversationManagerListenerMap.containsKey("chat_list_key")) {
                    logger.d("onConversationChanged listner CHAT_LIST_LISTENER_KEY");
                    imConversationManagerListenerMap.get("chat_list_key").onConversationChanged(list);
                }
                break;

            // Remove events use the same three-step fan-out and also pass on the error code from
            // the delete that caused them.
            case EVENT_CONVERSATION_REMOVE:
                if (imConversationManagerListenerMap.containsKey(conversationId)) {
                    imConversationManagerListenerMap.get(conversationId).onConversationRemove(conversationId, event.getErrorCode());
                }
                if (imConversationManagerListenerMap.containsKey("default_key")) {
                    imConversationManagerListenerMap.get("default_key").onConversationRemove(conversationId, event.getErrorCode());
                }
                if (imConversationManagerListenerMap.containsKey("chat_list_key")) {
                    logger.d("onConversationRemove listner CHAT_LIST_LISTENER_KEY");
                    imConversationManagerListenerMap.get("chat_list_key").onConversationRemove(conversationId, event.getErrorCode());
                }
                break;

            // Sync events carry no conversation id, so only the two shared listeners are told. The
            // flag passed on is true only for ErrorCode.SUCCESS, so FAILED and every other code
            // read as false.
            case EVENT_CONVERSATION_SYNC:
                boolean syncResult = false;
                if (event.getErrorCode() == IMResultCallBack.ErrorCode.SUCCESS) {
                    syncResult = true;
                }
                if (imConversationManagerListenerMap.containsKey("default_key")) {
                    imConversationManagerListenerMap.get("default_key").onConversationSyncStatusChange(event.getSyncStatus(), syncResult);
                }
                if (imConversationManagerListenerMap.containsKey("chat_list_key")) {
                    logger.d("onConversationSyncStatusChange listner CHAT_LIST_LISTENER_KEY");
                    imConversationManagerListenerMap.get("chat_list_key").onConversationSyncStatusChange(event.getSyncStatus(), syncResult);
                }
                break;
        }
    }


    /**
     * Posts a remove event for one conversation; a null or empty partnerId posts nothing. The
     * event comes back through onEvent on the posting thread.
     */
    public void triggerConversationRemoveEvent(String partnerId, IMResultCallBack.ErrorCode errorCode) {
        if (!TextUtils.isEmpty(partnerId)) {
            IMConversationEvent event = new IMConversationEvent(IMConversationEvent.Event.EVENT_CONVERSATION_REMOVE);
            event.setConversationId(partnerId);
            event.setErrorCode(errorCode);
            EventBus.getDefault().post(event);
            logger.d("post triggerConversationRemoveEvent!!!");
        }
    }


    /**
     * Posts one change event for a whole list; a null or empty list posts nothing. Example: a list
     * holding only conversation "p1" sets the event id to "p1", so the listener under "p1" is told
     * as well as the shared ones. A list holding only null is dropped, and a list of three is
     * posted with no id.
     */
    public void triggerConversationChangeEvent(List<IMConversation> conversationInfoList) {
        if (conversationInfoList == null || conversationInfoList.size() == 0) {
            return;
        }
        IMConversationEvent event = new IMConversationEvent(IMConversationEvent.Event.EVENT_CONVERSATION_CHANGE);
        event.setConversationList(conversationInfoList);
        if (conversationInfoList.size() == 1) {
            IMConversation conversationInfo = conversationInfoList.get(0);
            if (conversationInfo == null) {
                event = null;
            } else {
                event.setConversationId(conversationInfo.getPartnerId());
            }
        }
        if (event != null) {
            EventBus.getDefault().post(event);
            logger.d("post triggerConversationChangeEvent!!!");
        }
    }

    /**
     * Maps the boolean to SUCCESS or FAILED, and onEvent turns that back into a boolean for
     * listeners.
     */
    public void triggerConversationSyncEvent(int status, boolean result) {
        IMConversationEvent event = new IMConversationEvent(IMConversationEvent.Event.EVENT_CONVERSATION_SYNC);
        event.setSyncStatus(status);
        event.setErrorCode(result ? IMResultCallBack.ErrorCode.SUCCESS : IMResultCallBack.ErrorCode.FAILED);
        EventBus.getDefault().post(event);
        logger.d("post triggerConversationSyncEvent!!! && status = " + status);
    }

    /**
     * Reads the state straight from the sync manager; nothing is cached here.
     */
    public int getSyncStatus() {
        return IMConversationSyncManager.instance().getSyncStatus();
    }

    /**
     * Deletes one message locally and, when it has a server id, on the server too, then
     * republishes its conversation so lists can refresh. Returns false for null input or when the
     * SDK is not ready; otherwise it returns only the local delete result, because the server
     * request is not awaited.
     */
    public boolean deleteMessage(IMMessage chatMessage) {
        boolean deleteStatus = false;
        String dbConverType;
        String messageId;
        String localId;
        if (chatMessage == null) {
            LogUtils.w("deleteMessage chatmessage is null");
            return false;
        }
        if (!IMSDK.isInited()
                || !IMLoginManager.instance().isLogined()) {
            LogUtils.w("not init or not login");
            return false;
        }
        messageId = chatMessage.getMessageId();
        localId = chatMessage.getLocalId();
        // The server-side type defaults to "groupchat"; only ConversationType.CHAT switches it to
        // "chat", so any other type is sent as group chat.
        dbConverType = "groupchat";
        if (chatMessage.getConversationType() == ConversationType.GROUP_CHAT) {
            dbConverType = "groupchat";
        } else if (chatMessage.getConversationType() == ConversationType.CHAT) {
            dbConverType = "chat";
        }

        // An empty id or "-1" marks a message with no server id yet, so it is removed by local id
        // and no server request is made.
        if (TextUtils.isEmpty(messageId) || "-1".equalsIgnoreCase(messageId)) {
            deleteStatus = CTChatMessageDbStore.instance().deleteMessageWithLocalId(localId);
        } else {
            deleteStatus = CTChatMessageDbStore.instance().deleteMessageWithMessageId(chatMessage, messageId);
            deleteMessage(messageId, dbConverType);
        }
        // The conversation is reloaded after the delete so the change event carries its current
        // state; if the conversation is not stored, no event is posted.
        IMConversation conversationInfo = CTChatConversationDbStore.instance().conversationForId(chatMessage.getPartnerJId());
        if (conversationInfo != null) {
            ArrayList<IMConversation> conversationInfoList = new ArrayList<>();
            conversationInfoList.add(conversationInfo);
            triggerConversationChangeEvent(conversationInfoList);
        }
        return deleteStatus;
    }

    /**
     * Posts the delete with a 15 second timeout; nothing in the response is used.
     */
    private static void deleteMessage(String messageId, String dbConverType) {
        String url = IMUrlConfig.getDeleteMessageUrl();
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("msgId", messageId);
        requestParams.put("type", dbConverType);
        IMHttpClientManager.instance().asyncPostRequest(url, requestParams, new IMResultCallBack<JSONObject>() {
            @Override
            public void onResult(ErrorCode errorCode, JSONObject result, Exception exception) {
                if (errorCode == ErrorCode.SUCCESS) {

                }
            }
        }, 15000);
    }

    /**
     * Asks the message store whether the conversation holds an unread message that mentions the
     * current user.
     */
    public boolean hasUnReadAtMeMessageInConversation(String conversationId) {
        return CTChatMessageDbStore.instance().containUnreadAtMessageToMeForConversation(conversationId);
    }

    /**
     * Maps the playback state to the stored status value: PLAY becomes PLAYED, while UNPLAY,
     * PLAYING and a null state all map to NORMAL. imMessage must be non-null, because its message
     * id selects the row.
     */
    public boolean updateMessageLocalExtStatusInConversation(String conversationId, IMMessage imMessage, MessagePlayStatus localExtStatus) {
        MessageStatus status = MessageStatus.NORMAL;
        if (localExtStatus == MessagePlayStatus.UNPLAY) {
            status = MessageStatus.NORMAL;
        } else if (localExtStatus == MessagePlayStatus.PLAY) {
            status = MessageStatus.PLAYED;
        } else if (localExtStatus == MessagePlayStatus.PLAYING) {
            status = MessageStatus.NORMAL;
        }
        return CTChatMessageDbStore.instance().updateMesssageExtendStatusForConversationAndMsgId(conversationId, imMessage.getMessageId(), status.getValue());
    }

    /**
     * Reads a page from the local store only, without blocking on the network. With an anchor
     * message it returns up to limit messages older than the anchor's timestamp; without one it
     * returns the latest limit messages. Returns null when the SDK is not ready or the anchor's
     * timestamp is negative.
     */
    public List<IMMessage> messagesInConversation(String conversationId, IMMessage IMMessage, int limit) {
        List<IMMessage> localMessages = null;
        if (IMSDK.isInited() && IMLoginManager.instance().isLogined()) {
            if (IMMessage != null) {
                long timeStamp = IMLibUtil.messageTimeStamp(IMMessage);
                if (timeStamp >= 0) {
                    localMessages = CTChatMessageDbStore.instance().messagesBeforeTimestampForConversationAndLimit(conversationId, limit, timeStamp);
                }
            } else {
                localMessages = CTChatMessageDbStore.instance().latestMessagesForConversationAndLimit(conversationId, limit);
            }
        }
        return localMessages;
    }

    /**
     * Runs the same two store queries under the same conditions as messagesInConversation, so
     * equal arguments give equal results.
     */
    public List<IMMessage> messagesFirstInConversation(String conversationId, IMMessage IMMessage, int limit) {
        List<IMMessage> localMessages = null;
        if (IMSDK.isInited() && IMLoginManager.instance().isLogined()) {
            if (IMMessage != null) {
                long timeStamp = IMLibUtil.messageTimeStamp(IMMessage);
                if (timeStamp >= 0) {
                    localMessages = CTChatMessageDbStore.instance().messagesBeforeTimestampForConversationAndLimit(conversationId, limit, timeStamp);
                }
            } else {
                localMessages = CTChatMessageDbStore.instance().latestMessagesForConversationAndLimit(conversationId, limit);
            }
        }
        return localMessages;
    }

    /**
     * Resolves the thread of the conversation's newest local message. An empty id gives EXCEPTION,
     * and no message or a message without a thread id gives FAILED. Otherwise fetchThreadInfo
     * chooses between the cache and the network.
     */
    public void latestMessageThreadInfoInConversation(String conversationId, final IMResultCallBack<IMThreadInfo> callBack) {
        if (TextUtils.isEmpty(conversationId)) {
            if (callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, null);
            }
            return;
        }
        IMMessage message = CTChatMessageDbStore.instance().latestMessageForConversation(conversationId);
        if (message != null && !TextUtils.isEmpty(message.getThreadId())) {
            fetchThreadInfo(message.getThreadId(), callBack);
        } else {
            if (callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
            }
        }
    }

    /**
     * Checks the cache first: a thread already in the local thread store is returned at once with
     * SUCCESS. Otherwise it is requested from the server and stored when the request succeeds.
     */
    public void fetchThreadInfo(String threadId, final IMResultCallBack<IMThreadInfo> callBack) {
        if (TextUtils.isEmpty(threadId)) {
            if (callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, null);
            }
            return;
        }
        IMThreadInfo info = CTChatThreadDbStore.instance().threadForId(threadId);
        if (info != null) {
            if (callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, info, null);
            }
        } else {
            requestMessageThreadInfo(threadId, callBack);
        }
    }

    /**
     * Posts the thread id with a 15 second timeout and builds an IMThreadInfo from the "thread"
     * object in the reply; any missing field defaults to an empty string.
     */
    private static void requestMessageThreadInfo(final String threadId, final IMResultCallBack<IMThreadInfo> callBack) {
        String url = IMUrlConfig.getThreadInfoUrl();
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("threadId", threadId);
        IMHttpClientManager.instance().asyncPostRequest(url, requestParams, new IMResultCallBack<JSONObject>() {
            @Override
            public void onResult(ErrorCode errorCode, JSONObject result, Exception exception) {
                if (errorCode == ErrorCode.SUCCESS && result != null) {
                    // A successful reply without a "thread" key is reported as FAILED with no
                    // exception.
                    if (result.has("thread")) {
                        JSONObject jsonObject = result.optJSONObject("thread");
                        IMThreadInfo threadInfo = new IMThreadInfo();
                        threadInfo.setThreadId(threadId);
                        threadInfo.setSubject(jsonObject.optString("subject", ""));
                        threadInfo.setNativeLink(jsonObject.optString("nativeLink", ""));
                        threadInfo.setH5Link(jsonObject.optString("h5Link", ""));
                        threadInfo.setHybridLink(jsonObject.optString("hybirdLink", ""));
                        threadInfo.setExtend(jsonObject.optString("extPropertys", ""));
                        // The caller is answered before the thread is saved. A fetchThreadInfo
                        // call for the same id made inside this callback can therefore still miss
                        // the cache and go to the network.
                        if (callBack != null) {
                            callBack.onResult(ErrorCode.SUCCESS, threadInfo, null);
                        }
                        CTChatThreadDbStore.instance().insertThread(threadInfo);
                    } else {
                        if (callBack != null) {
                            callBack.onResult(ErrorCode.FAILED, null, null);
                        }
                    }
                } else {
                    if (callBack != null) {
                        // Transport or server failures are wrapped in a MessageBuilderException
                        // carrying the original message, or an empty message when there was none.
                        callBack.onResult(ErrorCode.FAILED, null, new MessageBuilderException((exception == null ? "" : exception.getMessage())));
                    }
                }
            }
        }, 15000);
    }

    /**
     * Delegates the unread count for one conversation to the message store.
     */
    public int unReadMessageCountInConversation(String conversationId) {
        return CTChatMessageDbStore.instance().unReadCountMessageForConversation(conversationId);
    }

    /**
     * Marks every stored message in the conversation as read. The callback reports only the early
     * exits: EXCEPTION when the SDK is not ready or the id is empty, and FAILED when the
     * conversation is not stored or has no partner id. When shouldChange is set and the update
     * succeeds, the conversation is published as a change event.
     */
    public void markLocalMessagesReadInConversation(String conversationId, IMResultCallBack callBack, boolean shouldChange) {
        if (!IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
            if (callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, new MessageBuilderException("user info is null,please login"));
            }
            return;
        }
        if (TextUtils.isEmpty(conversationId)) {
            if (callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, new MessageBuilderException("partnerId is null"));
            }
            return;
        }
        IMConversation conversationInfo = CTChatConversationDbStore.instance().conversationForId(conversationId);
        if (conversationInfo == null || TextUtils.isEmpty(conversationInfo.getPartnerId())) {
            if (callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
            }
            return;
        }
        boolean ret = CTChatMessageDbStore.instance().updateAllMessageReadedForConversation(conversationId);
        if (ret && shouldChange) {
            // The conversation is read again after the update so the event carries its state after
            // the change, not the copy read before it.
            conversationInfo = CTChatConversationDbStore.instance().conversationInfo(conversationId, true);
            ArrayList<IMConversation> conversationInfoList = new ArrayList<>();
            conversationInfoList.add(conversationInfo);
            triggerConversationChangeEvent(conversationInfoList);
        }
    }

    /**
     * Tells the server the conversation has been read up to its newest local message, sending the
     * partner id, that message's id and the conversation type. FAILED is reported when the
     * conversation is not stored; when no message id is found, no request is sent.
     */
    public void sendReadReceiptRequest(String conversationId, final IMResultCallBack callBack) {
        IMConversation conversationInfo = CTChatConversationDbStore.instance().conversationForId(conversationId);
        if (conversationInfo == null || TextUtils.isEmpty(conversationInfo.getPartnerId())) {
            if (callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
            }
            return;
        }
        String msgId = null;
        IMMessage latestIMMessage = CTChatMessageDbStore.instance().latestMessageForConversation(conversationId);
        if (latestIMMessage != null) {
            msgId = latestIMMessage.getMessageId();
        }
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        String url = IMUrlConfig.getAdviceOfReadUrl();
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("partnerJid", conversationId);
        requestParams.put("msgId", msgId);
        requestParams.put("type", conversationInfo.getType());
        IMHttpClientManager.instance().asyncPostRequest(url, requestParams, new IMResultCallBack<JSONObject>() {
            @Override
            public void onResult(ErrorCode errorCode, JSONObject result, Exception exception) {
                // Only the reply's error code is checked; its body is not passed on.
                if (errorCode == ErrorCode.SUCCESS) {
                    if (callBack != null) {
                        callBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, null, null);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
                    }
                }
            }
        }, 15000);
    }

    /**
     * Stores a message on the message worker thread, so the callback also runs there. Success is
     * judged by reading the message back by its local id after the insert, not by the insert call
     * itself.
     */
    public void saveMessageToLocal(final IMMessage chatMessage, final IMResultCallBack resultCallBack, final boolean hasUnread) {
        final long beginTime = System.currentTimeMillis();
        ThreadUtil.sendMsgWork(new Runnable() {
            @Override
            public void run() {
                CTChatMessageDbStore.instance().insertMessage(chatMessage, false);
                IMMessage originMessage = CTChatMessageDbStore.instance().messageForLocalId(chatMessage.getLocalId());
                if (originMessage != null) {
                    IMConversation ctConversationInfo = CTChatConversationDbStore.instance().conversationForId(chatMessage.getPartnerJId());
                    // The conversation's last-message time is set to this message's sent time only
                    // when the conversation already exists; no conversation is created here.
                    if (ctConversationInfo != null) {
                        CTChatConversationDbStore.instance().updateLastMsgAtForConversationId(chatMessage.getPartnerJId(), chatMessage.getSentTime() + "");
                    }
                    // With hasUnread set, the conversation is reloaded and published so listeners
                    // see its state after the insert.
                    if (hasUnread) {
                        IMConversation conversationInfo = CTChatConversationDbStore.instance().conversationInfo(chatMessage.getPartnerJId(), true);
                        ArrayList<IMConversation> conversationInfoList = new ArrayList<>();
                        conversationInfoList.add(conversationInfo);
                        IMConversationManager.instance().triggerConversationChangeEvent(conversationInfoList);
                    }
                    logger.d("saveMessageToLocal success");
                    if (resultCallBack != null) {
                        resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, chatMessage, null);
                    }
                } else {
                    // On failure the message is marked as a send error before the callback, so the
                    // caller receives it already flagged. The performance entry uses the start
                    // time taken before the work was queued.
                    CTChatLogWriteUtil.logSDKApiPerformance("saveMessageToLocal", beginTime, 0);
                    chatMessage.setSendStatus(MessageSendStatus.ERROR);
                    if (resultCallBack != null) {
                        resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, chatMessage, null);
                    }
                    logger.d("saveMessageToLocal failed");
                }
            }
        });
    }

    /**
     * Loads the newest page of a conversation and goes to the server only when nothing is stored
     * locally. Example: with no local message, syncLatestMessagesForOneConversation runs with
     * start and end 0, and on SUCCESS up to limit messages are read back from the store; otherwise
     * the store is read directly. Both paths give the caller store rows, never the sync's own
     * result list.
     */
    public void latestMessagesInConversation(final String conversationId, final int limit, final IMResultCallBack<List<IMMessage>> resultCallBack) {
        if (!IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
            if (resultCallBack != null) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, new MessageBuilderException("user info is null,please login"));
            }
            return;
        }
        if (TextUtils.isEmpty(conversationId)) {
            if (resultCallBack != null) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, new MessageBuilderException("partnerId is null"));
            }
            return;
        }
        IMMessage latestIMMessage = CTChatMessageDbStore.instance().latestMessageForConversation(conversationId);
        // The newest stored message serves only as a presence check; its content is not used.
        if (latestIMMessage == null) {
            IMConversationSyncManager.syncLatestMessagesForOneConversation(conversationId, 0, 0, new IMResultCallBack<List<IMMessage>>() {
                @Override
                public void onResult(IMResultCallBack.ErrorCode errorCode, List<IMMessage> result, Exception ex) {
                    if (errorCode == IMResultCallBack.ErrorCode.SUCCESS) {
                        List<IMMessage> originMessages = CTChatMessageDbStore.instance().latestMessagesForConversationAndLimit(conversationId, limit);
                        if (resultCallBack != null) {
                            resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, originMessages, null);
                        }
                    } else {
                        if (resultCallBack != null) {
                            resultCallBack.onResult(ErrorCode.FAILED, null, null);
                        }
                    }
                }
            }, true);
        } else {
            LogUtil.e("imkit originMessages db query in ");
            List<IMMessage> originMessages = CTChatMessageDbStore.instance().latestMessagesForConversationAndLimit(conversationId, limit);
            LogUtil.e("imkit originMessages db query out & size = " + (null != originMessages ? originMessages.size() : 0));
            if (resultCallBack != null) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, originMessages, null);
            }
        }
    }

    /**
     * Always syncs with the server before reading, starting from the conversation's stored sync
     * message id, or from "0" when that is empty. A conversation that is not stored locally gives
     * FAILED and no request is made.
     */
    public void fetchLatestMessagesInConversation(final String conversationId, final int limit, final IMResultCallBack<List<IMMessage>> resultCallBack) {
        if (!IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
            if (resultCallBack != null) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, new MessageBuilderException("user info is null,please login"));
            }
            return;
        }
        if (TextUtils.isEmpty(conversationId)) {
            if (resultCallBack != null) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, new MessageBuilderException("partnerId is null"));
            }
            return;
        }
        final IMConversation conversationInfo = CTChatConversationDbStore.instance().conversationForId(conversationId);
        if (conversationInfo != null) {
            String startMsgId = conversationInfo.getMsgIdSyncAt();
            if (TextUtils.isEmpty(startMsgId)) {
                startMsgId = "0";
            }
            // The stored sync id must be a decimal number, since Long.valueOf parses it here.
            IMConversationSyncManager.syncLatestMessagesForOneConversation(conversationInfo.getPartnerId(), Long.valueOf(startMsgId), 0, new IMResultCallBack<List<IMMessage>>() {
                @Override
                public void onResult(IMResultCallBack.ErrorCode errorCode, List<IMMessage> result, Exception ex) {
                    if (errorCode == IMResultCallBack.ErrorCode.SUCCESS) {
                        // The page is read from the store after the sync, so messages the sync
                        // just stored are included.
                        List<IMMessage> originMessages = CTChatMessageDbStore.instance().latestMessagesForConversationAndLimit(conversationId, limit);
                        if (resultCallBack != null) {
                            resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, originMessages, null);
                        }
                    } else {
                        if (resultCallBack != null) {
                            resultCallBack.onResult(ErrorCode.FAILED, null, null);
                        }
                    }
                }
            }, true);
        } else {
            if (resultCallBack != null) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
            }
        }
    }

    @Override
    public void hasMessagesInConversation(String conversationId, final IMResultCallBack<Boolean> resultCallBack) {
        fetchHistoryMessagesInConversation(conversationId, null, 1, new IMResultCallBack<List<IMMessage>>() {
            @Override
            public void onResult(ErrorCode errorCode, List<IMMessage> result, Exception exception) {
                if (null != result && result.size() > 0) {
                    if (resultCallBack != null) {
                        resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, true, null);
                    }
                } else {
                    if (resultCallBack != null) {
                        resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, false, null);
                    }
                }
            }
        });
    }

    /**
     * Pages backwards through a conversation. Without an anchor it delegates to
     * fetchLatestMessagesInConversation. With an anchor, it checks whether the stored message just
     * before the anchor, or the anchor itself, is flagged for sync, and if so syncs that range
     * from the server. It then reads up to limit messages older than the anchor's timestamp from
     * the store.
     */
    public void fetchHistoryMessagesInConversation(final String conversationId, final IMMessage chatMessage, final int limit, final IMResultCallBack<List<IMMessage>> resultCallBack) {
        if (!IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
            if (resultCallBack != null) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, new MessageBuilderException("user info is null,please login"));
            }
            return;
        }
        if (TextUtils.isEmpty(conversationId)) {
            if (resultCallBack != null) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, new MessageBuilderException("partnerId is null"));
            }
            return;
        }
        if (chatMessage == null) {
            fetchLatestMessagesInConversation(conversationId, limit, resultCallBack);
        } else {
            // The anchor's timestamp is computed once and captured by every callback below, so the
            // page read after a sync is bounded by the anchor as it was when the call began.
            final long timeStamp = IMLibUtil.messageTimeStamp(chatMessage);
            // Only the single stored message just older than the anchor is fetched. Its needSync
            // flag decides whether the range between it and the anchor must be filled from the
            // server.
            List<Message> dbMessages = CTChatMessageDbStore.instance().messageEntitiesBeforeTimestampForConversationAndLimit(conversationId, 1, timeStamp);
            Message historyMessage = null;
            if (dbMessages != null && dbMessages.size() > 0) {
                historyMessage = dbMessages.get(0);
            }
            // Example: the previous stored message has id "100" and needSync 1, and the anchor has
            // id "150", so messages 100 to 150 are synced before the page older than the anchor's
            // timestamp is read. If an id is not numeric, parsing stops and any bound not yet
            // parsed stays -1.
            if (historyMessage != null && historyMessage.getNeedSync() == 1) {
                long startMsgId = -1;
                long endMsgId = -1;
                try {
                    startMsgId = Long.parseLong(historyMessage.getMessageID());
                    endMsgId = Long.parseLong(chatMessage.getMessageId());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                IMConversationSyncManager.syncLatestMessagesForOneConversation(conversationId, startMsgId, endMsgId,
                        new IMResultCallBack<List<IMMessage>>() {
                            @Override
                            public void onResult(ErrorCode errorCode, List<IMMessage> result, Exception ex) {
                                if (errorCode == IMResultCallBack.ErrorCode.SUCCESS) {
                                    List<IMMessage> localMessages = getHistoryMessagesInConversation(conversationId, timeStamp, limit);
                                    if (resultCallBack != null) {
                                        resultCallBack.onResult(ErrorCode.SUCCESS, localMessages, null);
                                    }
                                } else {
                                    if (resultCallBack != null) {
                                        resultCallBack.onResult(ErrorCode.FAILED, null, null);
                                    }
                                }
                            }
                        }, false);
            } else {
                String msgId = chatMessage.getMessageId();
                String localId = chatMessage.getLocalId();

                Message imMessageEntity = null;
                // The anchor is found by server id, or by local id when the server id is "-1". If
                // both are "-1", no entity is found and the plain local page is used.
                if (!"-1".equalsIgnoreCase(msgId)) {
                    imMessageEntity = CTChatMessageDbStore.instance().messageEntiyForId(msgId);
                } else {
                    if (!"-1".equalsIgnoreCase(localId)) {
                        imMessageEntity = CTChatMessageDbStore.instance().messageEntiyForLocalId(localId);
                    }
                }
                // When the anchor itself is flagged, everything up to it is synced, starting from
                // 0 and ending at the anchor's message id.
                if (imMessageEntity != null && imMessageEntity.getNeedSync() == 1) {
                    long startMsgId = 0;
                    long endMsgId = Long.parseLong(chatMessage.getMessageId());
                    IMConversationSyncManager.syncLatestMessagesForOneConversation(conversationId, startMsgId, endMsgId,
                            new IMResultCallBack<List<IMMessage>>() {
                                @Override
                                public void onResult(ErrorCode errorCode, List<IMMessage> result, Exception ex) {
                                    if (errorCode == IMResultCallBack.ErrorCode.SUCCESS) {
                                        List<IMMessage> localMessages = getHistoryMessagesInConversation(conversationId, timeStamp, limit);
                                        if (resultCallBack != null) {
                                            resultCallBack.onResult(ErrorCode.SUCCESS, localMessages, null);
                                        }
                                    } else {
                                        if (resultCallBack != null) {
                                            resultCallBack.onResult(ErrorCode.FAILED, null, null);
                                        }
                                    }
                                }
                            }, false);
                } else {
                    // Without a sync flag the page comes from the store alone, and an empty page
                    // is reported as FAILED rather than as an empty success.
                    List<IMMessage> localMessages = getHistoryMessagesInConversation(conversationId, timeStamp, limit);
                    if (null != localMessages && localMessages.size() > 0) {
                        if (resultCallBack != null) {
                            resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, localMessages, null);
                        }
                    } else {
                        if (resultCallBack != null) {
                            resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads up to limit stored messages older than the given timestamp.
     */
    private List<IMMessage> getHistoryMessagesInConversation(String conversationId, long timeTamp, int limit) {
        List<IMMessage> localMessages = CTChatMessageDbStore.instance().messagesBeforeTimestampForConversationAndLimit(conversationId, limit, timeTamp);
        return localMessages;
    }

    /**
     * Asks the server for the messages one sender posted in a conversation, paging backwards from
     * an anchor's time. It stores any messages that are new and returns all of them as stored
     * rows, in the order of the server's array. Exceptions thrown while building the request are
     * reported as EXCEPTION; the reply is handled in the HTTP client's callback.
     */
    public void searchMessagesByUid(final String uid, final IMConversation conversationInfo, final IMMessage ctChatMessage, int limit, final IMResultCallBack<List<IMMessage>> resultCallBack) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("pageSize", limit);
            params.put("direction", "prev");
            long beginMsgTime = 0;
            // The page starts at the anchor's received time for incoming messages and at its sent
            // time for outgoing ones. With no anchor, or any other direction, it starts at 0.
            if (ctChatMessage != null) {
                if (ctChatMessage.getMessageDirection() == MessageDirection.RECEIVE) {
                    beginMsgTime = ctChatMessage.getReceivedTime();
                } else if (ctChatMessage.getMessageDirection() == MessageDirection.SEND) {
                    beginMsgTime = ctChatMessage.getSentTime();
                }
            }
            params.put("beginMsgTime", beginMsgTime);
            // A null conversationInfo throws here and reaches the outer catch, so the caller gets
            // EXCEPTION before any request is made.
            params.put("partnerJid", conversationInfo.getPartnerId());
            params.put("fromUid", uid);
            String url = IMUrlConfig.getGroupMessagesByGidSentUid();

            IMHttpClientManager.instance().asyncPostRequest(url, params, new IMResultCallBack<JSONObject>() {
                @Override
                public void onResult(ErrorCode errorCode, JSONObject result, Exception exception) {
                    // Anything other than SUCCESS with a body is reported as FAILED, passing on
                    // the client's exception.
                    if (errorCode == ErrorCode.SUCCESS && result != null) {
                        List<IMMessage> chatMessageList = new ArrayList<>();
                        JSONArray messageArray = result.optJSONArray("messages");
                        String currentPin = IMLoginManager.instance().currentAccount();
                        // Results are discarded, and an empty SUCCESS is returned, when the
                        // conversation's owner differs from the logged-in account; the comparison
                        // ignores case.
                        if (conversationInfo == null
                                || !conversationInfo.getOwnerId().equalsIgnoreCase(currentPin)) {
                            if (resultCallBack != null) {
                                resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, chatMessageList, null);
                            }
                            return;
                        }

                        // A reply with no messages is an empty SUCCESS, not a failure.
                        if (messageArray == null || messageArray.length() == 0) {
                            if (resultCallBack != null) {
                                resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, chatMessageList, null);
                            }
                            return;
                        }
                        for (int i = 0, len = messageArray.length(); i < len; i++) {
                            JSONObject message = messageArray.optJSONObject(i);
                            if (message != null) {
                                String messageId = message.optString("msgId", "");
                                // The type starts as the numeric "msgtype" field written as a
                                // string. It is replaced by "btype" from the body when the body
                                // parses as JSON and has that key; if parsing fails, the numeric
                                // type is kept.
                                String msgType = "" + message.optInt("msgtype", MessageType.UNKNOW.getValue());
                                String messageBody = message.optString("messageBody", "");
                                try {
                                    JSONObject jsonObject = new JSONObject(messageBody);
                                    msgType = jsonObject.getString("btype");
                                } catch (Exception e) {
                                }
                                // An entity already stored is reused with its sync flag cleared;
                                // otherwise a new one is built.
                                Message imMessageEntity = CTChatMessageDbStore.instance().messageEntiyForId(messageId);
                                if (imMessageEntity == null) {
                                    imMessageEntity = new Message();
                                } else {
                                    imMessageEntity.setNeedSync(0);
                                }

                                // A message already stored is returned as it is and not rewritten.
                                IMMessage originMessage = CTChatMessageDbStore.instance().messageForId(messageId);
                                if (originMessage == null) {
                                    // Sender and recipient are the bare names of the JIDs; group
                                    // chats take the sender from the group JID form instead.
                                    String msgFrom = XmppUtil.parseBareName(message.optString("fromJid", ""));
                                    String msgTo = XmppUtil.parseBareName(message.optString("toJid", ""));
                                    if ("groupchat".equals(conversationInfo.getType())) {
                                        msgFrom = XmppUtil.parseGroupChatSender(message.optString("fromJid", ""));
                                    }
                                    imMessageEntity.setMsgFrom(msgFrom);
                                    imMessageEntity.setMsgTo(msgTo);
                                    imMessageEntity.setConversationID(conversationInfo.getPartnerId());
                                    imMessageEntity.setBizType(message.optInt("bizType"));
                                    // Direction follows the sender: a message from the
                                    // conversation's owner is SEND, and any other message is
                                    // RECEIVE.
                                    boolean isFromSelf = conversationInfo.getOwnerId().equalsIgnoreCase(msgFrom);
                                    imMessageEntity.setIoType(isFromSelf ? MessageDirection.SEND.getValue() : MessageDirection.RECEIVE.getValue());
                                    boolean isReaded = message.optBoolean("isread", false);
                                    // Own messages, and received messages the server marks read,
                                    // are stored as READ, with status SENT for own messages and
                                    // PLAY for received ones. Other received messages are stored
                                    // as UNREAD and UNPLAY.
                                    if (isFromSelf || isReaded) {
                                        imMessageEntity.setIsRead(MessageReceivedStatus.READ.getValue());
                                        imMessageEntity.setStatus(isFromSelf ? MessageSendStatus.SENT.getValue() : MessagePlayStatus.PLAY.getValue());
                                    } else {
                                        imMessageEntity.setIsRead(MessageReceivedStatus.UNREAD.getValue());
                                        imMessageEntity.setStatus(MessagePlayStatus.UNPLAY.getValue());
                                    }
                                    // Local id "-1" is the value that
                                    // fetchHistoryMessagesInConversation treats as having no local
                                    // id.
                                    imMessageEntity.setLocalID("-1");
                                    imMessageEntity.setMessageID(messageId);
                                    imMessageEntity.setMsgBody(messageBody);
                                    imMessageEntity.setMsgType(msgType);
                                    imMessageEntity.setThreadID(message.optString("threadId", ""));
                                    // A missing "createTime" falls back to the current time in
                                    // milliseconds.
                                    imMessageEntity.setTimestamp(Long.parseLong(message.optString("createTime", ChatDateUtil.getCurrentCalendar().getTimeInMillis() + "")));
                                    imMessageEntity.setDelFlag(0);
                                    CTChatMessageDbStore.instance().insertMessageWithEntity(imMessageEntity);
                                    LogUtils.d("message: " + message.optString("messageBody", ""));

                                    // The row is read back after the insert so the caller receives
                                    // its stored form; if it cannot be read, the message is logged
                                    // and left out of the list.
                                    IMMessage newIMMessage = CTChatMessageDbStore.instance().messageForId(messageId);
                                    if (newIMMessage != null) {
                                        chatMessageList.add(newIMMessage);
                                    } else {
                                        LogUtils.d("message = " + message.toString());
                                    }
                                } else {
                                    chatMessageList.add(originMessage);
                                }
                            }
                        }
                        // The list holds only messages that were already stored or could be read
                        // back, so it can be shorter than the server's array.
                        if (resultCallBack != null) {
                            resultCallBack.onResult(ErrorCode.SUCCESS, chatMessageList, null);
                        }
                    } else {
                        if (resultCallBack != null) {
                            resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, exception);
                        }
                    }
                }
            }, 15000);
        } catch (Exception e) {
            if (resultCallBack != null) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, e);
            }
        }
    }

    /**
     * Searches across conversations of type CHAT and returns the result directly; empty input
     * returns null. The store is called with an empty partner id and -1 in place of limit.
     */
    public List<IMMsgIndexRecord> searchAllMessages(String userInput, int limit) {
        List<IMMsgIndexRecord> searchResults = null;
        if (!TextUtils.isEmpty(userInput)) {
            searchResults = CTChatMessageDbStore.instance().searchMessages(userInput, "", ConversationType.CHAT, -1);
        }
        return searchResults;
    }

    /**
     * Runs the same search on a new thread and reports FINISHED, with the callback running on that
     * thread. Empty input gives FINISHED with null at once, on the caller's thread.
     */
    public void searchAllMessagesAsync(final String userInput, final int limit, final IMResultCallBack<List<IMMsgIndexRecord>> callBack) {
        if (TextUtils.isEmpty(userInput)) {
            if (callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.FINISHED, null, null);
            }
            return;
        }

        Runnable searchRun = new Runnable() {
            @Override
            public void run() {
                List<IMMsgIndexRecord> indexRecords = CTChatMessageDbStore.instance().searchMessages(userInput, "", ConversationType.CHAT, -1);
                if (callBack != null) {
                    callBack.onResult(IMResultCallBack.ErrorCode.FINISHED, indexRecords, null);
                }
            }
        };
        new Thread(searchRun).start();
    }

    /**
     * Searches within one conversation; null is returned unless both the input and partnerId are
     * non-empty. The store again receives -1 in place of limit.
     */
    public List<IMMsgIndexRecord> searchMessages(String userInput, final String partnerId, ConversationType conversationType, int limit) {
        List<IMMsgIndexRecord> searchResults = null;
        if (!TextUtils.isEmpty(userInput) && !TextUtils.isEmpty(partnerId)) {
            searchResults = CTChatMessageDbStore.instance().searchMessages(userInput, partnerId, conversationType, -1);
        }
        return searchResults;
    }

    /**
     * Runs searchMessages on a new thread. An empty input or partner id gives FINISHED with null
     * at once, on the caller's thread.
     */
    public void searchMessagesAsync(final String userInput, final String partnerId, final ConversationType conversationType, final int limit, final IMResultCallBack<List<IMMsgIndexRecord>> callBack) {
        if (TextUtils.isEmpty(userInput) || TextUtils.isEmpty(partnerId)) {
            if (callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.FINISHED, null, null);
            }
            return;
        }

        Runnable searchRun = new Runnable() {
            @Override
            public void run() {
                List<IMMsgIndexRecord> indexRecords = CTChatMessageDbStore.instance().searchMessages(userInput, partnerId, conversationType, -1);
                if (callBack != null) {
                    callBack.onResult(IMResultCallBack.ErrorCode.FINISHED, indexRecords, null);
                }
            }
        };
        new Thread(searchRun).start();
    }

    /**
     * Returns the total unread count, or 0 when the SDK is not ready. With the flag set every
     * conversation is counted; otherwise the store's unblocked count is used, with null and -1
     * where allUnreadMessageCountWithoutBlock passes a partner id and chat type.
     */
    public int allUnreadMessageCount(boolean shouldBlanceWithBlock) {
        if (IMSDK.isInited() && IMLoginManager.instance().isLogined()) {
            if (shouldBlanceWithBlock) {
                return CTChatMessageDbStore.instance().unReadCountForAllConversation();
            } else {
                return CTChatMessageDbStore.instance().unReadCountForUnBlockConversation(null, -1);
            }
        } else {
            return 0;
        }
    }

    /**
     * Passes the given partner id and chat type to the store's unblocked count; returns 0 when the
     * SDK is not ready.
     */
    public int allUnreadMessageCountWithoutBlock(String withoutBlockPartnerId, int withoutBlockChatType) {
        if (IMSDK.isInited() && IMLoginManager.instance().isLogined()) {
            return CTChatMessageDbStore.instance().unReadCountForUnBlockConversation(withoutBlockPartnerId, withoutBlockChatType);
        } else {
            return 0;
        }
    }

    /**
     * Passes the block flag straight to the conversation store.
     */
    public List<IMConversation> allConversations(boolean includeBlock) {
        return CTChatConversationDbStore.instance().allConversations(includeBlock);
    }

    public int allConversationCount() {
        return CTChatConversationDbStore.instance().queryConversationCountByOwnerId();
    }

    /**
     * Returns the newest stored conversations at once with SUCCESS. When network fetch is allowed,
     * a sync of all conversations and messages is also started, and the same callback is handed to
     * that sync as well.
     */
    public void fetchConversationList(final int limit, boolean allowGetConversationFromNet,
                                      final IMResultCallBack<List<IMConversation>> callBack) {
        List<IMConversation> conversationInfoList = CTChatConversationDbStore.instance().getLatestConversationsWithLimit(null, limit, true, true, true);
        if (allowGetConversationFromNet) {
            int getType = 2;
            IMConversationSyncManager.instance().syncAllConversationsInfoAndMessages(getType, callBack);
        }
        if (callBack != null) {
            callBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, conversationInfoList, null);
        }
    }

    @Override
    public void fetchConversationFirstList(int limit, boolean allowGetConversationFromNet, boolean filterEmpty, IMResultCallBack<List<IMConversation>> callBack) {
        // Works like fetchConversationList, except that filterEmpty is forwarded and the store's
        // fourth flag is false.
        List<IMConversation> conversationInfoList = CTChatConversationDbStore.instance().getLatestConversationsWithLimit(null, limit, filterEmpty, false, true);
        if (allowGetConversationFromNet) {
            int getType = 2;
            IMConversationSyncManager.instance().syncAllConversationsInfoAndMessages(getType, callBack);
        }
        if (callBack != null) {
            callBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, conversationInfoList, null);
        }
    }

    @Override
    public void fetchConversationListSearch(int limit, boolean allowGetConversationFromNet, IMResultCallBack<List<IMConversation>> callBack) {
        // Uses the store's V2 query; the optional network sync and the immediate local answer work
        // as in fetchConversationList.
        List<IMConversation> conversationInfoList = CTChatConversationDbStore.instance().getLatestConversationsWithLimitV2(null, limit, true);
        if (allowGetConversationFromNet) {
            int getType = 2;
            IMConversationSyncManager.instance().syncAllConversationsInfoAndMessages(getType, callBack);
        }
        if (callBack != null) {
            callBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, conversationInfoList, null);
        }
    }

    /**
     * Pages from the given conversation timestamp instead of from the newest conversation;
     * otherwise behaves like fetchConversationList.
     */
    public void fetchConversationList(String conversationTimeStamp, final int limit, boolean allowGetConversationFromNet, IMResultCallBack<List<IMConversation>> callBack) {
        List<IMConversation> conversationInfoList = CTChatConversationDbStore.instance().getLatestConversationsWithLimit(conversationTimeStamp, limit, true, true, true);
        if (allowGetConversationFromNet) {
            int getType = 2;
            IMConversationSyncManager.instance().syncAllConversationsInfoAndMessages(getType, callBack);
        }
        if (callBack != null) {
            callBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, conversationInfoList, null);
        }
    }

    /**
     * Passes through to the store's conversationInfo, forwarding the flag unchanged.
     */
    public IMConversation converstaionInfo(String partnerId, boolean mysql) {
        return CTChatConversationDbStore.instance().conversationInfo(partnerId, mysql);
    }

    public void insertConversation(IMConversation conversationInfo) {
        CTChatConversationDbStore.instance().insertConversation(conversationInfo);
    }

    /**
     * Returns the stored conversation with SUCCESS. When sync is set, the conversation is also
     * refreshed through the sync manager, and that refresh calls the same callback again with the
     * reloaded conversation or FAILED. The callback can therefore receive two results.
     */
    public void fetchConversationInfo(final String partnerId, boolean sync, final IMResultCallBack<IMConversation> resultCallBack) {
        if (!IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
            if (resultCallBack != null) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, new MessageBuilderException("user info is null,please login"));
            }
            return;
        }
        if (TextUtils.isEmpty(partnerId)) {
            if (resultCallBack != null) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, new MessageBuilderException("partnerId is null"));
            }
            return;
        }
        // This stored copy is both the immediate answer and the input to the server refresh.
        final IMConversation originConversationInfo = converstaionInfo(partnerId, true);
        if (sync) {
            final IMResultCallBack<IMConversation> result = resultCallBack;
            IMConversationSyncManager.updateConversationInfo(originConversationInfo, new IMResultCallBack() {
                @Override
                public void onResult(IMResultCallBack.ErrorCode errorCode, Object result_, Exception exception) {
                    if (errorCode == IMResultCallBack.ErrorCode.SUCCESS) {
                        // After a successful refresh the conversation is read with the flag false,
                        // unlike the first read.
                        IMConversation changeConversationInfo = CTChatConversationDbStore.instance().conversationInfo(partnerId, false);
                        if (result != null) {
                            result.onResult(IMResultCallBack.ErrorCode.SUCCESS, changeConversationInfo, exception);
                        }
                    } else {
                        if (result != null) {
                            result.onResult(IMResultCallBack.ErrorCode.FAILED, null, exception);
                        }
                    }

                }
            });
        }
        if (resultCallBack != null) {
            resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, originConversationInfo, null);
        }
    }

    /**
     * Deletes a conversation locally and always posts a remove event carrying SUCCESS or FAILED,
     * taken from the conversation delete. Messages are removed when requested, even if the
     * conversation delete reported failure.
     */
    public boolean deleteLocalConversation(String partnerId, boolean isDeleteLocalMessages) {
        boolean suc = CTChatConversationDbStore.instance().deleteConversationForId(partnerId);
        if (isDeleteLocalMessages) {
            CTChatMessageDbStore.instance().deleteAllMessagesForConversation(partnerId);
        }
        instance().triggerConversationRemoveEvent(partnerId, suc == true ? IMResultCallBack.ErrorCode.SUCCESS : IMResultCallBack.ErrorCode.FAILED);
        return suc;
    }

    /**
     * Removes the conversation on the server first. Only on SUCCESS are the local row and, if
     * requested, its messages deleted and a remove event posted; on failure local data is left
     * untouched and FAILED is reported.
     */
    public void deleteRemoteConversation(final String partnerId, final boolean isDeleteLocalMessages, final IMResultCallBack resultCallBack) {
        if (!IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
            if (resultCallBack != null) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, new MessageBuilderException("user info is null,please login"));
            }
            return;
        }
        if (TextUtils.isEmpty(partnerId)) {
            if (resultCallBack != null) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, new MessageBuilderException("partnerId is null"));
            }
            return;
        }
        sendRemoveConversationRequest(partnerId, new IMResultCallBack<JSONObject>() {
            @Override
            public void onResult(ErrorCode errorCode, JSONObject result, Exception exception) {
                if (errorCode == ErrorCode.SUCCESS) {
                    CTChatConversationDbStore.instance().deleteConversationForId(partnerId);
                    if (isDeleteLocalMessages) {
                        CTChatMessageDbStore.instance().deleteAllMessagesForConversation(partnerId);
                    }
                    instance().triggerConversationRemoveEvent(partnerId, IMResultCallBack.ErrorCode.SUCCESS);
                    if (resultCallBack != null) {
                        resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, null, null);
                    }
                } else {
                    if (resultCallBack != null) {
                        resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
                    }
                }
            }

        });
    }

    /**
     * Posts the removal with a 10 second timeout and returns whatever the HTTP client returns for
     * the request.
     */
    public String sendRemoveConversationRequest(String partnerId, IMResultCallBack<JSONObject> callBack) {
        String url = IMUrlConfig.getRemoveConversationUrl();
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("partnerJid", partnerId);
        return IMHttpClientManager.instance().asyncPostRequest(url, requestParams, callBack, 10000);
    }

    /**
     * Sends the mute flag to the server and passes the reply straight to the callback; no local
     * state changes here.
     */
    public void muteConversation(String conversationId, String conversationType, boolean messagesMuted, IMResultCallBack callBack) {
        String url = IMUrlConfig.getMuteConversationStatusUrl();
        HashMap<String, Object> params = new HashMap<>();
        params.put("partnerId", conversationId);
        params.put("chatType", conversationType);
        params.put("isBlock", messagesMuted);
        IMHttpClientManager.instance().asyncPostRequest(url, params, callBack, 15000);
    }

    @Override
    public synchronized void addConversationListener(IMConversationManagerListener listener, String key) {
        if (null != listener) {
            key = TextUtils.isEmpty(key) ? "default_key" : key;
            if (null == imConversationManagerListenerMap) {
                imConversationManagerListenerMap = new HashMap<>();
            }
            imConversationManagerListenerMap.put(key, listener);
        }
    }

    @Override
    public synchronized void removeConversationListener(IMConversationManagerListener listener, String key) {
        if (null == imConversationManagerListenerMap || imConversationManagerListenerMap.size() == 0) {
            return;
        }

        key = TextUtils.isEmpty(key) ? "default_key" : key;
        if (imConversationManagerListenerMap.containsKey(key)) {
            if (null != listener && listener.equals(imConversationManagerListenerMap.get(key))) {
                imConversationManagerListenerMap.remove(key);
            }
        }
    }

}
