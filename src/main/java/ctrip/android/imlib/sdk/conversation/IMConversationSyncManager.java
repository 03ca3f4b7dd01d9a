/*
 * Pulls the signed-in account's conversation list and the newest messages of its active
 * conversations from the server into the local chat database, and tells the UI when it changes. A
 * full sync runs on a background worker and first checks that the database can be read and that
 * throttling allows a new run. It then pages through the conversation list from a stored time
 * cursor, and afterwards splits the active conversations into batches of ten, each posted to the
 * bulk latest-messages endpoint. Each response is turned into stored Message rows by
 * parseMessages, which merges in receipts and local-id mappings. The static fields syncStatus,
 * syncTasks, lastSyncTime and lastSyncTimeStamp are shared by every run and change only in the
 * synchronized startSync and stopSync and in clearSyncTasks. Single-conversation message sync and
 * conversation info refresh are also offered as static helpers.
 */
package ctrip.android.imlib.sdk.conversation;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import ctrip.android.imlib.sdk.IMSDK;
import ctrip.android.imlib.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.sdk.communication.http.IMHttpClientManager;
import ctrip.android.imlib.sdk.config.IMSDKConfig;
import ctrip.android.imlib.sdk.config.IMUrlConfig;
import ctrip.android.imlib.sdk.constant.ConversationType;
import ctrip.android.imlib.sdk.constant.MessageDirection;
import ctrip.android.imlib.sdk.constant.MessagePlayStatus;
import ctrip.android.imlib.sdk.constant.MessageReceivedStatus;
import ctrip.android.imlib.sdk.constant.MessageSendStatus;
import ctrip.android.imlib.sdk.constant.MessageStatus;
import ctrip.android.imlib.sdk.constant.MessageType;
import ctrip.android.imlib.sdk.db.entity.ContactInfo;
import ctrip.android.imlib.sdk.db.entity.Conversation;
import ctrip.android.imlib.sdk.db.entity.GroupInfo;
import ctrip.android.imlib.sdk.db.entity.Message;
import ctrip.android.imlib.sdk.db.entity.SyncFlag;
import ctrip.android.imlib.sdk.db.store.CTChatConversationDbStore;
import ctrip.android.imlib.sdk.db.store.CTChatDbStore;
import ctrip.android.imlib.sdk.db.store.CTChatGroupInfoDbStore;
import ctrip.android.imlib.sdk.db.store.CTChatGroupMemberDbStore;
import ctrip.android.imlib.sdk.db.store.CTChatMessageDbStore;
import ctrip.android.imlib.sdk.db.store.CTChatSQLiteOpenHelper;
import ctrip.android.imlib.sdk.db.store.CTChatSyncFlagStore;
import ctrip.android.imlib.sdk.db.store.CTChatUserInfoDbStore;
import ctrip.android.imlib.sdk.db.util.IMLogger;
import ctrip.android.imlib.sdk.manager.IMChatManager;
import ctrip.android.imlib.sdk.manager.IMConversationManager;
import ctrip.android.imlib.sdk.manager.IMLoginManager;
import ctrip.android.imlib.sdk.manager.IMManager;
import ctrip.android.imlib.sdk.model.IMAudioMessage;
import ctrip.android.imlib.sdk.model.IMConversation;
import ctrip.android.imlib.sdk.model.IMGroupMember;
import ctrip.android.imlib.sdk.model.IMMessage;
import ctrip.android.imlib.sdk.model.IMMessageContent;
import ctrip.android.imlib.sdk.model.IMUserInfo;
import ctrip.android.imlib.sdk.socket.IMConnectionService;
import ctrip.android.imlib.sdk.support.CtripFileDownload;
import ctrip.android.imlib.sdk.ubt.CTChatLogWriteUtil;
import ctrip.android.imlib.sdk.ubt.CtripActionLogUtil;
import ctrip.android.imlib.sdk.utils.BaseContextUtil;
import ctrip.android.imlib.sdk.utils.ChatDateUtil;
import ctrip.android.imlib.sdk.utils.IMLibUtil;
import ctrip.android.imlib.sdk.utils.StringUtil;
import ctrip.android.imlib.sdk.utils.ThreadUtil;
import ctrip.android.imlib.sdk.utils.XmppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Eager singleton reached through instance(); the IMManager hooks doOnStart and reset bind and
 * clear the account that later syncs use as owner.
 */
public class IMConversationSyncManager extends IMManager {

    /**
     * Number of conversations per bulk latest-messages request; for example 23 active
     * conversations are sent as three requests holding 10, 10 and 3 conversations.
     */
    private static final int BULK_NUM = 10;
    /**
     * Shared logger for this class; it also records the partner id and server message ids as each
     * conversation is written.
     */
    private static IMLogger logger = IMLogger.getLogger(IMConversationSyncManager.class);
    /** 会话重试缓存，存放会话的重试次数，默认第一次失败后重试一次
     * */
    public static HashMap<String, Object> sessionRetryMap = new HashMap<>();
    /** 其他消息重试缓存，存放会话的重试次数，默认第一次失败后重试一次
     * */
    private static HashMap<String, Object> messageRetryMap = new HashMap<>();

    /**
     * Created when the class loads, so instance() never returns null and every caller shares the
     * same ownerId and needSyncTimes.
     */
    private static IMConversationSyncManager inst = new IMConversationSyncManager();

    /**
     * Account the running sync belongs to; refreshed from the login manager before each
     * conversation page and message pull, stamped on newly created conversations, and compared
     * again in the page callback to detect an account switch mid-request.
     */
    private String ownerId;
    /**
     * Set by pullMessagesByActivityConversation to the number of batches it sends, decremented by
     * each batch response that carries conversation messages; stopSync runs when it reaches zero
     * or less.
     */
    private int needSyncTimes = 0;  //需要多次同步
    /**
     * pageSize placed in every per-conversation criterion of a latest-messages request.
     */
    private static final long COMMON_PAGE_SIZE = 100l;
    /**
     * 30000 ms; while a sync is counted as running, isCanSync refuses a new one until this long
     * has passed since the last startSync.
     */
    private static final long MIN_SYNC_TIME = 1000 * 30;    //活跃会话最新消息以及会话信息同步间隔
    /**
     * Name of the SyncFlag row that stores the server's lastMessageTime cursor between runs, so
     * the next full sync asks only for conversations after it.
     */
    private static final String SYNC_COLUMN_NAME = "LAST_CONVERSATIONS_SYNC_TIME";

    //同步状态，0:同步中，1:同步完成
    private static int syncStatus = 0;

    //存放上次同步的记录，同步频率限制
    private static Map<Integer, Long> lastSyncTimeStamp = new HashMap<Integer, Long>();
    /**
     * Count of syncs started and not yet stopped; startSync increments it, while stopSync and
     * clearSyncTasks set it back to zero instead of decrementing.
     */
    private static int syncTasks = 0;
    /**
     * Wall-clock milliseconds of the most recent startSync, read by isCanSync for throttling;
     * stopSync declares its own local of the same name and does not read this field.
     */
    private static long lastSyncTime = 0;

    /**
     * Returns the single shared instance created when the class loads.
     */
    public static IMConversationSyncManager instance() {
        return inst;
    }

    /**
     * The static counters and retry map would otherwise keep values from a process that ended
     * mid-sync, making isCanSync throttle a fresh start; clearing them first lets the first sync
     * of this session run.
     */
    @Override
    public void doOnStart() {
        //避免App被杀死时，遗留下来的状态
        clearSyncTasks();
        // Binding ownerId here means conversations created by the first page are stamped with the
        // account that is signed in at start.
        String currentUid = IMLoginManager.instance().currentAccount();
        ownerId = currentUid;
        needSyncTimes = 0;
    }

    /**
     * Clears only the per-instance owner and batch counter; the static sync state stays as it is
     * until the next doOnStart.
     */
    @Override
    public void reset() {
        ownerId = "";
        needSyncTimes = 0;
    }

    /**
     * Public entry point; a random UUID tag identifies this run, and stopSync later removes that
     * tag from sessionRetryMap.
     */
    public void syncAllConversationsInfoAndMessages(final int syncType, final IMResultCallBack callBack) {
        final String syncTag = UUID.randomUUID().toString();
        syncAllConversationsInfoAndMessages(syncType, syncTag, callBack);
    }

