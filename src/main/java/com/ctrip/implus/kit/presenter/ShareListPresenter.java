/*
 * Loads open conversations in pages of 20 for the share picker and forwards a prepared message to
 * the conversation the user picks. loadConversations asks the conversation service for a page, and
 * its callback hands the results to addConversationData, which merges them into mConversations,
 * drops system-notify entries, sorts the list and pushes it to the view. shareToConversation
 * readdresses the message and sends it at once. When sharing to self, it instead parks the message
 * in the static preShareMessage and schedules a send 1500 ms later on the main-thread handler.
 * getPreShareMessage, given a chat id, cancels that pending send and either returns the parked
 * message or sends it right away.
 */
package com.ctrip.implus.kit.presenter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ctrip.implus.kit.contract.ShareListContract;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.fragment.ShareListFragment;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * 分享列表
 */

public class ShareListPresenter extends MVPBasePresenter<ShareListContract.IShareView> implements ShareListContract.ISharePresenter {
    //数据源
    private List<Conversation> mConversations = new ArrayList<>();
    //每页最大展示数量
    private static final int PAGE_LIMIT = 20;

    //向自己转发时，先延迟，如果 点入，不发。不点，发
    public static Message preShareMessage;
    /**
     * Static, so the handler, the pending runnable and preShareMessage are shared by every
     * instance and are not tied to any one presenter or view.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    /**
     * Sends the parked message once, then clears it so any later run finds null and does nothing.
     */
    private static Runnable scheduleShare = new Runnable() {
        @Override
        public void run() {
            if (preShareMessage != null) {
                ChatMessageManager.instance().doShareMessage(preShareMessage, null, true);
                preShareMessage = null;
            }
        }
    };

    @Override
    public void loadConversations(int loadType) {
        // These defaults mean a refresh from the start with the cache cleared. Any loadType other
        // than 1 or 2, or a load-more with an empty list, falls through to them.
        long startCreateTime = 0;
        boolean needClearCache = true;
        ConversationStatus conversationStatus = ConversationStatus.OPEN;
        // 2: 加载更多, 1: 刷新
        if (loadType == 2 && !mConversations.isEmpty()) {
            // Load-more pages on from the last loaded conversation; with none loaded it acts like a
            // refresh. The last item's lastActiveTime is the cursor for the next page.
            startCreateTime = mConversations.get(mConversations.size() - 1).getLastActiveTime();
            needClearCache = false;
        } else if (loadType == 1) {
            startCreateTime = 0;
            needClearCache = true;
        }
        final boolean fNeedClearCache = needClearCache;
        // Passes null where the other list presenters pass a ConversationType; system-notify
        // entries are dropped locally in addConversationData.
        IMPlusClient.getService(IMPlusConversationService.class)
                .getConversations(startCreateTime, PAGE_LIMIT, null, conversationStatus, new ResultCallBack<List<Conversation>>() {
                    @Override
                    public void onResult(StatusCode statusCode, List<Conversation> entity, String seqID) {

                        // With no view attached the result is discarded entirely, and
                        // mConversations is not updated.
                        if (mView != null) {
                            mView.loadConversationComplete();
                            if (entity != null && entity.size() > 0) {
                                // 1: 还有更多, 2: 没有更多
                                int refresh_mode;
                                // A full page means more may follow. For example, 20 results give
                                // mode 1 and 13 give mode 2. The count is taken before
                                // system-notify entries are filtered out, so a full page still
                                // gives mode 1 even if some of it is dropped.
                                if (entity.size() == PAGE_LIMIT) {
                                    refresh_mode = 1;
                                } else {
                                    refresh_mode = 2;
                                }
                                addConversationData(entity, fNeedClearCache, refresh_mode);
                            } else {
                                // An empty or null page leaves mConversations untouched even on a
                                // refresh, and the view just redraws the current list with mode 2.
                                mView.refreshUI(mConversations, 2);
                            }
                        }
                    }
                });

    }

