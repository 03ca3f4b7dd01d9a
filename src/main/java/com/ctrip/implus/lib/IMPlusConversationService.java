package com.ctrip.implus.lib;

import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.listener.OnConversationChangedListener;
import com.ctrip.implus.lib.listener.OnUnreadMsgCountListener;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.SearchInfo;
import com.ctrip.implus.lib.model.StartChatC2ORequestParam;
import com.ctrip.implus.lib.network.model.ChatDetailItemInfo;
import com.ctrip.implus.lib.network.model.GetConListResp;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;

import java.util.List;

/**
 * IMPlus内Conversation模块的服务接口<br>
 *
 */
public interface IMPlusConversationService {

    /**
     * 转移会话<br>
     *
     * @param conversation
     * @param toUid
     * @param resultCallBack
     */
    void transferOwner(Conversation conversation, String toUid, ResultCallBack resultCallBack);

    /**
     * 结束会话<br>
     *
     * @param conversation
     * @param inviteContent
     * @param inviteList
     * @param resultCallBack
     */
    void finishConversation(Conversation conversation, String inviteContent, List<String> inviteList, ResultCallBack resultCallBack);

    /**
     * 标记会话<br>
     */
    void starConversation(Conversation conversation, boolean isStar, ResultCallBack resultCallBack);

    /**
     * Restart会话<br>
     *
     * @param conversation
     * @param resultCallBack
     */
    void restartChat(Conversation conversation, ResultCallBack<Conversation> resultCallBack);

    /**
     * 创建C2O会话
     *
     * @param startChatC2ORequestParam
     * @param resultCallBack
     */
    void createChatC2O(StartChatC2ORequestParam startChatC2ORequestParam, ResultCallBack resultCallBack);

    /**
     * 大B创建到小b<br>
     *
     * @param agentId
     * @param customerId
     * @param title
     * @param resultCallBack
     */

    void createChatB2O(String agentId, String customerId, String title, String subject,
                       String source, String orderId, String orderStatus, ResultCallBack<Conversation> resultCallBack);

    /**
     * 大B创建到大B<br>
     *
     * @param agentId
     * @param customerId
     * @param title
     * @param resultCallBack
     */
    void createChatB2B(String agentId, String customerId, String title, String subject,
                       String source, String orderId, String orderStatus, ResultCallBack<Conversation> resultCallBack);

    /**
     * 询单聊天，小b主动发起聊天<br>
     *
     * @param serviceType
     * @param customerUid
     * @param vendorRefId
     * @param threadId
     * @param groupId
     * @param sessionId
     * @param helloScript
     * @param role
     * @param extParams
     * @param resultCallBack
     */
    void startChatB2C(String serviceType, String customerUid, String vendorRefId, String threadId,
                      String groupId, String sessionId, String helloScript, String role, String extParams, ResultCallBack<Conversation> resultCallBack);

    /**
     * 请求恢复性会话数据<br>
     *
     * @param conType
     * @param resultCallBack
     */
    void requestConversations(ConversationType conType, ResultCallBack<GetConListResp> resultCallBack);

    /**
     * 进行会话同步补偿<br>
     *
     * @param conType
     */
    void syncConsByConType(ConversationType conType);

    /**
     * 开始会话同步服务<br>
     */
    void startConSync();

    /**
     * 停止会话同步服务<br>
     */
    void stopConSync();

    /**
     * 请求获取单个会话信息<br>
     *
     * @param conType
     * @param sessionId
     * @param resultCallBack
     */
    void requestConversation(ConversationType conType, String sessionId, ResultCallBack<Conversation> resultCallBack);

    /**
     * 获取历史会话列表信息<br>
     *
     * @param lastUpdateTime
     * @param pageCount
     * @param resultCallBack
     */
    void getConversations(long lastUpdateTime, int pageCount, ConversationType conType, ConversationStatus conStatus, ResultCallBack<List<Conversation>> resultCallBack);

    /**
     * 获取会话信息<br>
     *
     * @param conversationId
     * @param resultCallBack
     */
    void getConversation(String conversationId, ResultCallBack<Conversation> resultCallBack);

    /**
     * 添加会话数据变化监听器<br>
     *
     * @param conversationId
     * @param listener       如果传入Null，则监听该用户所有会话的变化情况<br>
     */
    void addConversationChangedListener(String conversationId, OnConversationChangedListener listener);

    /**
     * 移除会话数据变化监听器<br>
     *
     * @param conversationId
     * @param listener       如果传入Null，则移除该用户所有会话的变化情况的监听器<br>
     */
    void removeConversationChangedListener(String conversationId, OnConversationChangedListener listener);

    /**
     * 添加未读消息数变化监听器<br>
     */
    void addUnreadMsgCountListener(OnUnreadMsgCountListener listener);

    /**
     * 移除未读消息数变化监听器<br>
     */
    void removeUnreadMsgCountListener(OnUnreadMsgCountListener listener);

    /**
     * 获取客户的未读消息总数<br>
     *
     * @return
     */
    long getUnReadMsgCount();

    /**
     * 按照会话类型，获取未读消息总数<br>
     * GROUP：包含群聊、询单群聊 单聊、租户间单聊、询单的单聊四种；
     * P2P：个人租户间单聊、服务关系的客服单聊、询单租户间单聊、询单-客服聊天---三种聊天方案<br>
     * all：包括以上所有的聊天方案
     *
     * @param conType
     * @return
     */
    long getUnReadMsgCountWithConType(ConversationType conType);

    /**
     * 获取会话信息<br>
     *
     * @param conversation
     * @param orderId
     * @param resultCallBack
     */
    void getDetailInfo(Conversation conversation, String orderId, ResultCallBack<ChatDetailItemInfo> resultCallBack);

    /**
     * 搜索本地数据<br>
     *
     * @param type
     * @param searchWords
     * @param searchPage
     * @param pageSize
     * @param resultCallBack
     */
    void search(int type, String searchWords, int searchPage, int pageSize, ResultCallBack<SearchInfo> resultCallBack);


}