    /**
     * The callback is called only if the DB check passes and throttling allows the run; when
     * isCanSync refuses, nothing happens and the caller is never called back, and any exception on
     * the worker is swallowed.
     */
    private void syncAllConversationsInfoAndMessages(final int syncType, final String syncTag, final IMResultCallBack callBack) {
        ThreadUtil.getCovWork(new Runnable() {
            @Override
            public void run() {
                try {
                    // Returns true only when a readable database was obtained; otherwise the run
                    // is closed at once through stopSync so listeners still receive the finish
                    // event.
                    if (getIMExpSyncConversations(ctx)) {
                        if (isCanSync(syncType)) {
                            // startSync must come before paging so that syncTasks and the per-type
                            // start time exist when stopSync later computes the elapsed time.
                            startSync(syncTag, syncType);
                            // Null when no run has yet finished storing a cursor for this account
                            // database.
                            SyncFlag lastConversSync = CTChatSyncFlagStore.instance().syncFlagForName(SYNC_COLUMN_NAME);
                            String defaultTime;
                            // Fallback cursor when no flag is stored; getLastSyncTimestampServer
                            // turns "0" into 0L and "-1" into -1L, and that value is sent
                            // unchanged as lastMessageTime.
                            if (IMSDKConfig.isMainApp()) {
                                defaultTime = "0";
                            } else {
                                // 非主App默认只拉取增量会话
                                defaultTime = "-1";
                            }
                            String lastMessageSyncTime = lastConversSync != null ? lastConversSync.getSyncFlagValue() : defaultTime;
                            // Paging and the later message pull continue through HTTP callbacks,
                            // so this worker task ends right after the first request is queued.
                            getLatestConversationsWithLastMessageTime(lastMessageSyncTime, syncType, syncTag, callBack);
                        }
                    } else {
                        stopSync(syncTag, syncType);
                    }
                } catch (Exception e) {

                }
            }
        });
        // Runs on the caller's thread right after the worker task is queued, so for types 4 to 7
        // the broadcast goes out whether or not the background sync runs or succeeds.
        if (syncType == 4 || syncType == 5 || syncType == 6 || syncType == 7) {
            sendNotifySync();
        }
    }

    /**
     * 通知业务层，可同步群组信息
     */
    private static void sendNotifySync() {
        // Sent through Context.sendBroadcast, a global broadcast, unlike the finish signal that
        // goes through LocalBroadcastManager.
        Intent it = new Intent();
        it.setAction("CHAT_NOTIFICATION_SYNC");
        IMSDK.getContext().sendBroadcast(it);
    }

    /**
     * Fetches one page of conversations newer than the cursor, upserts each conversation with its
     * group or user info, stores the returned cursor, and calls itself while the server reports
     * more pages. Every outcome, including failures, ends by handing over to
     * pullMessagesByActivityConversation, except an account switch, which ends the run.
     */
    private void getLatestConversationsWithLastMessageTime(final String lastMessageSyncTime, final int syncType
            , final String syncTag, final IMResultCallBack callBack) {
        final String currentUid = IMLoginManager.instance().currentAccount();
        // The account may have changed since the last page; ownerId is moved to the current
        // account before the request so the check in the callback compares against the right
        // value.
        if (TextUtils.isEmpty(ownerId) || !ownerId.equalsIgnoreCase(currentUid)) {
            ownerId = currentUid;
        }
        String url = IMUrlConfig.getLatestConversationsUrl();
        HashMap<String, Object> requestParams = new HashMap<>();
        // The stored cursor string is parsed here; empty or non-numeric text is sent as 0.
        requestParams.put("lastMessageTime", getLastSyncTimestampServer(lastMessageSyncTime));
        IMHttpClientManager.instance().asyncPostRequest(url, requestParams, new IMResultCallBack<JSONObject>() {
            @Override
            public void onResult(ErrorCode errorCode, JSONObject result, Exception exception) {
                if (errorCode == ErrorCode.SUCCESS && result != null) {
                    try {
                        // getLong, getBoolean and getJSONArray throw when a key is missing, which
                        // jumps to the catch below; that branch still pulls messages and reports
                        // EXCEPTION.
                        long lastMessageTime = result.getLong("lastMessageTime");
                        boolean hasNextPage = result.getBoolean("haveRest");
                        JSONArray array = result.getJSONArray("conversations");
                        // A non-empty page means the server holds newer activity, so the socket
                        // connection is asked to connect at once rather than waiting.
                        if (array != null && array.length() > 0) {
                            //有新的消息，直接进行一次拉取
                            IMSDK.getService(IMConnectionService.class).connect(false, null);
                        }
                        String currentUid = IMLoginManager.instance().currentAccount();
                        // If the signed-in account changed while the request was in flight, the
                        // page is dropped unwritten, the caller gets FAILED and the run is
                        // stopped.
                        if (!ownerId.equalsIgnoreCase(currentUid)) {
                            if (callBack != null) {
                                callBack.onResult(ErrorCode.FAILED, null, null);
                            }
                            stopSync(syncTag, syncType);
                        } else if ((array != null && array.length() != 0) || hasNextPage) {
                            int converLen = array.length();
                            List<IMConversation> conversationInfos = new ArrayList<>();
                            for (int index = 0; index < converLen; index++) {
                                JSONObject object = array.getJSONObject(index);
                                if (object != null) {
                                    int bizType = object.optInt("bizType", 0);
                                    // Conversations whose bizType noNeedInsertCov rejects are left
                                    // out of the database and of the change event.
                                    if (IMLibUtil.noNeedInsertCov(String.valueOf(bizType))) {
                                        //不需要插库
                                        continue;
                                    }
                                    String partnerId = object.optString("partnerJid", "");
                                    String type = object.optString("type", "");
                                    String avatarUrl = object.optString("avatar", "");
                                    String title = object.optString("name", "");
                                    boolean isBlock = object.optBoolean("isBlock", false);
                                    long createTime = object.optLong("createAt", 0);
                                    long lastActivityEpochTime = object.optLong("lastTimestamp", 0);
                                    long lastServerMsgId = object.optLong("lastMsgId", 0);
                                    String lastActivityTime = String.valueOf(lastActivityEpochTime);
                                    String lastMessage = object.optString("lastMessage", "");
                                    int lastMsgType = object.optInt("msgType", 0);

                                    //增加一条会话
                                    IMConversation conversationInfo = CTChatConversationDbStore.instance().conversationForId(partnerId);
                                    if (conversationInfo == null) {
                                        conversationInfo = new IMConversation();
                                        conversationInfo.setOwnerId(ownerId);
                                        conversationInfo.setPartnerId(partnerId);
                                    }
                                    // Server values replace local ones outright, including title,
                                    // avatar, block flag and timestamps; lastActivityTime and
                                    // createTime are stored as epoch-millisecond strings.
                                    conversationInfo.setType(type);
                                    conversationInfo.setAvatarUrl(avatarUrl);
                                    conversationInfo.setTitle(title);
                                    conversationInfo.setIsBlock(isBlock);
                                    conversationInfo.setCreateTime(createTime + "");
                                    conversationInfo.setBizType(object.optInt("bizType", 0));
                                    conversationInfo.setLastActivityTime(lastActivityTime);
                                    logger.e("conversationdid: " + partnerId + ", lastservermsgid: " + lastServerMsgId);
                                    conversationInfo.setLastServerMsgId(lastServerMsgId + "");
                                    // Each conversation is written as soon as it is parsed, so an
                                    // exception part-way through a page leaves earlier
                                    // conversations of that page stored.
                                    CTChatConversationDbStore.instance().insertConversation(conversationInfo, false);
                                    conversationInfos.add(conversationInfo);

                                    // For groupchat the group row takes the conversation's name
                                    // and avatar; a group not yet stored is created with type
                                    // "1000".
                                    if ("groupchat".equalsIgnoreCase(type)) {
                                        GroupInfo groupInfo = CTChatGroupInfoDbStore.instance().getGroupInfoByGroupId(partnerId);
                                        if (groupInfo == null) {
                                            groupInfo = new GroupInfo();
                                            groupInfo.setConversationID(partnerId);
                                            groupInfo.setGroupType("1000");
                                        }
                                        groupInfo.setGroupName(title);
                                        groupInfo.setGroupAvatar(avatarUrl);
                                        CTChatGroupInfoDbStore.instance().insertGroupInfoWithEntity(groupInfo);
                                    } else if ("chat".equalsIgnoreCase(type)) {
                                        //单聊需要同步用户信息
                                        IMUserInfo userInfo = CTChatUserInfoDbStore.instance().userForID(partnerId);
                                        // For one-to-one chat the partner's user record takes the
                                        // conversation title as nick and its avatar as portrait,
                                        // created when absent.
                                        if (userInfo != null) {
                                            userInfo.setPortraitUrl(avatarUrl);
                                            userInfo.setNick(title);
                                        } else {
                                            userInfo = new IMUserInfo();
                                            userInfo.setUserID(partnerId);
                                            userInfo.setPortraitUrl(avatarUrl);
                                            userInfo.setNick(title);
                                        }
                                        CTChatUserInfoDbStore.instance().insertUserInfo(userInfo);
                                    }
                                }
                            }
                            // One change event carries every conversation written from this page,
                            // after all of them are in the database.
                            IMLoginManager.judgeAndCacheIMUser();
                            IMConversationManager.instance().triggerConversationChangeEvent(conversationInfos);
                            /** 更新时间戳 */
                            CTChatSyncFlagStore.instance().insertSyncFlag(SYNC_COLUMN_NAME, lastMessageTime + "");

                            // Example: the first page returns haveRest true and lastMessageTime
                            // 500, so the next request sends 500; the caller's callback fires
                            // once, only after the final page, and the message pull follows it.
                            if (hasNextPage) {
                                getLatestConversationsWithLastMessageTime(lastMessageTime + "", syncType, syncTag, callBack);
                            } else {
                                if (callBack != null) {
                                    callBack.onResult(ErrorCode.SUCCESS, null, null);
                                }
                                pullMessagesByActivityConversation(syncTag, syncType);
                            }
                        } else {
                            // Here the message pull is queued before the callback, whereas the
                            // last-page branch above calls back first; the pull runs on another
                            // thread in both orders.
                            pullMessagesByActivityConversation(syncTag, syncType);
                            if (callBack != null) {
                                callBack.onResult(ErrorCode.SUCCESS, null, null);
                            }
                        }

                    } catch (Exception e) {
                        // A malformed response still lets already-stored active conversations get
                        // their messages pulled.
                        pullMessagesByActivityConversation(syncTag, syncType);
                        if (callBack != null) {
                            callBack.onResult(ErrorCode.EXCEPTION, null, null);
                        }
                    }
                } else {
                    // HTTP failure or an empty result: the caller gets FAILED, messages are still
                    // pulled for conversations already stored, and the run's tag is recorded in
                    // sessionRetryMap with 1 unless already present.
                    if (callBack != null) {
                        callBack.onResult(ErrorCode.FAILED, null, null);
                    }
                    pullMessagesByActivityConversation(syncTag, syncType);
                    if (!sessionRetryMap.containsKey(syncTag)) {
                        sessionRetryMap.put(syncTag, 1);
                    }
                }
            }
        }, 30000);
    }

