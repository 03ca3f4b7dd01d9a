package com.ctrip.implus.lib.manager;

import android.common.lib.logcat.L;
import android.text.TextUtils;

import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.database.record.ContactRecord;
import com.ctrip.implus.lib.database.record.ConversationRecord;
import com.ctrip.implus.lib.database.record.MessageRecord;
import com.ctrip.implus.lib.database.record.SyncFlagRecord;
import com.ctrip.implus.lib.listener.OnConversationChangedListener;
import com.ctrip.implus.lib.listener.OnUnreadMsgCountListener;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GetConsInfoByGidsResp;
import com.ctrip.implus.lib.model.GetConsInfoByGidsRespDetail;
import com.ctrip.implus.lib.model.SearchInfo;
import com.ctrip.implus.lib.model.StartChatC2ORequestParam;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.network.model.ChatDetailItemInfo;
import com.ctrip.implus.lib.network.model.GetConListResp;
import com.ctrip.implus.lib.network.model.StartChatResponse;
import com.ctrip.implus.lib.network.request.CreateChatB2BRequest;
import com.ctrip.implus.lib.network.request.CreateChatB2ORequest;
import com.ctrip.implus.lib.network.request.FinishConversationRequest;
import com.ctrip.implus.lib.network.request.GetChatDetailInfoRequest;
import com.ctrip.implus.lib.network.request.GetConsInfoByGidsRequest;
import com.ctrip.implus.lib.network.request.GetConversationListRequest;
import com.ctrip.implus.lib.network.request.GetLatestConversationByGidRequest;
import com.ctrip.implus.lib.network.request.GetLatestConversationRequest;
import com.ctrip.implus.lib.network.request.GetLatestSingleChatRequest;
import com.ctrip.implus.lib.network.request.GetSystemNoticeRequest;
import com.ctrip.implus.lib.network.request.SearchConversationRequest;
import com.ctrip.implus.lib.network.request.SetConversationStar;
import com.ctrip.implus.lib.network.request.StartChatB2CRequest;
import com.ctrip.implus.lib.network.request.StartChatC2ORequest;
import com.ctrip.implus.lib.network.request.TransferOwnerRequest;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.ConversationChannel;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话数据管理类
 */
public class IMPlusConManager implements IMPlusConversationService, OnConversationChangedListener, IMPlusManager {

    private static final String DEFAULT_LISTENER_KEY = "default_key";
    /**
     * The instance is created eagerly. Both listener collections stay null until first use and are
     * plain collections with no locking.
     */
    private static IMPlusConManager mInstance = new IMPlusConManager();
    private Map<String, OnConversationChangedListener> conversationChangedMap;
    private List<OnUnreadMsgCountListener> unreadMsgCountListeners;

    public static IMPlusConManager instance() {
        return mInstance;
    }

    /**
     * 初始化会话管理类
     */
    @Override
    public void initialize() {
        // Changes from the default channel are routed into this instance. Resetting the unread
        // list drops any unread listeners registered earlier, while conversation listeners are
        // kept.
        IMPlusChannelManager.getInstance().getDefaultChannel().setOnConversationChangedListener(this);
        unreadMsgCountListeners = null;
    }

    /**
     * 注册会话变化监听器
     *
     * @param key      监听器KEY值
     * @param listener 会话变化的监听器
     */
    @Override
    public void addConversationChangedListener(String key, OnConversationChangedListener listener) {
        L.d("enter addOnConversationChangedListener method; listenerKey = " + key + ", listener = " + listener);

        if (listener != null) {
            if (conversationChangedMap == null) {
                conversationChangedMap = new HashMap<>();
            }

            // An empty or null key falls back to DEFAULT_LISTENER_KEY, whose listener receives
            // every change (see onChanged).
            if (TextUtils.isEmpty(key)) {
                key = DEFAULT_LISTENER_KEY;
            }

            // Keys are lower-cased, so registration is case-insensitive. There is one listener per
            // key, and a later put replaces the earlier listener.
            key = key.toLowerCase();
            conversationChangedMap.put(key, listener);
        }
    }

    /**
     * 反注册会话变化监听器
     *
     * @param key      监听器KEY值
     * @param listener 会话变化的监听器
     */
    @Override
    public void removeConversationChangedListener(String key, OnConversationChangedListener listener) {
        L.d("enter removeOnConversationChangedListener method; listenerKey = " + key);

        if (conversationChangedMap != null) {
            if (TextUtils.isEmpty(key)) {
                key = DEFAULT_LISTENER_KEY;
            }

            key = key.toLowerCase();
            if (conversationChangedMap.containsKey(key)) {
                // A null listener removes whatever is registered under the key. Otherwise only the
                // same instance is removed, so unregistering an old listener cannot drop a newer
                // one under that key.
                if (listener == null || conversationChangedMap.get(key) == listener) {
                    conversationChangedMap.remove(key);
                }
            }
        }
    }

    /**
     * 注册未读消息监听器
     *
     * @param listener 未读消息监听器
     */
    @Override
    public void addUnreadMsgCountListener(OnUnreadMsgCountListener listener) {
        if (listener != null) {
            if (unreadMsgCountListeners == null) {
                unreadMsgCountListeners = new ArrayList<>();
            }

            // A listener added twice is kept once and notified once.
            if (!unreadMsgCountListeners.contains(listener)) {
                unreadMsgCountListeners.add(listener);
            }
        }
    }

    /**
     * 反注册未读消息监听器
     *
     * @param listener 未读消息监听器
     */
    @Override
    public void removeUnreadMsgCountListener(OnUnreadMsgCountListener listener) {
        if (listener != null) {
            if (unreadMsgCountListeners != null && unreadMsgCountListeners.contains(listener)) {
                unreadMsgCountListeners.remove(listener);
            }
        }
    }

    /**
     * 通知未读消息数量变化
     */
    public void onUnreadMsgCountChanged() {
        if (unreadMsgCountListeners != null && unreadMsgCountListeners.size() > 0) {
            // The count is queried once and passed to every listener. With no listeners the query
            // is skipped.
            long unread = getUnReadMsgCount();

            L.d("will notify unread msg count changed = " + unread);

            for (OnUnreadMsgCountListener listener : unreadMsgCountListeners) {
                if (listener != null) {
                    listener.onAllUnreadMsgCountChanged(unread);
                }
            }
        }
    }

    /**
     * 开始会话数据的增量同步
     */
    @Override
    public void startConSync() {
        IMPlusConSyncManager.instance().startConSync();
    }

    /**
     * 停止会话数据的增量同步
     */
    @Override
    public void stopConSync() {
        IMPlusConSyncManager.instance().stopConSync();
    }