    @Override
    public void shareToConversation(Conversation conversation, Message preSeendMessage, boolean isShareSelf) {
        // The message passed in is changed in place: it is readdressed to the target partner,
        // marked as sent by the current user in SENDING state and stamped with the current time,
        // and its message id and local id are reset.
        preSeendMessage.setPartnerId(conversation.getPartnerId());
        preSeendMessage.setMessageId("-1");
        preSeendMessage.setLocalId("");
        preSeendMessage.setConversationType(conversation.getType());
        preSeendMessage.setMessageDirection(MessageDirection.SEND);
        preSeendMessage.setMessageFromId(IMPlusAccountManager.getInstance().getUid());
        preSeendMessage.setMessageToId(conversation.getPartnerId());
        preSeendMessage.setSendStatus(MessageSendStatus.SENDING);
        preSeendMessage.setSendTime(Calendar.getInstance(TimeZone.getDefault()).getTimeInMillis());

        // A share to another conversation goes out immediately. A share to self is delayed so that
        // getPreShareMessage can still claim it.
        if (!isShareSelf) {
            ChatMessageManager.instance().doShareMessage(preSeendMessage, null, true);
        } else {
            preShareMessage = preSeendMessage;
            postShare(true);
        }
        // The toast appears as soon as the send is started or scheduled, not when it completes.
        ToastUtils.showShortToast(mView.getAppContext(), "已发送");
        ((ShareListFragment) mView).dismissSelf();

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

        // Entries are matched by Conversation.equals: a match is replaced at its old index and
        // anything new is appended. The sort then fixes the final order, so duplicates never pile
        // up across pages.
        synchronized (mConversations) {
            if (needClearCache) {
                mConversations.clear();
            }
            if (entitys != null && entitys.size() > 0) {
                for (Conversation entity : entitys) {
                    if (entity.getType() == ConversationType.SYSTEM_NOTIFY) {
                        continue;
                    }
                    if (mConversations.contains(entity)) {
                        int index = mConversations.indexOf(entity);
                        mConversations.set(index, entity);
                    } else {
                        mConversations.add(entity);
                    }
                }
            }

            // Uses Conversation's natural ordering, so the caller must not rely on insertion
            // order.
            Collections.sort(mConversations);

            if (mView != null) {
                mView.refreshUI(mConversations, refreshAction);
            }
        }

    }

    /**
     * Any queued run is removed first, so at most one send is ever pending. Passing delay true
     * waits 1500 ms; false runs it on the next main-loop turn.
     */
    public static void postShare(boolean delay) {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        if (scheduleShare != null) {
            sHandler.removeCallbacks(scheduleShare);
            if (delay) {
                sHandler.postDelayed(scheduleShare, 1500);
            } else {
                sHandler.post(scheduleShare);
            }

        }
    }

    /**
     * Only removes the queued runnable; preShareMessage stays set, so a later postShare can still
     * send it.
     */
    public static void cancelShare() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        if (scheduleShare != null) {
            sHandler.removeCallbacks(scheduleShare);
        }
    }

    /**
     * Example: the parked message has partner "abc" and sender equal to the current uid, and
     * currentChatId is "ABC". The case-insensitive match returns the message, and no send is made.
     * With a different chat id, a blank partner or sender, or another sender, the message is sent
     * now via postShare(false) and null is returned. The returned message is not cleared from
     * preShareMessage.
     */
    public static Message getPreShareMessage(String currentChatId) {
        Message msg = null;
        cancelShare();
        if (preShareMessage != null) {
            if (!TextUtils.isEmpty(preShareMessage.getPartnerId()) && !TextUtils.isEmpty(preShareMessage.getMessageFromId())) {
                if (preShareMessage.getPartnerId().equalsIgnoreCase(currentChatId)) {
                    if (preShareMessage.getMessageFromId().equalsIgnoreCase(IMPlusAccountManager.getInstance().getUid())) {
                        msg = preShareMessage;
                    } else {
                        postShare(false);
                    }
                } else {
                    postShare(false);
                }
            } else {
                postShare(false);
            }

        }
        return msg;
    }
}