    /**
     * Converts the stored cursor to a long; null, empty or unparsable text gives 0, so "-1"
     * becomes -1 while "abc" becomes 0.
     */
    private static long getLastSyncTimestampServer(String syncTimestampServer) {
        long lastSyncTime = 0;
        if (!TextUtils.isEmpty(syncTimestampServer)) {
            try {
                lastSyncTime = Long.parseLong(syncTimestampServer);
            } catch (Exception e) {
            }
        }
        return lastSyncTime;
    }

    /**
     * 获取活跃会话
     */
    private List<Conversation> getNeedSyncMsgConversations() {
        // The store may return null; the log then shows a count of 0 and the caller treats it as
        // having no active conversations.
        logger.d("getNeedSyncMsgConversations");
        List<Conversation> conversations = CTChatConversationDbStore.instance().allActiveConversations();
        logger.d("getNeedSyncMsgConversations end & count = %d", conversations != null ? conversations.size() : 0);
        return conversations;
    }
    /**
     * 按活跃会话分批拉取最新消息
     */
    private void pullMessagesByActivityConversation(final String syncTag, final int syncType) {
        // The same owner refresh as in the page request, so conversations touched during the pull
        // are compared against the current account.
        String currentUid = IMLoginManager.instance().currentAccount();
        if (TextUtils.isEmpty(ownerId) || !ownerId.equalsIgnoreCase(currentUid)) {
            ownerId = currentUid;
        }
        // Batches are built and sent on a separate worker thread, so the HTTP callback that calls
        // this method returns at once.
        ThreadUtil.threadWork(new Runnable() {
            @Override
            public void run() {
                // Start time passed to the log helper in the finally block, which measures how
                // long the batch dispatch took.
                long beginPullMessageTime = System.currentTimeMillis();
                List<Conversation> conversationInfoList = getNeedSyncMsgConversations();
                if (conversationInfoList != null && conversationInfoList.size() > 0) {
                    logger.d("enter pullMessagesFromServerByActivityConversation activity=" + conversationInfoList.size());
                    try {
                        int syncNum = 0;
                        int size = conversationInfoList.size();
                        // Batch count is size divided by 10, rounded up: 23 gives remainder 3 and
                        // three batches, 20 gives remainder 0 and two batches, 7 gives one batch.
                        int remainder = size % BULK_NUM;
                        if (size <= BULK_NUM) {
                            syncNum = 1;
                        } else {
                            if (remainder > 0) {
                                syncNum = size / BULK_NUM + 1;
                            } else {
                                syncNum = size / BULK_NUM;
                            }
                        }
                        // The counter is set before any request is sent so that every batch
                        // response has a value to count down from.
                        needSyncTimes = syncNum;
                        if (syncNum == 1) {
                            // The retry tag is the hash code of the list's toString, so a resend
                            // of the same conversations reuses the same key in messageRetryMap;
                            // the return still passes through the finally block.
                            syncLatestMessagesForConversationList(conversationInfoList, "" + conversationInfoList.toString().hashCode(), syncTag, syncType);
                            return;
                        }
                        for (int index = 0; index < syncNum; index++) {
                            int startIndex = index * BULK_NUM;
                            int endIndex;
                            // Full batches end ten past their start; only the last batch of a size
                            // that is not a multiple of ten ends at start plus remainder, for
                            // example 20 to 23.
                            if (startIndex + BULK_NUM <= size) {
                                endIndex = startIndex + BULK_NUM;
                            } else {
                                endIndex = startIndex + remainder;
                            }
                            // subList returns a view onto the active list, not a copy, and it is
                            // handed to the request builder in that form.
                            List<Conversation> bulkList = conversationInfoList.subList(index * BULK_NUM, endIndex);
                            if (bulkList != null) {
                                syncLatestMessagesForConversationList(bulkList, "" + bulkList.toString().hashCode(), syncTag, syncType);
                            }
                        }
                    } catch (Exception e) {
                        logger.d("Message_Check", "pullMessage & Exception");
                        logger.e("pullMessagesFromServer error; message = " + e.getMessage());
                        CTChatLogWriteUtil.logExceptionMessage(e, "pullMessagesFromServer");
                    } finally {
                        CTChatLogWriteUtil.logSynchronizetime(beginPullMessageTime,"message");
                        stopSync(syncTag, syncType);
                    }
                } else {
                    // With no active conversations there is nothing to pull, so the run is closed
                    // immediately.
                    stopSync(syncTag, syncType);
                }
            }
        });

    }