    /**
     * 通知会话变化的监听器
     *
     * @param conversations 变化的会话的集合
     */
    @Override
    public void onChanged(List<Conversation> conversations) {
        // An empty change list or an empty listener map produces no callbacks.
        if (CollectionUtils.isEmpty(conversations)) {
            return;
        }

        if (CollectionUtils.isEmpty(conversationChangedMap)) {
            return;
        }

        // Each conversation goes to the listener registered under its partner id.
        for (Conversation con : conversations) {
            if (con != null) {
                String partnerKey = con.getPartnerId() == null ? null : con.getPartnerId().toLowerCase();
                if (conversationChangedMap.containsKey(partnerKey)) {
                    if (conversationChangedMap.get(partnerKey) != null) {
                        conversationChangedMap.get(partnerKey).onChanged(con);
                    }
                }
            }
        }

        // The default listener receives the whole list once, after the partner listeners.
        if (conversationChangedMap.containsKey(DEFAULT_LISTENER_KEY)) {
            if (conversationChangedMap.get(DEFAULT_LISTENER_KEY) != null) {
                conversationChangedMap.get(DEFAULT_LISTENER_KEY).onChanged(conversations);
            }
        }
    }

    /**
     * 通知会话变化的监听器
     *
     * @param conversation 变化的会话
     */
    @Override
    public void onChanged(Conversation conversation) {
        if (conversationChangedMap != null && conversationChangedMap.size() > 0) {
            if (conversation != null) {
                // A single change is delivered to the partner listener first, then to the default
                // listener.
                String partnerKey = conversation.getPartnerId() == null ? null : conversation.getPartnerId().toLowerCase();
                if (conversationChangedMap.containsKey(partnerKey)) {
                    if (conversationChangedMap.get(partnerKey) != null) {
                        conversationChangedMap.get(partnerKey).onChanged(conversation);
                    }
                }

                if (conversationChangedMap.containsKey(DEFAULT_LISTENER_KEY)) {
                    if (conversationChangedMap.get(DEFAULT_LISTENER_KEY) != null) {
                        conversationChangedMap.get(DEFAULT_LISTENER_KEY).onChanged(conversation);
                    }
                }
            }
        }
    }

