/*
 * Declares the view and presenter sides of a screen that lists conversations to share a message
 * into. loadConversations takes a load-type int, and refreshUI takes a load-type int alongside the
 * list. shareToConversation shares a message to the chosen conversation, with a flag to send it
 * combined.
 */
package com.ctrip.implus.kit.contract;

import com.ctrip.implus.kit.presenter.IPresenter;
import com.ctrip.implus.kit.view.IView;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.Message;

import java.util.List;

/**
 * 会话列表界面契约
 */
public interface ShareListContract {

    /**
     * 会话列表 V层接口
     */
    interface IShareView extends IView {
        /**
         * 渲染会话列表
         *
         * @param conversations
         * @param loadConversationType
         */
        void refreshUI(List<Conversation> conversations, int loadConversationType);


        void loadConversationComplete();
    }

    /**
     * 会话列表 P层接口
     */
    interface ISharePresenter extends IPresenter {
        /**
         * 加载数据
         */
        void loadConversations(int loadConversationType);

        /**
         * 分享
         *
         * @param conversation
         */
        void shareToConversation(Conversation conversation, Message message, boolean sendAsCombined);
    }

}