    /**
     * 批量拉取会话的最新消息
     * @param retryTag
     */
    private void syncLatestMessagesForConversationList(final List<Conversation> bulkList, final String retryTag
            , final String syncTag, final int syncType) {
        // Retry bookkeeping keyed by retryTag: an absent tag is a first attempt, a tag holding 0
        // is changed to 1 and the batch is sent again, and a tag holding 1 stops the run and gives
        // up. Because a failed response stores 0 and then calls this method again, each batch is
        // sent at most twice.
        try {
            if (messageRetryMap.containsKey(retryTag)) {
                int retryNum = (int) messageRetryMap.get(retryTag);
                logger.d("Retry retryNum:" + retryNum);
                if (retryNum == 1) {
                    stopSync(syncTag, syncType);
                    return;
                } else {
                    messageRetryMap.put(retryTag, 1);
                }
            }
            // Signals that message sync has begun; every response path below fires the matching
            // end event with 1.
            IMChatManager.instance().triggerMessageSyncEvent(0, false);
            long currentTimestamp = System.currentTimeMillis();
            HashMap<String, Object> requestParams = new HashMap<>();
            com.alibaba.fastjson.JSONArray latestMsgCriteria = new com.alibaba.fastjson.JSONArray();
            for (Conversation conversationInfo : bulkList) {
                if (conversationInfo != null) {
                    // Each conversation resumes from its stored MsgIdSyncAt; an empty or negative
                    // value becomes 0, so the request starts from the beginning.
                    String startmsgId = conversationInfo.getMsgIdSyncAt();
                    long msgId = 0;
                    if (!TextUtils.isEmpty(startmsgId)) {
                        msgId = StringUtil.toLong(startmsgId);
                        msgId = msgId < 0 ? 0 : msgId;
                    }
                    com.alibaba.fastjson.JSONObject criteria = new com.alibaba.fastjson.JSONObject();
                    criteria.put("pageSize", COMMON_PAGE_SIZE);
                    // Any chat type other than group becomes "chat", including values that are
                    // neither GROUP_CHAT nor CHAT.
                    String chatType = "chat";
                    if (conversationInfo.getChatType() == ConversationType.GROUP_CHAT.getValue()) {
                        chatType = "groupchat";
                    } else if (conversationInfo.getChatType() == ConversationType.CHAT.getValue()) {
                        chatType = "chat";
                    }
                    criteria.put("chatType", chatType);
                    criteria.put("endMsgId", 0);
                    criteria.put("partnerJid", conversationInfo.getConversationID());
                    criteria.put("startMsgId", msgId);
                    latestMsgCriteria.add(criteria);//增加一条会话
                }
            }
            // If every entry in the batch was null, no request is made and neither the sync-end
            // event nor stopSync fires from here.
            if (latestMsgCriteria.size() == 0) {
                return;
            }
            requestParams.put("latestMsgCriteria", latestMsgCriteria);
            String url = IMUrlConfig.getConversationLatestMessagesUrlINBulk();
            // The response lists messages per partner in convMsgs, read receipts in adviceMsgs and
            // server-id to local-id pairs in localIds; the request times out after 30000 ms.
            IMHttpClientManager.instance().asyncPostRequest(url, requestParams, new IMResultCallBack<JSONObject>() {

                @Override
                public void onResult(ErrorCode errorCode, JSONObject result, Exception exception) {
                    if (errorCode == ErrorCode.SUCCESS && result != null) {
                        try {
                            JSONArray convMsgs = result.optJSONArray("convMsgs");
                            if (convMsgs != null && convMsgs.length() != 0) {
                                JSONArray adviceMsgs = result.optJSONArray("adviceMsgs");
                                // Receipts and local-id mappings are parsed once per response and
                                // shared by every conversation in it.
                                HashMap<String, ArrayList> receiptMap = parseReceiptsMessages(adviceMsgs);

                                JSONArray localIds = result.optJSONArray("localIds");
                                HashMap<String, ArrayList> localIdMap = parseLocalIdMappingWithMsgId(localIds);

                                int convMsgsLen = convMsgs.length();
                                List<IMConversation> ctConversationInfos = new ArrayList<>();
                                for (int i = 0; i < convMsgsLen; i++) {
                                    JSONObject convMsg = convMsgs.getJSONObject(i);
                                    String partnerId = convMsg.optString("partnerJid", "");
                                    IMConversation conversationInfo = CTChatConversationDbStore.instance().conversationForId(partnerId);
                                    JSONArray messages = convMsg.optJSONArray("messages");
                                    // Partners whose message list is absent or empty are skipped
                                    // and left out of the change event.
                                    if (messages == null || messages.length() == 0) {
                                        continue;
                                    }
                                    // isSyncOne false with endMsgId -1 lets the first stored
                                    // message move the conversation's MsgIdSyncAt forward, so the
                                    // next pull starts after it.
                                    List<IMMessage> messageList = parseMessages(messages, receiptMap, localIdMap, conversationInfo, false, true, -1);
                                    ctConversationInfos.add(conversationInfo);
                                    JSONArray userInfos = convMsg.optJSONArray("userInfos");
                                    // User info sent with a conversation is written after its
                                    // messages, into group members or user records depending on
                                    // the conversation type.
                                    parseUserInfos(userInfos, conversationInfo);
                                }
                                //更新会话列表
                                IMConversationManager.instance().triggerConversationChangeEvent(ctConversationInfos);
                                IMChatManager.instance().triggerMessageSyncEvent(1, true);
                                // Only a response that carried conversation messages counts down;
                                // when the last batch arrives the counter reaches zero and
                                // stopSync runs.
                                needSyncTimes--;
                                if (needSyncTimes <= 0) {
                                    stopSync(syncTag, syncType);
                                }
                            } else {
                                // A response with no conversation messages ends the sync event as
                                // successful and leaves the batch counter unchanged.
                                IMChatManager.instance().triggerMessageSyncEvent(1, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            CTChatLogWriteUtil.logExceptionMessage(e, "pullAsyncMessagesByConversation");
                            // The tag is seeded with 0 only on its first failure, so the recursive
                            // call below takes the resend branch once and the give-up branch on a
                            // second failure.
                            if (!messageRetryMap.containsKey(retryTag)) {
                                logger.d("Retry containsKey:" + messageRetryMap.containsKey(retryTag));
                                messageRetryMap.put(retryTag, 0);
                            }
                            syncLatestMessagesForConversationList(bulkList, retryTag, syncTag, syncType);
                            IMChatManager.instance().triggerMessageSyncEvent(1, false);
                        }
                    } else {
                        if (!messageRetryMap.containsKey(retryTag)) {
                            logger.d("Retry containsKey:" + messageRetryMap.containsKey(retryTag));
                            messageRetryMap.put(retryTag, 0);
                        }
                        syncLatestMessagesForConversationList(bulkList, retryTag, syncTag, syncType);
                        IMChatManager.instance().triggerMessageSyncEvent(1, false);
                    }
                }
            }, 30000);
        } catch (Exception e) {

        }
    }

    /**
     * Fetches one conversation's messages between startMsgId and endMsgId and returns the parsed
     * list through callBack. If the stored conversation has an empty partner id, no request is
     * made and callBack is not called, while an exception, such as a missing conversation, reports
     * FAILED.
     */
    public static void syncLatestMessagesForOneConversation(final String conversationId, final long startMsgId, final long endMsgId,
                                                            final IMResultCallBack<List<IMMessage>> callBack, final boolean shouldRefreshWhenFinished) {
        try {
            final IMConversation conversationInfo = CTChatConversationDbStore.instance().conversationInfo(conversationId, false);
            if (!TextUtils.isEmpty(conversationInfo.getPartnerId())) {
                IMChatManager.instance().triggerMessageSyncEvent(0, false);
                HashMap<String, Object> requestParams = new HashMap<>();
                com.alibaba.fastjson.JSONArray latestMessageCriteria = new com.alibaba.fastjson.JSONArray();
                com.alibaba.fastjson.JSONObject criteria = new com.alibaba.fastjson.JSONObject();
                criteria.put("pageSize", COMMON_PAGE_SIZE);
                // The stored type string is sent as chatType as it is, unlike the bulk path, which
                // maps the numeric chat type.
                criteria.put("chatType", conversationInfo.getType());
                criteria.put("endMsgId", endMsgId);
                criteria.put("partnerJid", conversationInfo.getPartnerId());
                criteria.put("startMsgId", startMsgId);
                latestMessageCriteria.add(criteria);
                requestParams.put("latestMsgCriteria", latestMessageCriteria);
                String url = IMUrlConfig.getConversationLatestMessagesUrlINBulk();

                IMHttpClientManager.instance().asyncPostRequest(url, requestParams, new IMResultCallBack<JSONObject>() {
                    @Override
                    public void onResult(ErrorCode errorCode, JSONObject result, Exception exception) {
                        if (errorCode == ErrorCode.SUCCESS && result != null) {
                            JSONArray convMsgs = result.optJSONArray("convMsgs");
                            // Each of the three empty-response cases ends the sync event and
                            // reports SUCCESS with a null list rather than an empty one.
                            if (convMsgs == null || convMsgs.length() == 0) {
                                IMChatManager.instance().triggerMessageSyncEvent(1, true);
                                if (callBack != null) {
                                    callBack.onResult(ErrorCode.SUCCESS, null, null);
                                }
                                return;
                            }
                            int convMsgsLen = convMsgs.length();
                            List<IMConversation> ctConversationInfos = new ArrayList<>();
                            JSONObject converJsonObject = convMsgs.optJSONObject(0);
                            if (converJsonObject == null) {
                                IMChatManager.instance().triggerMessageSyncEvent(1, true);
                                if (callBack != null) {
                                    callBack.onResult(ErrorCode.SUCCESS, null, null);
                                }
                                return;
                            }
                            JSONArray messageArray = converJsonObject.optJSONArray("messages");
                            if (messageArray == null || messageArray.length() <= 0) {
                                IMChatManager.instance().triggerMessageSyncEvent(1, true);
                                if (callBack != null) {
                                    callBack.onResult(ErrorCode.SUCCESS, null, null);
                                }
                                return;
                            }

                            // tempEnd is the msgId of the last element in the returned array, or
                            // -1 when that element or its id is missing or not numeric; it is used
                            // below to detect a gap.
                            long tempEnd = -1;
                            JSONObject latestOB = messageArray.optJSONObject(messageArray.length() - 1);
                            if (latestOB != null) {
                                String msgId = latestOB.optString("msgId", "-1");
                                try {
                                    tempEnd = Long.valueOf(msgId);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                            JSONArray adviceMsgs = result.optJSONArray("adviceMsgs");
                            HashMap<String, ArrayList> receiptMap = parseReceiptsMessages(adviceMsgs);
                            JSONArray localIds = result.optJSONArray("localIds");
                            HashMap<String, ArrayList> localIdMap = parseLocalIdMappingWithMsgId(localIds);

                            // isSyncOne true keeps MsgIdSyncAt unchanged when endMsgId is
                            // non-zero, so loading an older range does not move the conversation's
                            // resume point.
                            List<IMMessage> messageList = parseMessages(messageArray, receiptMap, localIdMap, conversationInfo, true, shouldRefreshWhenFinished, endMsgId);
                            IMChatManager.instance().triggerMessageSyncEvent(1, true);
                            // The callback fires before the gap check, and a follow-up call reuses
                            // it, so the caller can be called back once per extra request.
                            if (callBack != null) {
                                callBack.onResult(ErrorCode.SUCCESS, messageList, null);
                            }
                            //出现漏消息，需要同步
                            if (tempEnd != -1 && tempEnd != endMsgId) {
                                if (messageList != null && messageList.size() > 1) {
                                    //结束
                                } else {
                                    IMMessage tempMsg = null;
                                    if (messageList != null && messageList.size() > 0) {
                                        tempMsg = messageList.get(0);
                                    }
                                    if (tempMsg == null || TextUtils.equals(tempMsg.getMessageId(), String.valueOf(endMsgId))) {
                                        syncLatestMessagesForOneConversation(conversationId, startMsgId, tempEnd, callBack, shouldRefreshWhenFinished);
                                    }
                                }
                            }
                            JSONArray userInfos = converJsonObject.optJSONArray("userInfos");
                            // User info is stored after the callback, so the caller may read
                            // member or user records before they are updated.
                            parseUserInfos(userInfos, conversationInfo);
                        } else {
                            // Transport failure or empty result reports FAILED and ends the sync
                            // event as unsuccessful.
                            IMChatManager.instance().triggerMessageSyncEvent(1, false);
                            if (callBack != null) {
                                callBack.onResult(ErrorCode.FAILED, null, null);
                            }
                        }
                    }
                }, 30000);
            }
        } catch (Exception e) {
            if (callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
            }
        }

    }

    /**
     * Builds a map from partner jid to receipt JSON objects taken from adviceMsgs; entries with an
     * empty partnerJid are skipped, and checkMessageHasReceiptsFlag later looks messages up in it
     * by conversation id and msgId.
     */
    private static HashMap<String, ArrayList> parseReceiptsMessages(JSONArray adviceMsgs) {
        HashMap<String, ArrayList> receiptMap = new HashMap<>();
        ArrayList receiptMsgArray = new ArrayList<>();
        if (adviceMsgs != null && adviceMsgs.length() > 0) {
            for (int i = 0; i < adviceMsgs.length(); i++) {
                JSONObject adviceObj = adviceMsgs.optJSONObject(i);
                if (adviceObj != null) {
                    String partnerJid = adviceObj.optString("partnerJid");
                    if (!TextUtils.isEmpty(partnerJid)) {
                        JSONArray adviceMsgArray = adviceObj.optJSONArray("messages");
                        if (adviceMsgArray != null && adviceMsgArray.length() > 0) {
                            for (int j = 0; j < adviceMsgArray.length(); j++) {
                                JSONObject adviceMsgObj = adviceMsgArray.optJSONObject(j);
                                if (adviceMsgObj != null) {
                                    receiptMsgArray.add(adviceMsgObj);
                                }
                            }
                        }
                        receiptMap.put(partnerJid, receiptMsgArray);
                    }
                }
            }
        }
        return receiptMap;
    }

    /**
     * Builds a map from partner jid to id-pair objects taken from each idInfos array;
     * checkMessageHasLocalID later matches their tid against a message id and copies localid.
     */
    private static HashMap<String, ArrayList> parseLocalIdMappingWithMsgId(JSONArray localIds) {
        HashMap<String, ArrayList> localIdMap = new HashMap<>();
        ArrayList localIdArray = new ArrayList<>();
        if (localIds != null && localIds.length() > 0) {
            for (int i = 0; i < localIds.length(); i++) {
                JSONObject localIdObj = localIds.optJSONObject(i);
                if (localIdObj != null) {
                    String partnerJid = localIdObj.optString("partnerJid");
                    if (!TextUtils.isEmpty(partnerJid)) {
                        JSONArray idInfoArray = localIdObj.optJSONArray("idInfos");
                        if (idInfoArray != null && idInfoArray.length() > 0) {
                            for (int j = 0; j < idInfoArray.length(); j++) {
                                JSONObject idInfoObj = idInfoArray.optJSONObject(j);
                                if (idInfoObj != null) {
                                    localIdArray.add(idInfoObj);
                                }
                            }
                        }
                        localIdMap.put(partnerJid, localIdArray);
                    }
                }
            }
        }
        return localIdMap;
    }

    /**
     * Two passes: the first turns each JSON message into an entity, dropping filtered ones,
     * entities without an id and rows marked deleted in the database; the second merges stored
     * state, inserts each entity and builds the returned list. The first kept entity also updates
     * the conversation's resume point and latest message, and one receive event carries the whole
     * list.
     */
    private static List<IMMessage> parseMessages(JSONArray messageArray, HashMap<String, ArrayList> receiptMsgMap, HashMap<String,
            ArrayList> localIdMap, IMConversation conversationInfo, boolean isSyncOne, boolean shouldRefreshWhenFinished, long endMsgId) {
        List<IMMessage> messageList = new ArrayList<>();
        // Takes the msgId of the first non-null element even if that message is later filtered
        // out; afterwards it no longer equals "0", so later elements do not replace it.
        String latestMessageId = "0";
        List<Message> messageEntityList = new ArrayList<>();
        HashMap<String, Message> messageHashMap = new HashMap<>();

        for (int i = 0; i < messageArray.length(); i++) {
            JSONObject message = messageArray.optJSONObject(i);
            if (message != null) {
                if (latestMessageId.equalsIgnoreCase("0")) {
                    latestMessageId = message.optString("msgId", "");
                }
                String msgId = message.optString("msgId", "");
                // The stored copy, if any, is passed to the entity builder, which keeps the stored
                // body instead of the server's.
                Message messageInDb = CTChatMessageDbStore.instance().messageEntiyForId(msgId);
                Message msgEntity = messageEntityWithHttpResponse(message, conversationInfo, messageInDb);

                if (msgEntity == null || TextUtils.isEmpty(msgEntity.getMessageID())) {
                    continue;
                }
                if (messageInDb != null) {
                    // A message deleted locally (delFlag 1) is not written back and does not
                    // appear in the result.
                    if(messageInDb.getDelFlag() == 1){
                        continue;
                    }
                    messageHashMap.put(msgEntity.getMessageID(), messageInDb);
                }
                messageEntityList.add(msgEntity);
            }
        }
        logger.e("conversationdid: " + conversationInfo.getPartnerId() + ", latestMessageId: " + latestMessageId);
        int entityCount = messageEntityList.size();
        for (int i = 0; i < entityCount; i++) {
            Message msgEntity = messageEntityList.get(i);
            if (msgEntity == null) {
                continue;
            }
            // Defaults for every entity; a stored copy then supplies delFlag, status and non-plain
            // read state.
            msgEntity.setNeedSync(0);
            msgEntity.setDelFlag(0);
            Message msgInDb = messageHashMap.get(msgEntity.getMessageID());
            boolean hasMessage = false;
            if (msgInDb != null) {
                hasMessage = true;
                msgEntity.setDelFlag(msgInDb.getDelFlag());
                //设置msg状态
                msgEntity.setStatus(msgInDb.getStatus());
                // The stored read state is kept only when it is neither UNREAD nor READ, so other
                // received states survive a resync while plain read or unread comes from the
                // server.
                if (msgInDb.getIsRead() != MessageReceivedStatus.UNREAD.getValue() && msgInDb.getIsRead() != MessageReceivedStatus.READ.getValue()) {
                    msgEntity.setIsRead(msgInDb.getIsRead());
                }
                if (endMsgId > 0 && isSyncOne) {
                    msgEntity.setNeedSync(0);
                }
            } else {
                // Among messages not yet stored, only the last entity of the list gets needSync 1;
                // every other entity keeps 0.
                if (i == entityCount - 1) {
                    msgEntity.setNeedSync(1);
                }
            }
            // Receipts are matched only in one-to-one chats; group messages never get receipt
            // status from this sync.
            if ("chat".equals(conversationInfo.getType())) {
                checkMessageHasReceiptsFlag(msgEntity, receiptMsgMap);
            }
            // Local ids are matched in every conversation type; an unmatched message keeps the
            // "-1" set when its entity was built.
            checkMessageHasLocalID(msgEntity, localIdMap);
            IMMessage chatMessage = CTChatMessageDbStore.instance().chatMessageFromEntity(msgEntity, conversationInfo);
            if (chatMessage != null) {

                // inDb tells listeners whether the message already existed before this sync.
                if (hasMessage) {
                    chatMessage.setInDb(1);
                } else {
                    chatMessage.setInDb(0);
                }
                ConversationType type;
                if (StringUtil.equalsIgnoreCase(conversationInfo.getType(), "groupchat")) {
                    type = ConversationType.GROUP_CHAT;
                } else {
                    type = ConversationType.CHAT;
                }
                chatMessage.setConversationType(type);
                messageList.add(chatMessage);
                // Outgoing messages returned by the server are marked SENT in both the entity and
                // the model unless they are self-revoked.
                if (msgEntity.getIoType() == MessageDirection.SEND.getValue() && msgEntity.getStatus() != MessageStatus.MINEREVOKE.getValue()) {
                    msgEntity.setStatus(MessageStatus.SENT.getValue());
                    chatMessage.setSendStatus(MessageSendStatus.SENT);
                }
                // Inserted only after the status changes above, so the stored row and the returned
                // model agree.
                CTChatMessageDbStore.instance().insertMessageWithEntity(msgEntity);

                IMMessageContent messageContent = chatMessage.getContent();
                // Audio messages start a pre-download of their file as soon as they are stored.
                if (messageContent != null && messageContent instanceof IMAudioMessage) {
                    CtripFileDownload.preLoadAudioFile(chatMessage, true, (IMAudioMessage) messageContent);
                }

                // The first kept entity drives the conversation update. In bulk sync, or single
                // sync with endMsgId 0, MsgIdSyncAt becomes its id and lastServerMsgId is filled
                // from latestMessageId only when empty or "0"; single sync with endMsgId 150 still
                // refreshes the timestamp and latest message.
                if (i == 0) {
                    if (endMsgId == 0 || !isSyncOne) {
                        logger.e("conversationdid: " + conversationInfo.getPartnerId() + ", set msgidsyncat: " + latestMessageId);
                        conversationInfo.setMsgIdSyncAt(msgEntity.getMessageID());
                        String serverMsgId = conversationInfo.getLastServerMsgId();
                        if (TextUtils.isEmpty(serverMsgId) || serverMsgId.equalsIgnoreCase("0")) {
                            logger.e("conversationdid: " + conversationInfo.getPartnerId() + ", set lastservermsgid: " + latestMessageId);
                            conversationInfo.setLastServerMsgId(latestMessageId);
                        }
                    }
                    // MsgSyncAt is refreshed from this message's timestamp on every call that
                    // stores at least one message.
                    long timeStamp = IMLibUtil.messageTimeStamp(chatMessage);
                    conversationInfo.setMsgSyncAt(timeStamp + "");
                    conversationInfo.setChatMessage(chatMessage);
                    CTChatConversationDbStore.instance().insertConversation(conversationInfo);
                    ArrayList<IMConversation> chatConversationInfos = new ArrayList<>();
                    chatConversationInfos.add(conversationInfo);
                    IMConversationManager.instance().triggerConversationChangeEvent(chatConversationInfos);
                }
            }
        }
        // Fired even when the list is empty, with the conversation's partner id as key.
        IMChatManager.instance().triggerMessageReceiveEvent(conversationInfo.getPartnerId(), messageList);

        return messageList;
    }

    /**
     * Returns null for messages the filter rejects and for revoke notices with btype "1009", which
     * update the stored target message instead; otherwise returns a new entity, filled either by
     * parseSystemMessage or by the regular path below.
     */
    private static Message messageEntityWithHttpResponse(JSONObject message,
                                                         IMConversation conversationInfo, Message messageInDb) {
        //需要筛定消息才能插入消息表里
        if (isMessageNoNeedToInsert(conversationInfo.getOwnerId(), message)) {
            return null;
        }
        String messageID = message.optString("msgId", "");
        // The integer msgtype becomes a string, falling back to UNKNOW's value when absent.
        String msgType = message.optInt("msgtype", MessageType.UNKNOW.getValue()) + "";
        String messageBody;
        if (messageInDb != null) {
            messageBody = messageInDb.getMsgBody();
        } else {
            messageBody = message.optString("messageBody", "");
        }
        //用于处理撤回消息类型
        try {
            // A body that is not JSON throws here and is ignored, keeping the msgtype value; a
            // JSON body with btype overrides it.
            JSONObject messageBodyJSON = new JSONObject(messageBody);
            msgType = messageBodyJSON.optString("btype", "" + msgType);
            if (msgType.equalsIgnoreCase("1009")) {
                //撤回消息，更新本地消息的撤回状态
                if (!TextUtils.isEmpty(messageBody)) {
                    // The revoke status goes by operator: the current account gives SELF_REVOKE,
                    // "system" gives SYSTEM_REVOKE, and anyone else gives OTHER_REVOKE; the
                    // message is rewritten only when the stored copy converts to a model.
                    IMMessage msgInDB = CTChatMessageDbStore.instance().chatMessageFromEntity(messageInDb, conversationInfo);
                    String operator = messageBodyJSON.optString("operator");
                    if (msgInDB != null) {
                        String currentAccount = IMLoginManager.instance().currentAccount();
                        if (operator.equalsIgnoreCase(currentAccount)) {//撤回者为本人
                            msgInDB.setSendStatus(MessageSendStatus.SELF_REVOKE);
                        } else if (operator.equalsIgnoreCase("system")) {
                            msgInDB.setReceivedStatus(MessageReceivedStatus.SYSTEM_REVOKE);
                        } else {
                            msgInDB.setReceivedStatus(MessageReceivedStatus.OTHER_REVOKE);
                        }
                        CTChatMessageDbStore.instance().insertMessage(msgInDB);
                    }
                }
                return null;
            }
        } catch (Exception e) {
        }
        Message messageEntity = new Message();
        //统一处理通知消息
        if (!parseSystemMessage(conversationInfo, messageEntity, message)) {
            // In group chats the sender comes from parseGroupChatSender on fromJid, while
            // one-to-one senders use the bare name.
            String from = XmppUtil.parseBareName(message.optString("fromJid", ""));
            String to = XmppUtil.parseBareName(message.optString("toJid", ""));
            if ("groupchat".equals(conversationInfo.getType())) {
                from = XmppUtil.parseGroupChatSender(message.optString("fromJid", ""));
            }
            messageEntity.setMsgFrom(from);
            messageEntity.setMsgTo(to);
            messageEntity.setConversationID(conversationInfo.getPartnerId());
            // bizType must be present and numeric, otherwise Integer.parseInt throws out of this
            // method and out of parseMessages.
            messageEntity.setBizType(Integer.parseInt(message.optString("bizType", "")));
            //设置消息发送方向
            boolean isRead = message.optBoolean("isread", false);
            int status = message.optInt("status");
            // Direction depends only on whether the sender equals the conversation owner, compared
            // ignoring case.
            boolean isFromSelf = conversationInfo.getOwnerId().equalsIgnoreCase(from);
            messageEntity.setIoType(isFromSelf ? MessageDirection.SEND.getValue() : MessageDirection.RECEIVE.getValue());
            // Server status 2 maps to MINEREVOKE or OTHERREVOKE by direction, and 3 to
            // SYSTEMREVOKE; any other status is READ with SENT or PLAYED when self-sent or already
            // read, and UNREAD with UNPLAY otherwise.
            if (status == 2) {//撤回
                messageEntity.setIsRead(isRead ? MessageReceivedStatus.READ.getValue() : MessageReceivedStatus.UNREAD.getValue());
                messageEntity.setStatus(isFromSelf ? MessageStatus.MINEREVOKE.getValue() : MessageStatus.OTHERREVOKE.getValue());
            } else if (status == 3) { //系统撤回
                messageEntity.setIsRead(isRead ? MessageReceivedStatus.READ.getValue() : MessageReceivedStatus.UNREAD.getValue());
                messageEntity.setStatus(MessageStatus.SYSTEMREVOKE.getValue());
            } else  if (isFromSelf || isRead) {
                messageEntity.setIsRead(MessageReceivedStatus.READ.getValue());
                messageEntity.setStatus(isFromSelf ? MessageSendStatus.SENT.getValue() : MessageStatus.PLAYED.getValue());
            } else {
                messageEntity.setIsRead(MessageReceivedStatus.UNREAD.getValue());
                messageEntity.setStatus(MessagePlayStatus.UNPLAY.getValue());
            }
            // "-1" stays the local id unless checkMessageHasLocalID finds a match in the response.
            messageEntity.setLocalID("-1");
            messageEntity.setMessageID(messageID);
            messageEntity.setMsgBody(messageBody);
            messageEntity.setMsgType(msgType);
            messageEntity.setThreadID(message.optString("threadId", ""));
            // A missing createTime falls back to the current time; a non-numeric one makes
            // parseLong throw.
            messageEntity.setTimestamp(Long.parseLong(message.optString("createTime", ChatDateUtil.getCurrentCalendar().getTimeInMillis() + "")));
            messageEntity.setDelFlag(0);
        }
        return messageEntity;
    }


    /**
     * 系统消息统一处理(可以拓展)。
     *
     *
     * **/
    private static boolean parseSystemMessage(IMConversation conversationInfo, Message messageEntity, JSONObject message) {
        // Returns true for the types it handles. For 1001, 1002, 1003, 1006 and 1007 it fills the
        // entity with a tip message, except 1001 to 1003 with an empty tip, which return true
        // early with the entity untouched. For 1004, 1005, 1021 and 1022 it returns true without
        // filling anything, and for other types or any exception, including a missing messageBody,
        // it returns false.
        boolean canInsert = false;
        try {
            String messageBody = message.getString("messageBody");
            String conversationId = XmppUtil.parseBareName(message.optString("fromJid", ""));
            int msgType = message.optInt("msgtype", MessageType.UNKNOW.getValue());
            switch (msgType) {
                case 1001:
                case 1002:
                case 1003:
                case 1006:
                case 1007:
                    String from = XmppUtil.parseGroupChatSender(message.optString("fromJid", ""));
                    String to = XmppUtil.parseBareName(message.optString("toJid", ""));
                    String currentUid = IMLoginManager.instance().currentAccount();
                    // A notice not addressed to the current account goes on only when its sender
                    // is "system"; otherwise false sends it down the regular path.
                    if (TextUtils.isEmpty(to) || !to.equalsIgnoreCase(currentUid)) {
                        if (from.equals("system")) {
                        } else {
                            return false;
                        }
                    }
                    JSONObject jsonBody = new JSONObject(messageBody);
                    String tip = jsonBody.optString("tip");
                    if (msgType == 1001 || msgType == 1002 ||
                            msgType == 1003) {
                        if (TextUtils.isEmpty(tip)) {
                            return true;
                        }
                    }
                    //1007消息可见时，以消息内容作为提示
                    if (msgType == 1007) {
                        // A nested content object is checked first; when it or the body has
                        // isPresent true, its JSON text replaces the tip as the stored body.
                        if (jsonBody.has("content")) {
                            JSONObject content = jsonBody.getJSONObject("content");
                            boolean isPresent =content.optBoolean("isPresent", false);
                            if (isPresent) {
                                tip = content.toString();
                            }
                        } else {
                            boolean isPresent = jsonBody.optBoolean("isPresent", false);
                            if (isPresent) {
                                tip = jsonBody.toString();
                            }
                        }
                    }

                    boolean isFromSelf = currentUid.equalsIgnoreCase(from);
                    messageEntity.setConversationID(conversationId);
                    messageEntity.setBizType(Integer.parseInt(message.optString("bizType", "")));
                    //设置消息发送方向
                    boolean isRead = true;
                    messageEntity.setIoType(isFromSelf ? MessageDirection.SEND.getValue() : MessageDirection.RECEIVE.getValue());
                    if (isFromSelf || isRead) {
                        messageEntity.setIsRead(MessageReceivedStatus.READ.getValue());
                        messageEntity.setStatus(isFromSelf ? MessageSendStatus.SENT.getValue() : MessagePlayStatus.PLAY.getValue());
                    } else {
                        messageEntity.setIsRead(MessageReceivedStatus.UNREAD.getValue());
                        messageEntity.setStatus(MessagePlayStatus.UNPLAY.getValue());
                    }
                    messageEntity.setLocalID("-1");
                    messageEntity.setMessageID(message.optString("msgId", ""));
                    // The stored body is the tip text or JSON derived above, not the original
                    // messageBody.
                    messageEntity.setMsgBody(tip);
                    messageEntity.setMsgFrom(from);
                    messageEntity.setMsgTo(to);
                    messageEntity.setMsgType(message.optInt("msgtype", MessageType.UNKNOW.getValue()) + "");
                    messageEntity.setThreadID(message.optString("threadId", ""));
                    messageEntity.setTimestamp(Long.parseLong(message.optString("createTime", ChatDateUtil.getCurrentCalendar().getTimeInMillis() + "")));
                    messageEntity.setDelFlag(0);
                    canInsert = true;
                    break;
                case 1004:
                case 1005:
                case 1021:
                case 1022:
                    canInsert = true;
                    break;
                default:
                    canInsert = false;
                    break;
            }
        } catch (Exception e) {
        }
        return canInsert;
    }



    /**
     * 只筛选系统消息
     *
     * **/
    private static boolean isMessageNoNeedToInsert(String uid, JSONObject message) {
        // Returns true when the message should be skipped. Types 1001, 1002, 1003, 1006 and 1007
        // addressed to uid are skipped when 1001 to 1003 have an empty tip, when 1007 has
        // isPresent false, or when 1007 carries action "NBZ03" to the current account; if not
        // addressed to uid they are kept. Types 1004, 1005, 1021 and 1022 are always skipped,
        // other types are kept, and an exception keeps the message.
        boolean canInsert = false;
        try {
            String messageBody = message.getString("messageBody");
            String conversationId = XmppUtil.parseGroupChatSender(message.optString("fromJid", ""));
            int msgType = message.optInt("msgtype", -1);
            switch (msgType) {
                case 1001:
                case 1002:
                case 1003:
                case 1006:
                case 1007:
                    String to = XmppUtil.parseBareName(message.optString("toJid", ""));
                    // uid is the conversation's owner id, while the NBZ03 check below compares
                    // against the current account instead.
                    if (TextUtils.isEmpty(to) || !to.equalsIgnoreCase(uid)) {
                        return false;
                    }
                    JSONObject jsonBody = new JSONObject(messageBody);
                    String tip = jsonBody.optString("tip");
                    if (msgType == 1001 || msgType == 1002 ||
                            msgType == 1003) {
                        if (TextUtils.isEmpty(tip)) {
                            return true;
                        }
                    }
                    //1007消息不可见，或本人收到NBZ03动作时，不需要存储
                    if (msgType == 1007) {
                        // isPresent defaults to true here, so a 1007 notice without that flag is
                        // kept; parseSystemMessage defaults it to false when choosing the tip.
                        boolean isPresent = jsonBody.optBoolean("isPresent", true);
                        if (!isPresent) {
                            return true;
                        }
                        String currentUid = IMLoginManager.instance().currentAccount();
                        String imuid = XmppUtil.parseBareName(message.optString("toJid", ""));
                        boolean isReceive = currentUid.equalsIgnoreCase(imuid);
                        if (isReceive && TextUtils.equals("NBZ03", jsonBody.optString("action"))) {
                            return true;
                        }
                    }
                    break;
                case 1004:
                case 1005:
                case 1021:
                case 1022:
                    canInsert = true;
                    break;
                default:
                    canInsert = false;
                    break;
            }
        } catch (Exception e) {
        }
        return canInsert;
    }



    /**
     * Upserts each listed user as a group member for groupchat conversations or as a user record
     * for chat conversations; other types are ignored, and an exception ends the loop with earlier
     * users already written.
     */
    private static void parseUserInfos(JSONArray userInfos, IMConversation conversationInfo) {
        if (userInfos == null || userInfos.length() == 0) {
            return;
        }
        try {
            int userInfosLen = userInfos.length();
            for (int i = 0; i < userInfosLen; i++) {
                JSONObject user = userInfos.getJSONObject(i);
                String userId = user.optString("jid", "");
                String nickName = user.optString("nickName", "");
                String avatar = user.optString("avatar", "");
                String memoName = user.optString("memoName", "");
                String memoNote = user.optString("memoNote", "");
                String cName = user.optString("ctripName", "");
                String sex = user.optString("gender", "");
                //群聊需要管理群组成员信息
                if ("groupchat".equals(conversationInfo.getType())) {
                    //管理群组成员信息
                    IMGroupMember member = CTChatGroupMemberDbStore.instance().getGrogupMember(conversationInfo.getPartnerId(), userId);

                    // An existing member's contact info is reused so fields not set here stay
                    // intact; a missing one is created keyed by the user id.
                    ContactInfo info;
                    if (member == null) {
                        member = new IMGroupMember();
                        info = new ContactInfo();
                        info.setContactId(userId);
                    } else {
                        info = member.getContactInfo();
                        if (info == null) {
                            info = new ContactInfo();
                            info.setContactId(userId);
                        }
                    }
                    // Group members always take the server's memo fields, even when empty, and
                    // cName becomes both the member user name and the contact nick name.
                    member.setGroupId(conversationInfo.getPartnerId());
                    member.setUserId(userId);
                    member.setNick(nickName);
                    member.setPortraitUrl(avatar);
                    member.setUserName(cName);

                    info.setMemoName(memoName);
                    info.setMemoNote(memoNote);
                    info.setAvatar(avatar);
                    info.setNickName(cName);
                    info.setGender(sex);
                    member.setContactInfo(info);

                    CTChatGroupMemberDbStore.instance().insertGroupMember(member);

                } else if ("chat".equals(conversationInfo.getType())) {
                    IMUserInfo userInfo = CTChatUserInfoDbStore.instance().userForID(userId);
                    ContactInfo info;
                    if (userInfo == null) {
                        userInfo = new IMUserInfo();
                        info = new ContactInfo();
                        info.setContactId(userId);
                    } else {
                        info = userInfo.getContactInfo();
                        if (info == null) {
                            info = new ContactInfo();
                            info.setContactId(userId);
                        }
                    }
                    userInfo.setUserID(userId);
                    userInfo.setNick(nickName);
                    userInfo.setPortraitUrl(avatar);

                    info.setMemoName(memoName);
                    // For one-to-one users an empty memoNote keeps the stored note, while memoName
                    // is always overwritten.
                    if (!TextUtils.isEmpty(memoNote)) {
                        info.setMemoNote(memoNote);
                    }

                    info.setAvatar(avatar);
                    info.setNickName(nickName);
                    info.setNickName(cName);
                    info.setGender(sex);

                    userInfo.setContactInfo(info);
                    CTChatUserInfoDbStore.instance().insertUserInfo(userInfo);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 检查消息是否已有回执，有则记录回执状态和时间
     */
    private static void checkMessageHasReceiptsFlag(Message message, HashMap<String, ArrayList> receiptMsgMap) {
        // Linear scan of the conversation's receipts; the first entry whose msgId equals the
        // message id sets receipt status 2 and the receipt createTime, and the scan stops there.
        if (receiptMsgMap == null || !receiptMsgMap.containsKey(message.getConversationID())) {
            return;
        }
        ArrayList receiptMsgArray = receiptMsgMap.get(message.getConversationID());

        for (int j = 0; j < receiptMsgArray.size(); j++) {
            JSONObject receiptMsgObj = (JSONObject) receiptMsgArray.get(j);
            if (receiptMsgObj != null) {
                String msgId = receiptMsgObj.optString("msgId");
                if (message.getMessageID().equals(msgId)) {
                    message.setReceiptStatus(2);
                    message.setReceiptTime(receiptMsgObj.optLong("createTime"));
                    return;
                }
            }
        }
    }

    /**
     * Looks up the conversation's id pairs and copies localid from the first entry whose tid
     * equals the message id; with no match the local id stays as it was.
     */
    private static void checkMessageHasLocalID(Message message, HashMap<String, ArrayList> localIdMap) {
        if (localIdMap == null || !localIdMap.containsKey(message.getConversationID())) {
            return;
        }
        ArrayList localIdArray = localIdMap.get(message.getConversationID());
        for (int j = 0; j < localIdArray.size(); j++) {
            JSONObject localIdObj = (JSONObject) localIdArray.get(j);
            if (localIdObj != null) {
                String msgId = localIdObj.optString("tid");
                if (message.getMessageID().equals(msgId)) {
                    String localId = localIdObj.optString("localid");
                    message.setLocalID(localId);
                    return;
                }
            }
        }
    }

    /**
     * Fetches partner and setting details for one conversation and upserts its title, avatar,
     * update time and block flag, plus the user record for chat partners. A null conversation
     * reports EXCEPTION at once, and a missing partnerInfo throws inside the try and is also
     * reported as EXCEPTION; the request times out after 15000 ms.
     */
    public static void updateConversationInfo(final IMConversation conversation, final IMResultCallBack callBack) {
        if (conversation == null) {
            if (callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, conversation, null);
            }
            return;
        }
        String url = IMUrlConfig.getGroupSettingInfoURL();
        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("partnerId", conversation.getPartnerId());
        requestParams.put("chatType", StringUtil.toLowerCase(conversation.getType()));
        requestParams.put("size", 0);
        IMHttpClientManager.instance().asyncPostRequest(url, requestParams, new IMResultCallBack<JSONObject>() {
            @Override
            public void onResult(ErrorCode errorCode, JSONObject result, Exception exception) {
                if (errorCode == ErrorCode.SUCCESS && result != null) {
                    try {
                        JSONObject groupInfo = result.optJSONObject("groupInfo");
                        JSONObject partnerSettingObj = result.optJSONObject("partnerSetting");
                        JSONObject partnerInfo = result.optJSONObject("partnerInfo");
                        String title = partnerInfo.optString("name", "");
                        String avatarUrl = partnerInfo.optString("avatar", "");
                        // A conversation not yet stored is created from the passed one's type,
                        // partner id and bizType so the write below has a row to insert.
                        IMConversation conversationInfo = CTChatConversationDbStore.instance().conversationInfo(conversation.getPartnerId(), false);
                        if (conversationInfo == null) {
                            conversationInfo = new IMConversation();
                            conversationInfo.setType(StringUtil.toLowerCase(conversation.getType()));
                            conversationInfo.setPartnerId(conversation.getPartnerId());
                            conversationInfo.setBizType(conversation.getBizType());
                        }
                        conversationInfo.setAvatarUrl(avatarUrl);
                        conversationInfo.setTitle(title);
                        conversationInfo.setUpdateAt(ChatDateUtil.getCurrentCalendar().getTimeInMillis() + "");
                        // Only one-to-one partners have a user record updated; nick, portrait and
                        // contact fields all come from partnerInfo.
                        if (conversation.getType().equalsIgnoreCase("chat")) {
                            IMUserInfo chatUserInfo = CTChatUserInfoDbStore.instance().userForID(conversation.getPartnerId());
                            if (chatUserInfo == null) {
                                chatUserInfo = new IMUserInfo();
                                chatUserInfo.setUserID(conversation.getPartnerId());
                            }
                            chatUserInfo.setNick(title);
                            chatUserInfo.setPortraitUrl(avatarUrl);
                            ContactInfo chatContactInfo = chatUserInfo.getContactInfo();
                            if (chatContactInfo == null) {
                                chatContactInfo = new ContactInfo();
                                chatContactInfo.setContactId(conversation.getPartnerId());
                            }
                            chatContactInfo.setNickName(title);
                            chatContactInfo.setAvatar(avatarUrl);
                            String memoName = partnerInfo.optString("memoName", "");
                            chatContactInfo.setMemoName(memoName);
                            String gender = partnerInfo.optString("gender", "");
                            chatContactInfo.setGender(gender);
                            chatUserInfo.setContactInfo(chatContactInfo);
                            CTChatUserInfoDbStore.instance().insertUserInfo(chatUserInfo);
                        }
                        // The block flag changes only when the response includes partnerSetting;
                        // otherwise the stored value stays.
                        if (partnerSettingObj != null) {
                            boolean isBlock = partnerSettingObj.optBoolean("isBlock", false);
                            conversationInfo.setIsBlock(isBlock);
                        }
                        CTChatConversationDbStore.instance().insertConversation(conversationInfo, false);
                        if (callBack != null) {
                            callBack.onResult(ErrorCode.SUCCESS, conversationInfo, null);
                        }
                    } catch (Exception e) {
                        if (callBack != null) {
                            callBack.onResult(ErrorCode.EXCEPTION, null, e);
                        }
                    }
                } else {
                    if (callBack != null) {
                        callBack.onResult(ErrorCode.FAILED, null, exception);
                    }
                }
            }
        }, 15000);
    }

    /**
     * 开始同步会话或消息
     *
     * @param syncTag 获取任务ID，后期区分
     * @param syncType 同步类型
     *
     */
    private static synchronized void startSync(String syncTag, int syncType) {
    	// Synchronized on the class together with stopSync. It records the start time for this
    	// syncType, used by stopSync for the duration log, marks the run as in progress and fires
    	// the sync-start event.
    	System.out.println("im chat list sync start");
        long current = ChatDateUtil.getCurrentCalendar().getTimeInMillis();
        lastSyncTimeStamp.put(syncType, current);
        syncTasks++;
        lastSyncTime = current;
        syncStatus = 0;
        IMConversationManager.instance().triggerConversationSyncEvent(0, false);
    }

    /**
     * 停止同步
     *
     */
    private static synchronized void stopSync(String syncTag, int syncType) {
        // Once a run has stopped, further calls return here until the next startSync sets status
        // 0, so the several batch paths that call stopSync produce only one finish event per run.
        if (syncStatus == 1) {
            return;
        }

        // If no start time was recorded for this type, the base is 0 and waitTime equals the
        // current epoch milliseconds.
        long lastSyncTime = 0;
        if (lastSyncTimeStamp.containsKey(syncType)) {
            lastSyncTime = lastSyncTimeStamp.get(syncType);
        }
        long waitTime = ChatDateUtil.getCurrentCalendar().getTimeInMillis() - lastSyncTime;
        // Zeroing the counter lets isCanSync allow the next sync immediately, whatever the
        // throttle interval.
        syncTasks = 0;

        try {
            lastSyncTimeStamp.put(syncType, 0L);
            sessionRetryMap.remove(syncTag);
        } catch (Exception e) {
            logger.e("error when stopSync", e);
        } finally {
            // The finish broadcast, status change, end event and monitor log run even if clearing
            // the maps threw; the monitor takes seconds, so 4500 ms is logged as 4.5.
            sendSyncFinishBroadCast();
            syncStatus = 1;
            IMConversationManager.instance().triggerConversationSyncEvent(1, false);
            System.out.println("im chat list sync stop");

            //增加耗时监控
            Map<String, String> logParams = new HashMap<String, String>();
            CtripActionLogUtil.logMonitor("o_im_syncActiveConversations_ExpB",
                    waitTime / 1000.0, logParams);
        }
    }

    /**
     * 是否可以发起同步
     *
     * @param syncType 同步请求类型
     */
    private static boolean isCanSync(int syncType) {
        // With no run counted, a sync may always start. Otherwise it may start only once 30 s have
        // passed since the last start: started 10 s ago gives false, 40 s ago gives true.
        if (syncTasks <= 0) {
            return true;
        }
        long time = ChatDateUtil.getCurrentCalendar().getTimeInMillis() - lastSyncTime;

        return time < MIN_SYNC_TIME ? false : true;
    }

    private static boolean getIMExpSyncConversations(Context context) {
        boolean isReadDBSuccess = false;
        // The open helper is fetched on each call; a null helper or any exception gives false.
        CTChatSQLiteOpenHelper chatSQLiteOpenHelper = CTChatDbStore.instance().getOpenHelper();
        if (chatSQLiteOpenHelper != null) {
            try {
                SQLiteDatabase readDataBase = chatSQLiteOpenHelper.getReadableDatabase();
                if (readDataBase != null) {
                    int version = readDataBase.getVersion();
                    // A database version other than 6 is upgraded before syncing, and the method
                    // still returns true afterwards.
                    if (version != 6) {
                        CTChatDbStore.instance().upgradeDatabase();
                    }
                    isReadDBSuccess = true;
                }
            } catch (Exception e) {
            }
        }
        return isReadDBSuccess;
    }

    /**
     * Resets the run counter, the session retry map and the status; lastSyncTimeStamp and
     * messageRetryMap keep their contents.
     */
    private static void clearSyncTasks() {
        syncTasks = 0;
        sessionRetryMap.clear();
        syncStatus = 0;
    }

    /**
     * True while a started run has not been stopped or cleared.
     */
    private static boolean isSyncing() {
        return syncTasks > 0;
    }

    private static void sendSyncFinishBroadCast() {
        // Delivered through LocalBroadcastManager, so only receivers registered in this app
        // process get the finish signal.
        Intent it = new Intent("com.ctrip.chat.sync.finish");
        LocalBroadcastManager.getInstance(BaseContextUtil.getApplicationContext()).sendBroadcast(it);
    }

    /**
     * 0 from class load, or from startSync, until stopSync runs; 1 afterwards.
     */
    public int getSyncStatus() {
        return syncStatus;
    }
}
