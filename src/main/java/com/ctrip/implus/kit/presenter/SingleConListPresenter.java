/*
 * Keeps the single-chat conversation list for its view. Paged loads and pushed changes are merged
 * into one sorted list. When the view becomes visible, it starts a sync of single conversations
 * and calls connectCompensate. loadConversations fetches pages of 20 keyed by last active time,
 * and the onConversationChanged overloads merge live updates with mode 3. Every path goes through
 * addConversationData, the only writer of mConversations, which deduplicates, sorts and hands the
 * list to showConversations.
 */
package com.ctrip.implus.kit.presenter;

import com.ctrip.implus.kit.contract.SingleConListContract;
import com.ctrip.implus.lib.IMPlusChatService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusConnectionService;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 单聊列表
 */

public class SingleConListPresenter extends MVPBasePresenter<SingleConListContract.ISingleConListView> implements SingleConListContract.ISingleConListPresenter {
    //数据源
    private List<Conversation> mConversations = new ArrayList<>();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reacts only to the view being shown, not hidden.
        if (!hidden){
            requestConversations();
            IMPlusClient.getService(IMPlusConnectionService.class).connectCompensate(true, null);

        }
    }

    @Override
    public void requestConversations() {
        requestSingleConList();
    }

    private void requestSingleConList() {
        // Fire-and-forget sync of SINGLE conversations. This presenter only sees the results
        // through the onConversationChanged overloads.
        IMPlusClient.getService(IMPlusConversationService.class).syncConsByConType(ConversationType.SINGLE);
    }

    private void syncSingleLatestMsg(List<Conversation> conversations) {
        // Sends one latest-message request per conversation; a null or empty list sends none.
        if (conversations != null && conversations.size() > 0) {
            for (Conversation conversation : conversations) {
                IMPlusClient.getService(IMPlusChatService.class).requestSingleLatestMsg(conversation);
            }
        }
    }

    @Override
    public void loadConversations(int load_type) {
        // These defaults mean a refresh with the cache cleared; any other load_type falls through
        // to them.
        long startCreateTime = 0;
        boolean needClearCache = true;
        ConversationStatus conversationStatus = ConversationStatus.OPEN;
        // 1: 刷新, 2: 加载更多
        if (load_type == 1) {
            startCreateTime = 0;
            needClearCache = true;
        } else if (load_type == 2) {
            // Load-more reads the last element directly, so it needs at least one loaded
            // conversation. That conversation's lastActiveTime is the cursor for the next page.
            startCreateTime = mConversations.get(mConversations.size() - 1).getLastActiveTime();
            needClearCache = false;
        }
        final boolean fNeedClearCache = needClearCache;
        IMPlusClient.getService(IMPlusConversationService.class)
                .getConversations(startCreateTime, 20, ConversationType.SINGLE, conversationStatus, new ResultCallBack<List<Conversation>>() {
                    @Override
                    public void onResult(StatusCode statusCode, List<Conversation> entity, String seqID) {

                        if (mView != null) {
                            mView.loadConversationComplate();
                            if (entity != null && entity.size() > 0) {
                                // 1: 还有更多, 2: 没有更多
                                int refresh_mode;
                                // Compared against the same page size of 20 passed to
                                // getConversations. For example, 20 results give mode 1 (more may
                                // exist) and 7 give mode 2.
                                if (entity.size() == 20) {
                                    refresh_mode = 1;
                                } else {
                                    refresh_mode = 2;
                                }
                                addConversationData(entity, fNeedClearCache, refresh_mode);
                            } else {
                                // An empty or null page still goes through addConversationData, so
                                // a refresh that returns nothing clears the list and shows it
                                // empty with mode 2.
                                addConversationData(entity, fNeedClearCache, 2);
                            }
                        }
                    }
                });

    }

    /**
     * 单条会话变化
     */
    @Override
    public void onConversationChanged(Conversation conversation) {
        // Wraps the single change in a list. It never clears the list and always uses mode 3, so
        // the change is merged into what is already loaded.
        if (conversation != null) {
            List<Conversation> conversationList = new ArrayList<>();
            conversationList.add(conversation);
            addConversationData(conversationList, false, 3);
        }
    }

    /**
     * 多条会话变化
     */
    @Override
    public void onConversationChanged(List<Conversation> conversations) {
        // An empty or null list is ignored, and the view is not refreshed.
        if (!CollectionUtils.isEmpty(conversations)) {
            addConversationData(conversations, false, 3);
        }
    }

    /**
     * 绑定特定会话数据
     *
     * @param entitys       数据
     * @param refreshAction 刷新视图数据时的动作（加载更多、刷新、代表有数据库加载更多的显示）
     */
    private void addConversationData(List<Conversation> entitys,
                                     boolean needClearCache,
                                     int refreshAction) {

        // Locks on the list, and matches by Conversation.equals: a match is replaced in place and
        // anything else is appended, so repeated pushes of one conversation never duplicate it.
        synchronized (mConversations) {
            if (needClearCache) {
                mConversations.clear();
            }
            if (entitys != null && entitys.size() > 0) {
                for (Conversation entity : entitys) {
                    if (mConversations.contains(entity)) {
                        int index = mConversations.indexOf(entity);
                        mConversations.set(index, entity);
                    } else {
                        mConversations.add(entity);
                    }
                }
            }

            // Sorted by Conversation's natural ordering after every merge, so the load-more cursor
            // always reads the last element in that order.
            Collections.sort(mConversations);
            refreshUI(refreshAction);
        }

    }

    /**
     * With no view attached, the list is still updated, but nothing is shown.
     */
    private void refreshUI(int refreshAction) {
        if (mView != null) {
            mView.showConversations(mConversations, refreshAction);
        }
    }

}
