/*
 * Drives the group conversation list view: it fetches pages of group conversations, merges them
 * into one sorted list and pushes either that list or its starred subset to the view. Pushed
 * conversation changes and a reload broadcast feed the same merge path. While the view is shown, a
 * background loop ticks once a second and, about every ten ticks, requests agent states for
 * B2O/O2B conversations and writes them back onto the list. Conversations whose contact is not
 * returned by the contact service get that contact fetched in bulk, and its name and avatar are
 * copied into the conversation.
 */
package com.ctrip.implus.kit.presenter;

import android.common.lib.logcat.L;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.contract.GroupConListContract;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusConnectionService;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.lib.utils.ThreadPoolHandler;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupConListPresenter extends MVPBasePresenter<GroupConListContract.IGroupConListView> implements GroupConListContract.IGroupConListPresenter {
    /**
     * Master list shared by service callbacks and the agent-status thread. Merges and contact
     * updates lock on it. It is also the source for the starred subset and for the load-more
     * cursor.
     */
    private List<Conversation> mConversations = new ArrayList<>();
    /**
     * Rebuilt from mConversations every time the starred subset is shown; never merged into on its
     * own.
     */
    private List<Conversation> mStarConversations = new ArrayList<>();
    /**
     * While true, every refreshUI call shows only starred entries. Only a refresh load resets it.
     */
    private boolean isOnlyShowStarConv;
    /**
     * Loop condition of the agent-status thread; clearing it lets the loop exit at its next check.
     */
    private boolean needSyncCtripAgentStatus = true;
    /**
     * Countdown in one-second ticks until the next full agent-status request. Setting it to 1
     * makes the next tick fire. After a request it restarts at 10.
     */
    private int syncAgentDelay = 0;
    private ReloadConListReceiver mReceiver;
    /**
     * The same name both creates and releases the single-thread executor running the status loop.
     */
    private static final String EXECUTOR_NAME_SYNC_AGENT_STATUS = "sync_agent_status_task";

    @Override
    public void requestConversations() {
        // Only asks the service to sync group conversations; nothing in this method reads a
        // result.
        IMPlusClient.getService(IMPlusConversationService.class).syncConsByConType(ConversationType.GROUP);
    }

    @Override
    public void loadConversations(int loadConversationType) {
        // Paging cursor passed to getConversations: 0 for the first page, otherwise the last
        // active time of the last list entry.
        long conversationId = 0;
        boolean needClearCache = true;
        ConversationStatus filterStatus = ConversationStatus.OPEN;
        switch (loadConversationType) {
            case GroupConListContract.LOAD_CONVERSATION_TYPE_REFRESH:
                isOnlyShowStarConv = false;
                needClearCache = true;
                conversationId = 0;
                break;
            // Needs at least one loaded conversation, because on an empty list get(size - 1)
            // becomes get(-1) and throws.
            case GroupConListContract.LOAD_CONVERSATION_TYPE_LOAD_MORE:
                needClearCache = false;
                conversationId = mConversations.get(mConversations.size() - 1).getLastActiveTime();
                break;
            // Any other type keeps the defaults: the cache is cleared and the cursor is 0, but
            // star-only mode is left as it is.
            default:
                break;
        }
        // Final copy so the anonymous callback can capture it.
        final boolean fNeedClearCache = needClearCache;
        IMPlusClient.getService(IMPlusConversationService.class).getConversations(conversationId, 20, ConversationType.GROUP, null, new ResultCallBack<List<Conversation>>() {
            @Override
            public void onResult(StatusCode statusCode, List<Conversation> data, String message) {
                if (mView != null) {
                    mView.loadConversationComplate();
                    if (data != null && data.size() > 0) {
                        // A full page of 20 means more may exist. For example, 20 results give
                        // HAS_MORE_YES and 13 give HAS_MORE_NO.
                        int hasMore = GroupConListContract.HAS_MORE_YES;
                        if (data.size() == 20)
                            hasMore = GroupConListContract.HAS_MORE_YES;
                        else
                            hasMore = GroupConListContract.HAS_MORE_NO;
                        addConversationData(data, fNeedClearCache, hasMore);
                        // On a refresh, the next loop tick (within a second) requests agent states
                        // for the new list.
                        if (fNeedClearCache) {
                            // 如果是刷新，则需要请求坐席状态
                            syncAgentDelay = 1;
                        }
                    } else {
                        // An empty or null result still goes through the merge, so a refresh
                        // empties the list and the view is told there is nothing more.
                        addConversationData(data, fNeedClearCache, GroupConListContract.HAS_MORE_NO);
                    }
                }
                // Runs even when the view is gone. Contact lookups still update mConversations,
                // and refreshUI skips the view when it is null.
                appendContactInfo(data);
            }
        });
    }


    @Override
    public void onCreateView() {
        super.onCreateView();
        // Starts the status loop when the view is created; onHiddenChanged and onDestroyView stop
        // it.
        startSyncCtripAgentStatus();
        // The receiver is built once and reused. It is registered on the app context only when a
        // view exists, and onDestroyView unregisters it.
        if (mReceiver == null) {
            mReceiver = new ReloadConListReceiver(this);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ctrip.implus.broadcast.reloadconlist");
        if (mView != null) {
            mView.getAppContext().registerReceiver(mReceiver, intentFilter);
        }
    }

    @Override
    public void loadConversationsOnlyStar() {
        // The flag keeps later merges and status updates filtered to starred items until a refresh
        // load.
        isOnlyShowStarConv = true;
        mStarConversations.clear();
        for (Conversation conversation : mConversations) {
            if (conversation.isStar())
                mStarConversations.add(conversation);
        }
        // The starred view never offers load more.
        mView.showConversations(mStarConversations, GroupConListContract.HAS_MORE_NO);
    }

    @Override
    public void setConversationStar(final Conversation conversation) {
        if (conversation == null) {
            return;
        }
        // Toggles by requesting the opposite of the conversation's current star flag.
        final boolean isStar = !conversation.isStar();
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                IMPlusClient.getService(IMPlusConversationService.class).starConversation(conversation, isStar, new ResultCallBack() {
                    @Override
                    public void onResult(StatusCode statusCode, Object data, String message) {
                        // Only failure is reported. The toast text depends on whether starring or
                        // unstarring was requested.
                        if (statusCode == StatusCode.FAILED) {
                            ToastUtils.showShortToast(mView.getAppContext(), isStar ? SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_open_star_failed) : SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_close_star_failed));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        // Hiding stops the loop. Showing again re-syncs conversations, restarts the loop and
        // compensates the connection.
        if (isHidden) {
            stopSyncCtripAgentStatus();
        } else {
            requestConversations();
            startSyncCtripAgentStatus();
            // 页面重新显示时补偿连接
            IMPlusClient.getService(IMPlusConnectionService.class).connectCompensate(true, null);
        }
    }

    @Override
    public void onDestroyView() {
        // The loop is stopped before the receiver is unregistered and the base teardown runs.
        stopSyncCtripAgentStatus();
        if (mReceiver != null) {
            // Prefers the attached activity's application context and falls back to ContextHolder.
            // If neither yields a context, mReceiver is kept.
            Context context = null;
            if (mView != null)
                context = mView.getAttachActivity().getApplicationContext();
            if (context == null) {
                context = ContextHolder.getContext();
            }
            if (context != null) {
                context.unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        }
        super.onDestroyView();
    }

    //开启定时器，执行定时器同步携程座席状态
    private void startSyncCtripAgentStatus() {
        // With the delay at 1, the first loop pass requests states immediately. The flag must be
        // true before syncCtripAgentStatus runs, or it returns without starting the loop.
        syncAgentDelay = 1;
        needSyncCtripAgentStatus = true;
        syncCtripAgentStatus();
    }

    //停止定时器，同步携程座席状态定时任务
    private void stopSyncCtripAgentStatus() {
        needSyncCtripAgentStatus = false;
        // The running loop ends only after it sees the cleared flag, which can take up to one
        // sleep of a second.
        ThreadPoolHandler.getInstance().release(EXECUTOR_NAME_SYNC_AGENT_STATUS);
    }

    // 添加会话列表数据
    private void addConversationData(List<Conversation> dataList, boolean needFlushCache, int state) {
        // Same lock as the contact-info callback, so merging and title or avatar updates do not
        // interleave.
        synchronized (mConversations) {
            if (needFlushCache) {
                mConversations.clear();
            }
            if (dataList != null && dataList.size() > 0) {
                for (Conversation conversation : dataList) {
                    // Relies on Conversation.equals. A matching entry is replaced in place, so
                    // repeated pushes of one conversation do not add duplicates.
                    if (mConversations.contains(conversation)) {
                        int position = mConversations.indexOf(conversation);
                        mConversations.set(position, conversation);
                    } else {
                        mConversations.add(conversation);
                    }
                }
            }
            // 会话排序
            Collections.sort(mConversations);
            refreshUI(state);
        }
    }

    private void refreshUI(int state){
        if (mView != null) {
            // Star mode always reports HAS_MORE_NO, whatever state the caller passed.
            if (isOnlyShowStarConv) {
                mStarConversations.clear();
                for (Conversation conversation : mConversations) {
                    if (conversation.isStar())
                        mStarConversations.add(conversation);
                }
                mView.showConversations(mStarConversations, GroupConListContract.HAS_MORE_NO);
            } else {
                mView.showConversations(mConversations, state);
            }
        }
    }

    @Override
    public void onConversationChanged(Conversation conversation) {
        if (conversation != null) {
            List<Conversation> list = new ArrayList<>();
            list.add(conversation);
            // Membership is checked before the merge, because the merge would add the
            // conversation.
            boolean isContain = mConversations.contains(conversation);
            addConversationData(list, false, GroupConListContract.HAS_MORE_UNKNOW);
            // Fetches state only for a new conversation while the countdown is above 1. For
            // example, at 7 it is fetched now; at 1 the next tick's full sync covers it.
            if (!isContain && syncAgentDelay > 1) {
                // 此处是获取新增会话的坐席状态
                getOneCtripAgentStatus(conversation);
            }
            // Only conversations not already in the list get a contact lookup.
            if (!isContain) {
                appendContactInfo(list);
            }
        }
    }

    @Override
    public void onConversationChanged(List<Conversation> conversations) {
        if (!CollectionUtils.isEmpty(conversations)) {
            List<Conversation> newConversations = new ArrayList<>();
            for (Conversation uc : conversations) {
                // Unseen conversations are collected before the merge adds them. This variant
                // fetches contact info only, not agent state.
                if (!mConversations.contains(uc)) {
                    newConversations.add(uc);
                    continue;
                }
            }
            addConversationData(conversations, false, GroupConListContract.HAS_MORE_UNKNOW);
            appendContactInfo(newConversations);
        }
    }


    /**
     * 获取单个携程坐席状态，仅在会话推送变更时生效
     */
    private void getOneCtripAgentStatus(final Conversation conversation) {
        // Only B2O/O2B conversations with an agent id have a state to fetch.
        if (conversation != null && !StringUtils.isEmpty(conversation.getCtripAgentId()) && (conversation.getDirection() == ConversationDirection.B2O || conversation.getDirection() == ConversationDirection.O2B)) {
            // 获取坐席状态
            List<String> agentIdList = new ArrayList<>();
            agentIdList.add(conversation.getCtripAgentId());
            IMPlusClient.getService(IMPlusAgentService.class).requestAgentsState(agentIdList, new ResultCallBack<List<Contact>>() {
                @Override
                public void onResult(StatusCode statusCode, List<Contact> data, String message) {
                    if (data != null && data.size() > 0) {
                        Contact contact = data.get(0);
                        // The merge stored this same object in mConversations, so the refresh
                        // shows the new state.
                        conversation.setAgentState(contact.getAgentState());
                        refreshUI(GroupConListContract.HAS_MORE_UNKNOW);
                    }
                }
            });
        }
    }

    /**
     * 每隔10秒同步一次携程座席状态
     */
    private void syncCtripAgentStatus() {
        // 未开启同步时直接返回
        if (!needSyncCtripAgentStatus) {
            return;
        }
        // One long-running task on a single-thread executor; it ticks until the flag is cleared or
        // the sleep is interrupted.
        ThreadPoolHandler.getInstance().generatorExecutor(EXECUTOR_NAME_SYNC_AGENT_STATUS, 1).execute(new Runnable() {
            @Override
            public void run() {
                while (needSyncCtripAgentStatus) {
                    syncAgentDelay--;
                    if (syncAgentDelay <= 0) {
                        // Resetting to 10 spaces full requests about ten one-second ticks apart.
                        syncAgentDelay = 10;
                        List<String> aids = new ArrayList<>();
                        if (mConversations != null && mConversations.size() > 0) {
                            for (Conversation conversation : mConversations) {
                                // Skips conversations that are not B2O/O2B or that lack an agent
                                // id or partner id.
                                if ((conversation.getDirection() != ConversationDirection.B2O && conversation.getDirection() != ConversationDirection.O2B) || StringUtils.isEmpty(conversation.getCtripAgentId()) || StringUtils.isEmpty(conversation.getPartnerId())) {
                                    continue;
                                }
                                aids.add(conversation.getCtripAgentId());
                            }
                        } else {
                            L.d("sync agents status, conversation is null");
                        }
                        if (aids != null && aids.size() > 0) {
                            IMPlusClient.getService(IMPlusAgentService.class).requestAgentsState(aids, new ResultCallBack<List<Contact>>() {
                                @Override
                                public void onResult(StatusCode statusCode, List<Contact> data, String message) {
                                    if (data != null && data.size() > 0) {
                                        for (Contact contact : data) {
                                            for (Conversation conversation : mConversations) {
                                                // Ids are compared ignoring case. Every B2O/O2B
                                                // conversation with that agent id receives the
                                                // contact's state.
                                                if (conversation.getDirection() != ConversationDirection.B2O && conversation.getDirection() != ConversationDirection.O2B || !StringUtils.isEqualsIgnoreCase(conversation.getCtripAgentId(), contact.getContactId())) {
                                                    continue;
                                                }
                                                conversation.setAgentState(contact.getAgentState());
                                            }
                                        }
                                        // One view refresh after all returned states are applied.
                                        refreshUI(GroupConListContract.HAS_MORE_UNKNOW);
                                    }
                                }
                            });
                        }
                    }
                    try {
                        // The tick length. An interrupt logs and ends the loop without clearing
                        // the flag.
                        Thread.sleep(1 * 1000);
                    } catch (InterruptedException e) {
                        L.exception(e);
                        break;
                    }
                }
            }
        });
    }


    /**
     * 查询联系人信息后补充到会话对象属性中
     *
     * @param conversations 会话列表
     */
    private void appendContactInfo(final List<Conversation> conversations) {
        // Null or empty input makes no request.
        if (conversations == null || conversations.size() == 0) {
            return;
        }
        // Ids for which getContact returns null. The contains checks keep each id listed once.
        final List<String> noCacheCuidList = new ArrayList<>();
        final List<String> noCacheAidList = new ArrayList<>();
        for (Conversation con : conversations) {
            if (con == null) {
                continue;
            }
            // The direction picks the id: customer uid for B2C/C2B, agent id for B2O/O2B,
            // extraStr3 for B2B. Other directions are skipped.
            if (con.getDirection() == ConversationDirection.B2C || con.getDirection() == ConversationDirection.C2B) {
                String cuid = con.getCustomerUid();
                if (!StringUtils.isEmpty(cuid) && !noCacheCuidList.contains(cuid)) {
                    Contact contact = IMPlusClient.getService(IMPlusContactService.class).getContact(cuid);
                    if (contact == null) {
                        noCacheCuidList.add(con.getCustomerUid());
                    }
                }
            } else if (con.getDirection() == ConversationDirection.B2O || con.getDirection() == ConversationDirection.O2B) {
                String aid = con.getCtripAgentId();
                if (!StringUtils.isEmpty(aid) && !noCacheAidList.contains(aid)) {
                    Contact contact = IMPlusClient.getService(IMPlusContactService.class).getContact(aid);
                    if (contact == null) {
                        noCacheAidList.add(aid);
                    }
                }
            } else if (con.getDirection() == ConversationDirection.B2B) {
                String id = con.getExtraStr3();
                if (!StringUtils.isEmpty(id) && !noCacheCuidList.contains(id)) {
                    Contact contact = IMPlusClient.getService(IMPlusContactService.class).getContact(id);
                    if (contact == null) {
                        noCacheCuidList.add(id);
                    }
                }
            }
        }
        // Customer and agent ids go out in one combined request.
        if (noCacheCuidList.size() > 0 || noCacheAidList.size() > 0) {
            List<String> uidList = new ArrayList<>();
            uidList.addAll(noCacheCuidList);
            uidList.addAll(noCacheAidList);
            IMPlusClient.getService(IMPlusContactService.class).requestCustomerAndAgentInfo(uidList, new ResultCallBack<List<Contact>>() {
                @Override
                public void onResult(StatusCode statusCode, List<Contact> data, String message) {
                    // Only a successful, non-empty reply updates anything.
                    if (statusCode == StatusCode.SUCCESS && data != null && data.size() > 0) {
                        synchronized (mConversations) {
                            if (data != null && data.size() > 0) {
                                for (Contact contact : data) {
                                    if (contact == null) {
                                        continue;
                                    }
                                    // Walks the whole master list, not just the input list.
                                    for (Conversation con : mConversations) {
                                        if (con == null) {
                                            continue;
                                        }
                                        String uid = null;
                                        if (con.getDirection() == ConversationDirection.B2C || con.getDirection() == ConversationDirection.C2B) {
                                            uid = con.getCustomerUid();
                                        } else if (con.getDirection() == ConversationDirection.B2O || con.getDirection() == ConversationDirection.O2B) {
                                            uid = con.getCtripAgentId();
                                        } else if (con.getDirection() == ConversationDirection.B2B) {
                                            uid = con.getExtraStr3();
                                        }
                                        // Every conversation whose id matches gets updated.
                                        if (StringUtils.isEqualsIgnoreCase(contact.getContactId(), uid)) {
                                            // The title prefers the remark name, then the nick,
                                            // and stays unchanged if both are empty. The avatar is
                                            // always overwritten.
                                            if (StringUtils.isNotEmpty(contact.getRemarkName())) {
                                                con.setTitle(contact.getRemarkName());
                                            } else if (StringUtils.isNotEmpty(contact.getNick())) {
                                                con.setTitle(contact.getNick());
                                            }
                                            con.setAvatarUrl(contact.getAvatar());
                                        }
                                    }
                                }
                            }
                        }
                        // The refresh happens after the lock is released.
                        refreshUI(GroupConListContract.HAS_MORE_UNKNOW);
                    }
                }
            });
        }
    }


    /**
     * Static nested receiver that holds an explicit presenter reference instead of an implicit
     * outer one.
     */
    static class ReloadConListReceiver extends BroadcastReceiver {
        GroupConListPresenter presenter;

        public ReloadConListReceiver(GroupConListPresenter presenter) {
            this.presenter = presenter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (presenter != null) {
                // Any broadcast it receives triggers a refresh load, which also leaves star-only
                // mode.
                presenter.loadConversations(GroupConListContract.LOAD_CONVERSATION_TYPE_REFRESH);
            }
        }
    }


}
