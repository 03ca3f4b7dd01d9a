/*
 * Declares both sides of the chat screen: IChatView lists what the screen can be told to show,
 * from message lists and dialogs to conversation lifecycle callbacks. IChatPresenter lists the
 * operations it can be asked for, such as loading, sending, resending, revoking and deleting
 * messages and creating, finishing or restarting chats. All IChatView methods and every
 * IChatPresenter method except getSessionMode return void.
 */
package com.ctrip.implus.kit.contract;

import android.view.View;

import com.ctrip.implus.kit.presenter.IPresenter;
import com.ctrip.implus.kit.view.IView;
import com.ctrip.implus.kit.view.fragment.BaseFragment;
import com.ctrip.implus.kit.view.widget.dialog.DialogHandleEvent;
import com.ctrip.implus.kit.view.widget.morepanel.actions.BaseAction;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.AIQuestion;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.ScoreStatusInfo;
import com.ctrip.implus.lib.model.StartChatC2ORequestParam;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.network.model.ChatDetailItemInfo;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;

import java.util.List;

/**
 * 聊天窗口契约
 */
public interface ChatContact {

    /**
     * 聊天窗口V层接口
     */
    interface IChatView extends IView {
        /**
         * 显示聊天消息
         *
         * @param messages
         * @param isBottomPullLoad 是否是下拉加载更多
         */
        void showMessages(List<Message> messages, boolean isBottomPullLoad, List<GroupMember> chatMembers);

        /**
         * 设置列表是否支持加载更多
         */
        void setLoadMoreEnabled(boolean isLoadEnable);

        /**
         * 设置输入框内容
         */
        void setInputText(String content);

        void updateTitle(Conversation conversation);

        /**
         * Takes a status string for the progress dialog; dismissProgressDialog below takes no
         * arguments.
         */
        void showProgressDialog(String status);

        void dismissProgressDialog();

        void addFragment(BaseFragment fragment);

        /**
         * isRight tells which side of the chat the tapped avatar is on, alongside the avatar
         * string.
         */
        void onAvatarClick(boolean isRight, String avatar);

        void showSingleDialog(String title, String statment);

        /**
         * Same title and statement as showSingleDialog, plus a DialogHandleEvent for the confirm
         * action.
         */
        void showSingleDialogWithCallback(String title, String statment, DialogHandleEvent confirmHandler);

        void showDropOutDialog();

        void addExtendPanelAction(BaseAction action);

        void onConversationNotExist();

        void showScoreView(final ScoreStatusInfo scoreStatusInfo, String title);

        /**
         * Takes the AgentState the dialog asks the user to confirm.
         */
        void showAgentStateConfirmDialog(AgentState state);

        //用户超时/座席超时/用户长时间不回复/座席长时间不回复/座席手动关闭会话/用户手动关闭会话
        void onChatFinished();

        //会话准备完成
        void onConversationReady(Conversation conversation);

        //会话状态变化
        void onConversationRefresh(Conversation conversation);

        /**
         * Shows AIQuestion items; the presenter's getRelativeQuestions takes a message and a
         * ChatDetailItemInfo as its input.
         */
        void showRelativeQuestion(List<AIQuestion> questions);
    }

    /**
     * 聊天窗口P层接口
     */
    interface IChatPresenter extends IPresenter {
        /**
         * 显示页面的时候调用此方法，加载消息
         */
        void loadMessages();

        /**
         * 创建会话
         * B2B
         */

        void createChatB2B(String title, String uId, String apiKey, String orderId, String orderType, String pageUrl, String groupId);

        /**
         * 创建会话
         * B2O
         */

        void createChatB2O(String title, String uId, String apiKey, String orderId, String orderType, String pageUrl, String groupId);

        /**
         * 关闭会话
         */
        void finishChat();

        /**
         * 重开会话
         */
        void restartChat();


        /**
         * 发送一条会话消息
         *
         * @param message
         */
        void sendMessage(Message message);

        /**
         * 再次发送失败消息
         *
         * @param message
         */
        void reSendMessage(Message message);

        /**
         * 撤回消息
         *
         * @param message
         */
        void revokeMessage(Message message, ResultCallBack callBack);

        /**
         * 删除消息
         *
         * @param message
         */
        void deleteMessage(Message message);

        /**
         * Takes no paging arguments, so the position of the next page has to be tracked outside
         * this call.
         */
        void loadMoreChatMessages();

        void addMessageReceiveListener();

        void updateMessageStatus(Message message, MessageSendStatus status);

        void checkPreShareMessage();

        /**
         * Takes only the id and returns void, so the found conversation has to reach the view some
         * other way.
         */
        void getConversation(String conversationId);

        void browserPictures(Message message, View view);

        void makeMessageAsRead();

        /**
         * Supplies the Conversation object directly instead of looking it up by id with
         * getConversation.
         */
        void setConversation(Conversation conversation);

        void inviteOperatorServer(StartChatC2ORequestParam startChatC2ORequestParam);

        void checkScoreStatus(String conversationId);

        /**
         * The only presenter method that returns a value.
         */
        String getSessionMode();

        void dropOutManual();

        /**
         * Unlike createChatB2B and createChatB2O, takes gateway, sourceFrom, jumpUrl, data and
         * businessType in place of orderId, orderType and pageUrl.
         */
        void startChatB2C(String title, String uId, String apiKey, String gateway, String sourceFrom, String jumpUrl, String data, String businessType, String groupId);

        void getRelativeQuestions(String message, ChatDetailItemInfo itemInfo);
    }
}
