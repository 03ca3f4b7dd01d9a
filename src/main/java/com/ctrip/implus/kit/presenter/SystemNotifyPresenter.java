/*
 * Keeps the system-notification conversation list, with the same flow as SingleConListPresenter
 * but scoped to SYSTEM_NOTIFY. Becoming visible triggers a sync and connectCompensate.
 * loadConversations pages by last active time in steps of 20, and the onConversationChanged
 * overloads merge pushed changes with mode 3. addConversationData is the only writer of
 * mConversations; it deduplicates and sorts the list and then hands it to showConversations.
 */
package com.ctrip.implus.kit.presenter;

import com.ctrip.implus.kit.contract.SystemNotifyContract;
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
 * 系统通知
 */

public class SystemNotifyPresenter extends MVPBasePresenter<SystemNotifyContract.ISystemNotifyView> implements SystemNotifyContract.ISystemNotifyPresenter {
    //数据源
    private List<Conversation> mConversations = new ArrayList<>();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a transition to visible triggers the sync and the reconnect call.
        if (!hidden){
            requestConversations();
            IMPlusClient.getService(IMPlusConnectionService.class).connectCompensate(true, null);
        }
    }

    @Override
    public void requestConversations() {
        // The synced results come back through onConversationChanged rather than through a return
        // value.
        IMPlusClient.getService(IMPlusConversationService.class).syncConsByConType(ConversationType.SYSTEM_NOTIFY);
    }

    @Override
    public void loadConversations(int load_type) {
        // These defaults mean a refresh; load types other than 1 or 2 behave like 1.
        long startCreateTime = 0;
        boolean needClearCache = true;
        ConversationStatus conversationStatus = ConversationStatus.OPEN;
        // 1: 刷新, 2: 加载更多
        if (load_type == 1) {
            startCreateTime = 0;
            needClearCache = true;
        } else if (load_type == 2) {
            // Reads the last loaded conversation's lastActiveTime as the cursor, so load-more
            // needs a non-empty list.
            startCreateTime = mConversations.get(mConversations.size() - 1).getLastActiveTime();
            needClearCache = false;
        }
        final boolean fNeedClearCache = needClearCache;
        IMPlusClient.getService(IMPlusConversationService.class)
                .getConversations(startCreateTime, 20, ConversationType.SYSTEM_NOTIFY, conversationStatus, new ResultCallBack<List<Conversation>>() {
                    @Override
                    public void onResult(StatusCode statusCode, List<Conversation> entity, String seqID) {

                        if (mView != null) {
                            mView.loadConversationComplate();
                            if (entity != null && entity.size() > 0) {
                                // 1: 还有更多, 2: 没有更多
                                int refresh_mode;
                                // A full page of 20 gives mode 1 (more may exist); anything
                                // shorter gives mode 2.
                                if (entity.size() == 20) {
                                    refresh_mode = 1;
                                } else {
                                    refresh_mode = 2;
                                }
                                addConversationData(entity, fNeedClearCache, refresh_mode);
                            } else {
                                // An empty page on refresh clears the list before it is shown; on
                                // load-more it leaves the list unchanged.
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
        if (conversation != null) {
            List<Conversation> conversationList = new ArrayList<>();
            conversationList.add(conversation);
            // A single pushed change is merged with mode 3, without clearing the list.
            addConversationData(conversationList, false, 3);
        }
    }

    /**
     * 多条会话变化
     */
    @Override
    public void onConversationChanged(List<Conversation> conversations) {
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

        // Items equal by Conversation.equals replace the existing entry at its index; new ones are
        // appended before the sort.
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

            Collections.sort(mConversations);
            refreshUI(refreshAction);
        }

    }

    private void refreshUI(int refreshAction) {
        // Skips the view call when detached; mConversations keeps the merged data for the next
        // refresh.
        if (mView != null) {
            mView.showConversations(mConversations, refreshAction);
        }
    }

}