    /**
     * 从本地获取一个会话
     *
     * @param partnerId 会话伙伴id（客户则是会话所在的群的groupid，虚拟人则是客户的customeruid）
     * @param callBack  回调函数
     */
    @Override
    public void getConversation(final String partnerId, final ResultCallBack<Conversation> callBack) {
        L.d("enter getConversation method");

        // The store is read on a background thread, and the callback runs on that thread. It
        // reports SUCCESS even when no row exists and the conversation is null.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                Conversation conversation = ConversationRecord.getInstance().queryConversation(partnerId);

                if (callBack != null) {
                    callBack.onResult(ResultCallBack.StatusCode.SUCCESS, conversation, null);
                }
            }
        });
    }

    /**
     * 获取一个会话
     *
     * @param partnerId 会话的伙伴id（群的groupid，或者session的customeruid）
     * @param callBack  回调函数
     */
    @Override
    public void requestConversation(ConversationType type, final String partnerId, final ResultCallBack<Conversation> callBack) {
        L.d("enter getConversation method");

        // Only GROUP issues a request. For any other type the method returns without calling the
        // callback.
        if (type == ConversationType.GROUP) {
            final GetLatestConversationByGidRequest request = new GetLatestConversationByGidRequest();

            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("gid", partnerId);
            request.setRequestParams(requestParams);

            request.setCallBack(new ResultCallBack() {
                @Override
                public void onResult(StatusCode statusCode, Object object, String message) {
                    if (statusCode == StatusCode.SUCCESS && object instanceof Conversation) {
                        Conversation conversation = (Conversation) object;
                        LogTraceUtils.logHttpRequest(request, statusCode, message, conversation.toString());
                        //在数据库插入会话
                        ConversationRecord.getInstance().insertConversation(conversation);
                        // The callback receives the row read back after the insert, not the server
                        // object, so it sees the stored state.
                        Conversation con = ConversationRecord.getInstance().queryConversation(conversation.getPartnerId());
                        if (callBack != null) {
                            callBack.onResult(StatusCode.SUCCESS, con, null);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onResult(StatusCode.FAILED, null, null);
                        }

                        LogTraceUtils.logHttpRequest(request, statusCode, message, "");
                    }
                }
            });

            request.makeRequest();
        }
    }

    /**
     * 从本地分页的方式获取全部会话的列表
     *
     * @param csTime   会话的lastactivetime，即会话最后活动的时间
     * @param pageSize 一次分页获取的个数
     * @param type     会话的类型
     * @param status   会话的状态
     * @param callBack 回调函数
     */
    @Override
    public void getConversations(final long csTime, final int pageSize, final ConversationType type,
                                 final ConversationStatus status, final ResultCallBack<List<Conversation>> callBack) {
        L.d("enter getConversations method");

        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                List<Conversation> returnConList = null;
                // Group conversations are merged by identity across pages, while other types come
                // straight from the store.
                if (type == ConversationType.GROUP) {
                    returnConList = new ArrayList<>();
                    handleGroupConList(csTime, pageSize, type, status, returnConList);
                } else {
                    returnConList = ConversationRecord.getInstance().queryConversations(csTime, pageSize, type, status);
                }

                if (callBack != null) {
                    callBack.onResult(ResultCallBack.StatusCode.SUCCESS, returnConList, null);
                }
            }
        });
    }

    /**
     * 处理群会话的合并和排序
     */
    private void handleGroupConList(long csTime, int pageSize, ConversationType type,
                                    ConversationStatus status, List<Conversation> returnConList) {
        List<Conversation> conversations = ConversationRecord.getInstance().queryConversations(csTime, pageSize, type, status);
        if (conversations != null && conversations.size() != 0) {
            // A page shorter than pageSize is merged and the search stops there without another
            // query.
            if (conversations.size() < pageSize) {
                handleGroupConList(conversations, returnConList);
            } else {
                handleGroupConList(conversations, returnConList);

                if (returnConList.size() < pageSize) {
                    // A full page can still shrink below pageSize once repeated partner ids are
                    // merged, so the next page is read from the last active time of the last row
                    // of this page. Example: pageSize 20, a full page of 20 rows holding 3 repeats
                    // merges to 17 entries, so another query runs and its rows merge into the same
                    // list. This repeats until the list holds at least pageSize entries or a page
                    // comes back short or empty.
                    handleGroupConList(conversations.get(conversations.size() - 1).getLastActiveTime(),
                            pageSize, type, status, returnConList);
                }
            }
        }
    }

    private void handleGroupConList(List<Conversation> conversations, List<Conversation> returnConList) {
        if (conversations != null) {
            if (returnConList == null) {
                returnConList = new ArrayList<>();
            }

            for (Conversation conversation : conversations) {
                if (conversation == null) {
                    continue;
                }

                // Duplicates are found with the list's equals check on Conversation, and the
                // winning entry keeps the position of the first one seen.
                if (returnConList.contains(conversation)) {
                    int index = returnConList.indexOf(conversation);

                    Conversation oldCon = returnConList.get(index);
                    // Merge rule for the same conversation seen twice. An OPEN entry beats a
                    // FINISH one. Between two OPEN entries the later lastActiveTime wins, and
                    // between two FINISH entries the later lastMsgTime wins. Any other pairing of
                    // statuses keeps the entry already in the list.
                    if (oldCon.getStatus() == ConversationStatus.OPEN
                            && conversation.getStatus() == ConversationStatus.OPEN) {
                        if (oldCon.getLastActiveTime() < conversation.getLastActiveTime()) {
                            returnConList.set(index, conversation);
                        }
                    } else if (oldCon.getStatus() == ConversationStatus.OPEN
                            && conversation.getStatus() == ConversationStatus.FINISH) {
                        //保留进行中的会话
                    } else if (oldCon.getStatus() == ConversationStatus.FINISH
                            && conversation.getStatus() == ConversationStatus.OPEN) {
                        returnConList.set(index, conversation);
                    } else if (oldCon.getStatus() == ConversationStatus.FINISH
                            && conversation.getStatus() == ConversationStatus.FINISH) {
                        if (oldCon.getLastMsgTime() < conversation.getLastMsgTime()) {
                            returnConList.set(index, conversation);
                        }
                    }
                } else {
                    returnConList.add(conversation);
                }
            }
        }
    }

    /**
     * 结束会话
     *
     * @param conversation 被结束的会话
     * @param sessionId    结束群时使用的sessionId，为空时使用会话的sessionId
     * @param agentUids    代表结束群中的哪些agent
     * @param callBack     回调函数
     */
    @Override
    public void finishConversation(final Conversation conversation, String sessionId, final List<String> agentUids, final ResultCallBack callBack) {
        // conversation must not be null, because it is dereferenced before any check.
        final FinishConversationRequest request = new FinishConversationRequest();

        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("conversationKey", conversation.getConversationKey());
        requestParams.put("conversationType", conversation.getDirection().getValue());

        if (StringUtils.isNotEmpty(conversation.getConversationId())) {
            requestParams.put("workSheetId", conversation.getConversationId());
        }

        // An explicit sessionId takes precedence over the conversation's own sessionId.
        if (StringUtils.isNotEmpty(sessionId)) {
            requestParams.put("sessionId", sessionId);
        } else {
            requestParams.put("sessionId", conversation.getSessionId());
        }

        // Empty agent uids are skipped. If every uid is empty, an empty array is still sent.
        if (agentUids != null && agentUids.size() > 0) {
            JSONArray venAgentUids = new JSONArray();
            for (String agentUid : agentUids) {
                if (StringUtils.isNotEmpty(agentUid)) {
                    venAgentUids.put(agentUid);
                }
            }
            requestParams.put("venAgentUids", venAgentUids);
        }

        request.setRequestParams(requestParams);
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object object, String message) {
                LogTraceUtils.logHttpRequest(request, statusCode, message, "");

                if (statusCode == StatusCode.SUCCESS) {
                    // The local row is marked FINISH with the current time, and listeners are
                    // told, only when no agent list was given. Ending selected agents leaves the
                    // local status unchanged.
                    if (agentUids == null || agentUids.size() == 0) {
                        ConversationRecord.getInstance().updateConversationState(ConversationStatus.FINISH,
                                conversation.getPartnerId(), System.currentTimeMillis());
                        Conversation con = ConversationRecord.getInstance().queryConversation(conversation.getPartnerId());
                        onChanged(con);
                    }
                }

                // The caller is called back for every status code, after any local update.
                if (callBack != null) {
                    callBack.onResult(statusCode, object, message);
                }
            }
        });

        request.makeRequest();
    }

    /**
     * 从服务端请求会话列表
     *
     * @param conType   会话类型（群、单聊或者系统通知）
     * @param callBack  回调函数
     */
    @Override
    public void requestConversations(ConversationType conType, final ResultCallBack<GetConListResp> callBack) {
        if (conType == ConversationType.GROUP) {
            requestGroupCons(callBack);
        } else if (conType == ConversationType.SINGLE) {
            requestSingleCons(callBack);
        } else if (conType == ConversationType.SYSTEM_NOTIFY) {
            requestNotifyCons(callBack);
        }
    }

    /**
     * 发起获取获取系统通知消息的请求
     */
    public void requestNotifyCons(final ResultCallBack<GetConListResp> callBack) {
        // This request has no cursor and no paging, so every call fetches the notice list again
        // and writes every entry.
        final GetSystemNoticeRequest request = new GetSystemNoticeRequest();
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object object, String message) {
                if (statusCode == StatusCode.SUCCESS && object instanceof GetConListResp) {
                    GetConListResp response = (GetConListResp) object;
                    LogTraceUtils.logHttpRequest(request, statusCode, message, response.getLogTraceInfo());

                    List<Conversation> conversations = response.getConversations();
                    if (CollectionUtils.isNotEmpty(conversations)) {
                        List<Conversation> notifyConList = new ArrayList<>();
                        for (Conversation con : conversations) {
                            if (con == null) {
                                continue;
                            }

                            Message notifyMsg = con.getLastMsg();
                            // Messages rejected by MessageUtils.notHandleMsg are never stored, and
                            // an already stored message id is not inserted twice.
                            if (notifyMsg != null && !MessageUtils.notHandleMsg(notifyMsg)) {
                                boolean isInDb = MessageRecord.getInstance().isMessageExist("", notifyMsg.getMessageId());
                                if (!isInDb) {
                                    MessageRecord.getInstance().insertMessage(notifyMsg);
                                }
                            }

                            ConversationRecord.getInstance().insertConversation(con);
                            ContactRecord.getInstance().insertContact(con);

                            Conversation conversation = ConversationRecord.getInstance().queryConversation(con.getPartnerId());
                            notifyConList.add(conversation);
                        }

                        //是否需要通知会话变化
                        if (CollectionUtils.isNotEmpty(notifyConList)) {
                            onChanged(notifyConList);
                            onUnreadMsgCountChanged();
                        }
                    }

                    if (callBack != null) {
                        callBack.onResult(statusCode, response, message);
                    }
                } else {
                    LogTraceUtils.logHttpRequest(request, statusCode, message, "");
                    if (callBack != null) {
                        callBack.onResult(statusCode, null, message);
                    }
                }
            }
        });

        request.makeRequest();
    }

    /**
     * 请求群会话的请求
     */
    public void requestGroupCons(final ResultCallBack<GetConListResp> callBack) {
        final GetConversationListRequest request = new GetConversationListRequest();
        request.addRequestParams("paging", true);

        // Incremental paging: startTime is the cursor stored for the current uid, and each page
        // asks for 50 conversations.
        long lastTime = SyncFlagRecord.getInstance().queryGroupConsSyncTime(IMPlusAccountManager.getInstance().getUid());
        request.addRequestParams("startTime", lastTime);
        request.addRequestParams("pageSize", 50);
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object object, String message) {
                if (statusCode == StatusCode.SUCCESS && object instanceof GetConListResp) {
                    GetConListResp response = (GetConListResp) object;
                    LogTraceUtils.logHttpRequest(request, statusCode, message, response.getLogTraceInfo());

                    //处理group返回的会话列表
                    if (CollectionUtils.isNotEmpty(response.getConversations())) {
                        List<String> gids = new ArrayList<>();
                        List<Conversation> notifyConList = new ArrayList<>();
                        for (Conversation conversation : response.getConversations()) {
                            if (conversation == null || StringUtils.isEmpty(conversation.getPartnerId())) {
                                continue;
                            }

                            gids.add(conversation.getPartnerId());
                            //插入会话的数据库之前，先判断会话是否变化，收藏状态，会话状态
                            boolean isConvExists = ConversationRecord.getInstance().isConversationExist(conversation.getPartnerId());
                            boolean starChanged = false, statusChanged = false, ctripAgentChanged = false;
                            if (isConvExists) {
                                Conversation insDbCon = ConversationRecord.getInstance().queryConversation(conversation.getPartnerId());

                                //判断收藏状态是否变化
                                if (insDbCon.isStar() != conversation.isStar()) {
                                    starChanged = true;
                                }

                                if (insDbCon.getStatus() != conversation.getStatus()) {
                                    statusChanged = true;
                                }

                                if (!StringUtils.isEqualsIgnoreCase(insDbCon.getCtripAgentId(), conversation.getCtripAgentId())) {
                                    ctripAgentChanged = true;
                                }
                            }
                            L.d("request starChange=" + starChanged + ";statusChange=" + statusChanged
                                    + ";isExists=" + isConvExists + ";isCtripChanged=" + ctripAgentChanged);

                            ConversationRecord.getInstance().insertConversation(conversation);
                            //根据会话的状态判断，如果会话结束，那么需要拉取群消息。或者本地没有消息(更新过程中被打断了)
                            if (conversation.getStatus() == ConversationStatus.FINISH) {
                                Message message1 = conversation.getLastMsg();
                                if (message1 != null) {
                                    if (!MessageUtils.notHandleMsg(message1)) {
                                        boolean isInDb = MessageRecord.getInstance().isMessageExist("", message1.getMessageId());
                                        if (!isInDb) {
                                            MessageRecord.getInstance().insertMessage(message1);
                                        }
                                    }
                                } else {
                                    boolean hasMessage = MessageRecord.getInstance().isConHasMsgs(conversation.getPartnerId());
                                    if (!hasMessage) {
                                        if (IMPlusSettingManager.getInstance().isAllowViewMsgBeforeEnterGroup(conversation.getBizType())) {
                                            IMPlusChatManager.instance().requestGroupLatestMsg(conversation);
                                        } else {
                                            IMPlusChatManager.instance().requestLatestOriginMsg(conversation);
                                        }
                                    }
                                }
                            }

                            //需要更新UI的会话：新增会话，以及收藏状态、会话状态或客服发生变化的老会话
                            boolean needUpdateUI = !isConvExists || (starChanged || statusChanged || ctripAgentChanged);
                            L.d("needUpdateUI=" + needUpdateUI);
                            if (needUpdateUI) {
                                // The row is read back after the insert so listeners get the
                                // stored state. The status is then taken from the server copy when
                                // it differed from the old row.
                                Conversation insDbCon = ConversationRecord.getInstance().queryConversation(conversation.getPartnerId());
                                if (statusChanged) {
                                    insDbCon.setStatus(conversation.getStatus());
                                }

                                notifyConList.add(insDbCon);
                            }
                        }

                        if (CollectionUtils.isNotEmpty(notifyConList)) {
                            onChanged(notifyConList);
                            onUnreadMsgCountChanged();
                        }

                        // This is issued after the insert loop, so every gid already has a stored
                        // row when its unread count and latest message arrive.
                        requestConsInfoByGids(gids);
                    }

                    // Agent state is refreshed on every successful page, including one with no
                    // conversations.
                    IMPlusAgentManager.instance().updateAgentState(AgentState.fromType(response.getCurrentStatus()), true);
                    // A zero lastUpdateTime leaves the stored cursor as it was, so the next page
                    // or sync starts from the last saved point.
                    if (response.getLastUpdateTime() != 0) {
                        String uid = IMPlusAccountManager.getInstance().getUid();
                        SyncFlagRecord.getInstance().insertGroupConsSyncTime(uid, response.getLastUpdateTime());
                    }

                    //通知调用者
                    if (callBack != null) {
                        callBack.onResult(statusCode, response, message);
                    }

                    //判断是否有剩余的数据
                    if (response.isHaveRest()) {
                        requestGroupCons(callBack);
                    }
                } else {
                    LogTraceUtils.logHttpRequest(request, statusCode, message, "");
                    if (callBack != null) {
                        callBack.onResult(statusCode, null, message);
                    }
                }
            }
        });
        request.makeRequest();
    }

    /**
     * 拉取群会话的全量补偿
     */
    public void requestLatestGroupCons() {
        final GetLatestConversationRequest request = new GetLatestConversationRequest();

        String uid = IMPlusAccountManager.getInstance().getUid();
        // The compensation cursor is kept apart from the incremental group cursor. When none is
        // stored (zero or negative), the current time is used and saved, so later runs start from
        // the same point.
        long lastMessageTime = SyncFlagRecord.getInstance().queryGroupConsCompenTime(uid);

        if (lastMessageTime <= 0) {
            lastMessageTime = System.currentTimeMillis();

            SyncFlagRecord.getInstance().insertGroupConsCompenTime(uid, lastMessageTime);
        }

        request.addRequestParams("lastMessageTime", lastMessageTime);
        request.addRequestParams("type", "groupchat");
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object object, String message) {
                if (statusCode == StatusCode.SUCCESS && object instanceof GetConListResp) {
                    GetConListResp response = (GetConListResp) object;
                    LogTraceUtils.logHttpRequest(request, statusCode, message, response.getLogTraceInfo());

                    //处理群会话
                    if (!CollectionUtils.isEmpty(response.getConversations())) {
                        List<Conversation> conversations = response.getConversations();

                        List<Conversation> notifyConList = new ArrayList<>();
                        for (Conversation con : conversations) {
                            if (con == null || StringUtils.isEmpty(con.getPartnerId())) {
                                continue;
                            }

                            if (con.getLastMsg() != null) {
                                Message msg = con.getLastMsg();
                                //只处理本地不存在的消息，且会话本地已存在
                                boolean isMsgInDb = MessageRecord.getInstance().isMessageExist("", msg.getMessageId());
                                boolean isConInDb = ConversationRecord.getInstance().isConversationExist(con.getPartnerId());
                                if (!isMsgInDb && isConInDb) {
                                    if (!MessageUtils.notHandleMsg(msg)) {
                                        MessageRecord.getInstance().insertMessage(msg);

                                        Conversation newCon = ConversationRecord.getInstance().queryConversation(con.getPartnerId());
                                        notifyConList.add(newCon);
                                    }
                                }
                            }
                        }

                        if (CollectionUtils.isNotEmpty(notifyConList)) {
                            onChanged(notifyConList);
                            onUnreadMsgCountChanged();
                        }

                        // The cursor only moves when the value is positive and the page had
                        // conversations. A page with no conversations ends the chain and leaves
                        // the cursor unchanged.
                        long lastUpdateTime = response.getLastUpdateTime();
                        if (lastUpdateTime > 0) {
                            SyncFlagRecord.getInstance().insertGroupConsCompenTime(uid, lastUpdateTime);
                        }

                        // This chain has no caller callback, and a failure is only logged, with no
                        // retry.
                        if (response.isHaveRest()) {
                            //递归拉取剩余的数据
                            requestLatestGroupCons();
                        }
                    }
                } else {
                    LogTraceUtils.logHttpRequest(request, statusCode, message, "");
                }
            }
        });

        request.makeRequest();
    }

    /**
     * 获取群会话的未读数和最新消息
     *
     * @param gids 群id的集合
     */
    private void requestConsInfoByGids(List<String> gids) {
        if (CollectionUtils.isEmpty(gids)) {
            return;
        }

        JSONArray gidList = new JSONArray();
        for (String gid : gids) {
            if (!StringUtils.isEmpty(gid)) {
                gidList.put(gid);
            }
        }

        GetConsInfoByGidsRequest request = new GetConsInfoByGidsRequest();
        request.addRequestParams("gidList", gidList);
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object object, String message) {
                if (statusCode == StatusCode.SUCCESS && object instanceof GetConsInfoByGidsResp) {
                    GetConsInfoByGidsResp response = (GetConsInfoByGidsResp) object;
                    if (CollectionUtils.isEmpty(response.getDetails())) {
                        return;
                    }

                    List<Conversation> notifyConList = new ArrayList<>();
                    for (GetConsInfoByGidsRespDetail detail : response.getDetails()) {
                        if (detail == null) {
                            continue;
                        }

                        //更新会话的未读数
                        ConversationRecord.getInstance().updateUnreadCount(detail.getGid(), detail.getUnreadCount());

                        //如果此消息在本地不存在，则插入数据
                        detail.getMessage();
                        Message msg = detail.getMessage();
                        if (msg != null) {
                            if (!MessageUtils.notHandleMsg(msg)) {
                                boolean isInDb = MessageRecord.getInstance().isMessageExist("", msg.getMessageId());
                                if (!isInDb) {
                                    MessageRecord.getInstance().insertMessage(msg);
                                }
                            }
                        }

                        Conversation con = ConversationRecord.getInstance().queryConversation(detail.getGid());
                        notifyConList.add(con);
                    }

                    if (CollectionUtils.isNotEmpty(notifyConList)) {
                        onChanged(notifyConList);
                        onUnreadMsgCountChanged();
                    }
                }
            }
        });

        request.makeRequest();
    }

    /**
     * 请求单聊会话的请求
     */
    public void requestSingleCons(final ResultCallBack<GetConListResp> callBack) {
        final GetLatestSingleChatRequest request = new GetLatestSingleChatRequest();
        request.addRequestParams("paging", true);

        // The single-chat cursor is stored per uid and sent as lastMessageTime. No page size is
        // sent, so the server decides the page length.
        long lastMessageTime = SyncFlagRecord.getInstance().querySingleConsSyncTime(IMPlusAccountManager.getInstance().getUid());
        request.addRequestParams("lastMessageTime", lastMessageTime);
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object object, String message) {
                if (statusCode == StatusCode.SUCCESS && object != null) {
                    GetConListResp response = (GetConListResp) object;
                    LogTraceUtils.logHttpRequest(request, statusCode, message, response.getLogTraceInfo());
                    if (CollectionUtils.isNotEmpty(response.getConversations())) {
                        List<Conversation> notifyConList = new ArrayList<>();
                        for (Conversation conversation : response.getConversations()) {
                            if (conversation == null) {
                                continue;
                            }

                            Message notifyMsg = conversation.getLastMsg();
                            if (notifyMsg != null && !MessageUtils.notHandleMsg(notifyMsg)) {
                                boolean isInDb = MessageRecord.getInstance().isMessageExist("", notifyMsg.getMessageId());
                                if (!isInDb) {
                                    MessageRecord.getInstance().insertMessage(notifyMsg);
                                }
                            }

                            ContactRecord.getInstance().insertContact(conversation);
                            ConversationRecord.getInstance().insertConversation(conversation);

                            Conversation con = ConversationRecord.getInstance().queryConversation(conversation.getPartnerId());
                            notifyConList.add(con);
                        }

                        //是否需要通知会话变化
                        if (CollectionUtils.isNotEmpty(notifyConList)) {
                            onChanged(notifyConList);
                            onUnreadMsgCountChanged();
                        }
                    }

                    // As with group paging, a zero lastUpdateTime keeps the previous cursor.
                    if (response.getLastUpdateTime() != 0) {
                        String uid = IMPlusAccountManager.getInstance().getUid();
                        SyncFlagRecord.getInstance().insertSingleConsSyncTime(uid, response.getLastUpdateTime());
                    }

                    //通知调用者
                    if (callBack != null) {
                        // The callback gets each page's response before the next page is
                        // requested.
                        callBack.onResult(statusCode, response, message);
                    }

                    //判断是否有剩余的数据
                    if (response.isHaveRest()) {
                        //递归拉取剩余的数据
                        requestSingleCons(callBack);
                    }
                } else {
                    LogTraceUtils.logHttpRequest(request, statusCode, message, "");
                    if (callBack != null) {
                        callBack.onResult(statusCode, null, message);
                    }
                }
            }
        });

        request.makeRequest();
    }

    /**
     * 根据会话类型进行会话的增量同步
     *
     * @param conType 会话类型，其他类型时同步全部会话
     */
    @Override
    public void syncConsByConType(ConversationType conType) {
        // A null or any other type syncs all conversations. The group sync is called with true.
        if (conType == ConversationType.GROUP) {
            IMPlusConSyncManager.instance().syncGroupCons(true);
        } else if (conType == ConversationType.SINGLE) {
            IMPlusConSyncManager.instance().syncSingleCons();
        } else if (conType == ConversationType.SYSTEM_NOTIFY) {
            IMPlusConSyncManager.instance().syncNotifyCons();
        } else {
            IMPlusConSyncManager.instance().syncAllCons();
        }
    }

    /**
     * 收藏一个会话
     *
     * @param conversation 被收藏的会话
     * @param isStar       是否收藏
     * @param callBack     回调函数
     */
    @Override
    public void starConversation(final Conversation conversation, final boolean isStar, final ResultCallBack callBack) {
        // Only group conversations can be starred. A null or non-group conversation gets FAILED at
        // once, and no request is made.
        if (conversation != null && conversation.getType() == ConversationType.GROUP) {
            SetConversationStar request = new SetConversationStar();
            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("sessionId", conversation.getSessionId());
            requestParams.put("groupId", conversation.getPartnerId());
            requestParams.put("worksheetId", conversation.getConversationId());
            // An action of 1 stars the conversation and 0 unstars it.
            requestParams.put("action", isStar ? 1 : 0);
            request.setRequestParams(requestParams);
            request.setCallBack(new ResultCallBack() {
                @Override
                public void onResult(StatusCode statusCode, Object object, String message) {
                    LogTraceUtils.logHttpRequest(request, statusCode, message, "");

                    if (statusCode == StatusCode.SUCCESS) {
                        // Both the stored row and the passed object are updated before listeners
                        // are told, so they see the new flag.
                        ConversationRecord.getInstance().updateStarState(isStar, conversation.getPartnerId());

                        conversation.setStar(isStar);
                        onChanged(conversation);
                    }

                    if (callBack != null) {
                        callBack.onResult(statusCode, object, message);
                    }
                }
            });
            request.makeRequest();
        } else {
            if (callBack != null) {
                callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
        }
    }

    /**
     * 转移群主
     *
     * @param conversation 转移群主的会话（必须是群）
     * @param targetUid    被转移的成员的Uid
     * @param callBack     回调函数
     */
    @Override
    public void transferOwner(Conversation conversation, String targetUid, final ResultCallBack callBack) {
        // Only groups can transfer ownership. targetUid is sent as given, and anything else gets
        // FAILED without a request.
        if (conversation != null && conversation.getType() == ConversationType.GROUP) {
            TransferOwnerRequest request = new TransferOwnerRequest();

            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("sessionId", conversation.getSessionId());
            requestParams.put("groupId", conversation.getPartnerId());
            requestParams.put("targetVenAgentUid", targetUid);
            request.setRequestParams(requestParams);

            request.setCallBack(new ResultCallBack() {
                @Override
                public void onResult(StatusCode statusCode, Object object, String message) {
                    LogTraceUtils.logHttpRequest(request, statusCode, message, "");
                    if (callBack != null) {
                        callBack.onResult(statusCode, object, message);
                    }
                }
            });

            request.makeRequest();
        } else {
            if (callBack != null) {
                callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
        }
    }

    /**
     * 会话结束后再次发起会话（B2O重新创建群，C2B/B2C重新发起B2C会话）
     *
     * @param conversation 当前结束的会话
     * @param callBack     回调函数
     */
    @Override
    public void restartChat(final Conversation conversation, final ResultCallBack<Conversation> callBack) {
        if (conversation != null && conversation.getType() == ConversationType.GROUP) {
            // B2O builds a new conversation from the response, while C2B and B2C reuse and modify
            // the passed one. A group with any other direction sends nothing, and the callback is
            // not invoked.
            if (conversation.getDirection() == ConversationDirection.B2O) {
                CreateChatB2ORequest request = new CreateChatB2ORequest();

                Map<String, Object> requestParams = new HashMap<>();
                requestParams.put("serviceType", conversation.getBizType());
                if (StringUtils.isNotEmpty(conversation.getThreadId())) {
                    requestParams.put("threadId", conversation.getThreadId());
                }
                requestParams.put("vendorRefId", conversation.getRefId());
                request.setRequestParams(requestParams);

                request.setCallBack(new ResultCallBack() {
                    @Override
                    public void onResult(StatusCode statusCode, Object object, String message) {
                        LogTraceUtils.logHttpRequest(request, statusCode, message, "");

                        if (statusCode == StatusCode.SUCCESS && object instanceof Conversation) {
                            Conversation newCon = (Conversation) object;
                            // Fields the response lacks are copied from the finished conversation,
                            // and the status is forced to OPEN.
                            newCon.setBizType(conversation.getBizType());
                            newCon.setThreadId(conversation.getThreadId());
                            newCon.setChannel(ConversationChannel.CTRIP_IM);
                            newCon.setType(ConversationType.GROUP);
                            newCon.setStatus(ConversationStatus.OPEN);
                            newCon.setCustomerUid(IMPlusAccountManager.getInstance().getUid());
                            newCon.setRefId(conversation.getRefId());
                            ConversationRecord.getInstance().insertConversation(newCon);
                            if (callBack != null) {
                                callBack.onResult(StatusCode.SUCCESS, newCon, null);
                            }
                        } else {
                            if (callBack != null) {
                                callBack.onResult(StatusCode.FAILED, null, null);
                            }
                        }
                    }
                });

                request.makeRequest();
            } else if (conversation.getDirection() == ConversationDirection.C2B || conversation.getDirection() == ConversationDirection.B2C) {
                StartChatB2CRequest request = new StartChatB2CRequest();

                Map<String, Object> requestParams = new HashMap<>();
                requestParams.put("serviceType", conversation.getBizType());
                requestParams.put("customerUid", conversation.getCustomerUid());
                if (StringUtils.isNotEmpty(conversation.getThreadId())) {
                    requestParams.put("threadId", conversation.getThreadId());
                }
                requestParams.put("vendorRefId", conversation.getRefId());
                requestParams.put("groupId", conversation.getPartnerId());

                request.setRequestParams(requestParams);
                request.setCallBack(new ResultCallBack() {
                    @Override
                    public void onResult(StatusCode statusCode, Object object, String message) {
                        LogTraceUtils.logHttpRequest(request, statusCode, message, "");
                        if (statusCode == StatusCode.SUCCESS && object instanceof StartChatResponse) {
                            StartChatResponse startChatResponse = (StartChatResponse) object;
                            // The passed conversation is changed in place and stored, so the
                            // caller's object is the same instance returned in the callback.
                            startChatResponse.appendToConversation(conversation);
                            // The status is set after appendToConversation, so the stored status
                            // is OPEN whatever the append sets.
                            conversation.setStatus(ConversationStatus.OPEN);
                            ConversationRecord.getInstance().insertConversation(conversation);
                            if (callBack != null) {
                                callBack.onResult(StatusCode.SUCCESS, conversation, null);
                            }
                        } else {
                            if (callBack != null) {
                                callBack.onResult(StatusCode.FAILED, null, null);
                            }
                        }
                    }
                });
                request.makeRequest();
            }
        } else {
            if (callBack != null) {
                callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
        }
    }

    /**
     * 获取全部会话的未读数
     */
    @Override
    public long getUnReadMsgCount() {
        // A null type counts unread messages across all conversation types.
        long unReadMsgCount = ConversationRecord.getInstance().getUnReadMsgCount(null);

        L.d("enter getUnReadMsgCount method, unreadCount = " + unReadMsgCount);

        return unReadMsgCount;
    }

    /**
     * 获取某种类型会话的未读数
     *
     * @param conType 会话的类型
     */
    @Override
    public long getUnReadMsgCountWithConType(ConversationType conType) {
        long unReadMsgCount = ConversationRecord.getInstance().getUnReadMsgCount(conType);

        L.d("enter getUnReadMsgCountWithConType method, type = + " + conType + " unreadCount = " + unReadMsgCount);

        return unReadMsgCount;
    }

    /**
     * B2C发起会话
     *
     * @param serviceType 业务类型
     * @param customerUid 客户的uid
     * @param vendorRefId 供应商订单Id
     * @param threadId    票夹Id（选填）
     * @param groupId     群id（选填）
     * @param sessionId   sessionId（选填）
     * @param helloScript 招呼语
     * @param role        身份（选填）
     * @param extParams   自定义参数
     * @param callBack    回调函数
     */
    @Override
    public void startChatB2C(String serviceType, final String customerUid, final String vendorRefId, final String threadId,
                             String groupId, String sessionId, String helloScript, String role, String extParams,
                             final ResultCallBack<Conversation> callBack) {
        StartChatB2CRequest request = new StartChatB2CRequest();

        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("serviceType", serviceType);
        requestParams.put("customerUid", customerUid);
        // Optional parameters are only sent when they are not empty.
        if (StringUtils.isNotEmpty(threadId)) {
            requestParams.put("threadId", threadId);
        }
        requestParams.put("vendorRefId", vendorRefId);
        if (StringUtils.isNotEmpty(groupId)) {
            requestParams.put("groupId", groupId);
        }
        if (StringUtils.isNotEmpty(sessionId)) {
            requestParams.put("sessionId", sessionId);
        }
        if (StringUtils.isNotEmpty(role)) {
            requestParams.put("role", role);
        }

        request.setRequestParams(requestParams);
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object object, String message) {
                LogTraceUtils.logHttpRequest(request, statusCode, message, "");

                if (statusCode == StatusCode.SUCCESS && object instanceof StartChatResponse) {
                    StartChatResponse response = (StartChatResponse) object;
                    // The conversation is built locally and the response fields are applied on top
                    // of it.
                    Conversation conversation = new Conversation();
                    conversation.setDirection(ConversationDirection.B2C);
                    conversation.setType(ConversationType.GROUP);
                    conversation.setChannel(ConversationChannel.CTRIP_IM);
                    conversation.setBizType(serviceType);
                    conversation.setCustomerUid(customerUid);
                    conversation.setRefId(vendorRefId);
                    conversation.setThreadId(threadId);
                    response.appendToConversation(conversation);
                    // OPEN is set after the append so that it is the stored status.
                    conversation.setStatus(ConversationStatus.OPEN);

                    ConversationRecord.getInstance().insertConversation(conversation);

                    if (callBack != null) {
                        callBack.onResult(StatusCode.SUCCESS, conversation, null);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onResult(StatusCode.FAILED, null, null);
                    }
                }
            }
        });

        request.makeRequest();
    }

    /**
     * 客户发起客服，每次发起会话都会重新创建群
     *
     * @param vendorRefId 供应商订单Id（选填）
     * @param serviceType 业务类型（选填）
     * @param threadId    票夹Id（选填）
     * @param orderNo     订单id（选填）
     * @param groupTitle  群标题（选填）
     * @param pageCode    页面信息（选填）
     * @param extParams   业务自定义参数，JSON格式（选填）
     * @param callBack    回调函数
     */
    @Override
    public void createChatB2O(final String vendorRefId, final String serviceType, final String threadId,
                              String orderNo, String groupTitle, String pageCode, String extParams, final ResultCallBack<Conversation> callBack) {
        CreateChatB2ORequest request = new CreateChatB2ORequest();

        Map<String, Object> requestParams = new HashMap<>();
        // source is always "app". Every other parameter is optional and only sent when it is not
        // empty.
        requestParams.put("source", "app");
        if (StringUtils.isNotEmpty(vendorRefId)) {
            requestParams.put("vendorRefId", vendorRefId);
        }
        if (StringUtils.isNotEmpty(groupTitle)) {
            requestParams.put("groupTitle", groupTitle);
        }
        if (StringUtils.isNotEmpty(serviceType)) {
            requestParams.put("serviceType", serviceType);
        }
        if (StringUtils.isNotEmpty(pageCode)) {
            requestParams.put("pageCode", pageCode);
        }
        if (StringUtils.isNotEmpty(threadId)) {
            requestParams.put("threadId", threadId);
        }
        if (StringUtils.isNotEmpty(orderNo)) {
            requestParams.put("orderNo", orderNo);
        }

        // extParams that cannot be parsed as a JSON object are logged and dropped, and the request
        // is still sent without them.
        if (StringUtils.isNotEmpty(extParams)) {
            try {
                JSONObject object = new JSONObject(extParams);
                requestParams.put("extParams", object);
            } catch (Exception e) {
                L.exception(e);
            }
        }

        request.setRequestParams(requestParams);
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object object, String message) {
                LogTraceUtils.logHttpRequest(request, statusCode, message, "");

                if (statusCode == StatusCode.SUCCESS && object instanceof Conversation) {
                    Conversation conversation = (Conversation) object;
                    conversation.setBizType(serviceType);
                    conversation.setThreadId(threadId);
                    conversation.setChannel(ConversationChannel.CTRIP_IM);
                    conversation.setType(ConversationType.GROUP);
                    // A new B2O conversation is stored as ROBOT, while B2B and restarted chats are
                    // stored as OPEN.
                    conversation.setStatus(ConversationStatus.ROBOT);
                    // The customer uid is the logged-in account's uid.
                    conversation.setCustomerUid(IMPlusAccountManager.getInstance().getUid());
                    conversation.setRefId(vendorRefId);

                    ConversationRecord.getInstance().insertConversation(conversation);

                    if (callBack != null) {
                        callBack.onResult(StatusCode.SUCCESS, conversation, null);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onResult(StatusCode.FAILED, null, null);
                    }
                }
            }
        });

        request.makeRequest();
    }

    /**
     * B2B获取身份发起会话
     *
     * @param vendorRefId 供应商订单Id
     * @param serviceType 业务类型
     * @param threadId    票夹Id
     * @param role        身份
     * @param groupTitle  群标题（选填）
     * @param pageCode    页面信息（选填）
     * @param extParams   业务自定义参数，JSON格式（选填）
     * @param callBack    回调函数
     */
    @Override
    public void createChatB2B(final String vendorRefId, final String serviceType, final String threadId,
                              String role, String groupTitle, String pageCode, String extParams, final ResultCallBack<Conversation> callBack) {
        CreateChatB2BRequest request = new CreateChatB2BRequest();

        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("source", "app");

        if (StringUtils.isNotEmpty(groupTitle)) {
            requestParams.put("groupTitle", groupTitle);
        }
        if (StringUtils.isNotEmpty(pageCode)) {
            requestParams.put("pageCode", pageCode);
        }
        // These four parameters are sent even when they are null or empty.
        requestParams.put("serviceType", serviceType);
        requestParams.put("vendorRefId", vendorRefId);
        requestParams.put("threadId", threadId);
        requestParams.put("role", role);

        if (StringUtils.isNotEmpty(extParams)) {
            try {
                JSONObject object = new JSONObject(extParams);
                requestParams.put("extParams", object);
            } catch (Exception e) {
                L.exception(e);
            }
        }

        request.setRequestParams(requestParams);
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object object, String message) {
                LogTraceUtils.logHttpRequest(request, statusCode, message, "");

                if (statusCode == StatusCode.SUCCESS && object instanceof Conversation) {
                    Conversation conversation = (Conversation) object;
                    conversation.setBizType(serviceType);
                    conversation.setThreadId(threadId);
                    conversation.setChannel(ConversationChannel.CTRIP_IM);
                    conversation.setType(ConversationType.GROUP);
                    conversation.setStatus(ConversationStatus.OPEN);
                    conversation.setCustomerUid(IMPlusAccountManager.getInstance().getUid());
                    conversation.setRefId(vendorRefId);

                    // The caller is notified before the row is stored, so reading the store inside
                    // the callback may not find it yet.
                    if (callBack != null) {
                        callBack.onResult(StatusCode.SUCCESS, conversation, null);
                    }

                    ConversationRecord.getInstance().insertConversation(conversation);
                } else {
                    if (callBack != null) {
                        callBack.onResult(StatusCode.FAILED, null, null);
                    }
                }
            }
        });

        request.makeRequest();
    }

    /**
     * 搜索会话接口，搜索的内容跟会话和消息均有关
     *
     * @param searchType  搜索的类型
     * @param searchValue 搜索的关键字
     * @param pageNo      索引的页数
     * @param pageSize    一页的数量
     * @param callBack    回调函数
     */
    @Override
    public void search(int searchType, String searchValue, int pageNo, int pageSize,
                       final ResultCallBack<SearchInfo> callBack) {
        SearchConversationRequest request = new SearchConversationRequest();

        Map<String, Object> params = new HashMap<>();
        params.put("searchType", searchType);
        params.put("searchValue", searchValue);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        request.setRequestParams(params);
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object object, String message) {
                LogTraceUtils.logHttpRequest(request, statusCode, message, "");

                if (statusCode == StatusCode.SUCCESS && object instanceof SearchInfo) {
                    SearchInfo searchInfo = (SearchInfo) object;
                    if (callBack != null) {
                        callBack.onResult(StatusCode.SUCCESS, searchInfo, null);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onResult(StatusCode.FAILED, null, null);
                    }
                }
            }
        });

        request.makeRequest();
    }

    /**
     * C2O发起会话，结果在UI线程回调
     *
     * @param param    请求参数实体
     * @param callBack 回调函数
     */
    @Override
    public void createChatC2O(StartChatC2ORequestParam param, final ResultCallBack callBack) {
        if (param != null) {
            StartChatC2ORequest request = new StartChatC2ORequest();

            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("customerUid", param.getCustomerUid());
            requestParams.put("serviceType", param.getServiceType());
            requestParams.put("groupId", param.getGroupId());
            requestParams.put("threadId", param.getThreadId());
            requestParams.put("sessionId", param.getSessionId());
            requestParams.put("initiator", param.getInitiator());
            request.setRequestParams(requestParams);
            request.setCallBack(new ResultCallBack() {
                @Override
                public void onResult(final StatusCode statusCode, Object object, String message) {
                    // The result is delivered on the UI thread, and only the status is passed on.
                    // The response object is dropped.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack == null) {
                                return;
                            }
                            if (statusCode == StatusCode.SUCCESS) {
                                callBack.onResult(StatusCode.SUCCESS, null, null);
                            } else {
                                callBack.onResult(StatusCode.FAILED, null, null);
                            }
                        }
                    });
                }
            });

            request.makeRequest();
        } else {
            // A null param gets FAILED synchronously on the calling thread.
            if (callBack != null) {
                callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
        }
    }

    /**
     * 获取聊天详情信息
     *
     * @param conversation 会话
     * @param pageCode     页面code
     * @param callBack     回调函数
     */
    @Override
    public void getDetailInfo(Conversation conversation, String pageCode, final ResultCallBack<ChatDetailItemInfo> callBack) {
        if (conversation == null) {
            if (callBack != null) {
                callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
            }
        } else {
            GetChatDetailInfoRequest request = new GetChatDetailInfoRequest();

            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("sessionId", conversation.getSessionId());
            requestParams.put("groupId", conversation.getPartnerId());
            requestParams.put("customerId", conversation.getCustomerUid());
            // bizType and pageCode are nested under "bu". A JSONException is only printed, and the
            // partly filled object is still sent.
            JSONObject object = new JSONObject();
            try {
                object.put("bizType", conversation.getBizType());
                object.put("pageCode", pageCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestParams.put("bu", object);

            request.setRequestParams(requestParams);
            request.setCallBack(new ResultCallBack() {
                @Override
                public void onResult(final StatusCode statusCode, Object object, String message) {
                    // Logging and the callback both run on the UI thread.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogTraceUtils.logHttpRequest(request, statusCode, message, "");
                            if (statusCode == StatusCode.SUCCESS && object instanceof ChatDetailItemInfo) {
                                if (callBack != null) {
                                    callBack.onResult(StatusCode.SUCCESS, (ChatDetailItemInfo) object, null);
                                }
                            } else {
                                if (callBack != null) {
                                    callBack.onResult(StatusCode.FAILED, null, null);
                                }
                            }
                        }
                    });
                }
            });

            request.makeRequest();
        }
    }

    @Override
    public void release() {
        // Only the listeners are cleared. The singleton and its default-channel registration stay
        // in place until initialize runs again.
        if (conversationChangedMap != null) {
            conversationChangedMap.clear();
        }

        if (unreadMsgCountListeners != null) {
            unreadMsgCountListeners.clear();
        }
    }
}
