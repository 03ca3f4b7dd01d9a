/*
 * Pairs the system notification list view, which shows pages of conversations and ends loading,
 * with the presenter that fetches those pages and takes in changes.
 */
package com.ctrip.implus.kit.contract;

import com.ctrip.implus.kit.presenter.IPresenter;
import com.ctrip.implus.kit.view.IView;
import com.ctrip.implus.lib.model.Conversation;

import java.util.List;

/**
 * 系统通知列表界面契约
 */
public interface SystemNotifyContract {

    interface ISystemNotifyView extends IView {
        /**
         * hasMore: 1 more pages remain, 2 no more, 3 keep the current load-more state.
         */
        void showConversations(List<Conversation> conversations, int hasMore);

        void loadConversationComplate();
    }

    interface ISystemNotifyPresenter extends IPresenter {
        void requestConversations();

        /**
         * 1: 刷新, 2: 加载更多
         */
        void loadConversations(int loadType);

        /**
         * Overloads accept one changed conversation or a batch, so a single update need not be
         * wrapped in a list.
         */
        void onConversationChanged(Conversation conversation);

        void onConversationChanged(List<Conversation> conversations);
    }
}
