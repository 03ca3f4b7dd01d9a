/*
 * Declares the view and presenter sides of a grouped conversation list, plus int codes shared by
 * both. The presenter loads pages by a LOAD_CONVERSATION_TYPE value, loads only starred
 * conversations, toggles a conversation's star and takes change notifications. The view renders a
 * list with a HAS_MORE code and is told when loading completes.
 */
package com.ctrip.implus.kit.contract;

import com.ctrip.implus.kit.presenter.IPresenter;
import com.ctrip.implus.kit.view.IView;
import com.ctrip.implus.lib.model.Conversation;

import java.util.List;

/**
 * 会话列表界面契约
 */
public interface GroupConListContract {
    /**
     * Three-state code; starting at 1 leaves 0 outside every valid value, and HAS_MORE_UNKNOW
     * covers the case where neither yes nor no is known.
     */
    public final static int HAS_MORE_YES = 1;
    public final static int HAS_MORE_NO = 2;
    public final static int HAS_MORE_UNKNOW = 3;

    /**
     * Values for the loadConversationType argument of loadConversations.
     */
    public final static int LOAD_CONVERSATION_TYPE_REFRESH = 1;
    public final static int LOAD_CONVERSATION_TYPE_LOAD_MORE = 2;

    /**
     * 会话列表 V层接口
     */
    interface IGroupConListView extends IView {
        /**
         * 渲染会话列表
         *
         * @param conversations
         * @param hasMore one of HAS_MORE_YES / HAS_MORE_NO / HAS_MORE_UNKNOW
         */
        void showConversations(List<Conversation> conversations, int hasMore);


        void loadConversationComplate();

    }

    /**
     * 会话列表 P层接口
     */
    interface IGroupConListPresenter extends IPresenter {
        /**
         * 加载会话列表内容
         */
        void requestConversations();

        /**
         * 加载数据
         */
        void loadConversations(int loadConversationType);

        /**
         * 只获取已点保存的会话信息
         */
        void loadConversationsOnlyStar();

        /**
         * 保存、取消保存会话
         *
         * @param conversation
         */
        void setConversationStar(Conversation conversation);


        /**
         * Overloaded with the single-Conversation form below; this one takes a batch of changed
         * conversations.
         */
        void onConversationChanged(List<Conversation> conversations);

        void onConversationChanged(Conversation conversation);
    }

}
