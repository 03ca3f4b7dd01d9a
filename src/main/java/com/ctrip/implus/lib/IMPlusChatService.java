/*
 * Chat operations of the messaging SDK: sending, revoking, deleting and updating messages, loading
 * history, checking session and score status, read receipts, AI questions, translation and quick
 * replies. Most calls report through a callback. requestLatestOriginMsg, requestSingleLatestMsg
 * and requestGroupLatestMsg take only a conversation and no callback. Message and receipt
 * listeners are registered per session id.
 */
package com.ctrip.implus.lib;

import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.callback.SendMessageCallBack;
import com.ctrip.implus.lib.listener.OnMessageReceiptListener;
import com.ctrip.implus.lib.listener.OnReceiveMessageListener;
import com.ctrip.implus.lib.model.AIQuestion;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.ScoreStatusInfo;
import com.ctrip.implus.lib.model.SessionStatusInfo;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.network.model.CardMessageInfo;
import com.ctrip.implus.lib.network.model.ChatDetailItemInfo;
import com.ctrip.implus.lib.network.model.TranslateInfo;
import com.ctrip.implus.lib.sdkenum.ConversationType;

import java.util.List;

public interface IMPlusChatService {
    /**
     * Reports through SendMessageCallBack rather than ResultCallBack.
     */
    void sendMessage(final Message message, SendMessageCallBack callBack);

    /**
     * The callback receives a Message result.
     */
    void revokeMessage(final Message message, ResultCallBack<Message> callBack);

    void makeConversationMessageAsRead(String conversationId, ResultCallBack<Boolean> callBack);

    void requestCardMessageFromUrl(String url, String sessionId, ResultCallBack<CardMessageInfo> callBack);

    void checkSessionStatus(String sessionId, String targetId, ResultCallBack<SessionStatusInfo> resultCallBack);

    void dropOutManual(String sessionId, String targetId, ResultCallBack callback);

    void requestScoreStatus(String sessionId, ResultCallBack<ScoreStatusInfo> resultCallBack);

    // 获取会话消息列表
    void getMessages(String sessionId, int messageCount, long timestamp, ResultCallBack<List<Message>> resultCallBack);

    // 请求最新的一轮消息
    void requestLatestOriginMsg(Conversation conversation);

    // 请求会话窗口中最旧的一轮消息
    void requestOldestOriginMsg(Conversation conversation, ResultCallBack<Boolean> callBack);

    // 获取单聊最新消息记录
    void requestSingleLatestMsg(Conversation conversation);

    // 获取群聊最新消息记录
    void requestGroupLatestMsg(Conversation conversation);

    // 获取单聊最旧消息记录
    void requestSingleOldestMsg(Conversation conversation, ResultCallBack<Boolean> callBack);

    // 获取群聊最旧消息记录
    void requestGroupOldestMsg(Conversation conversation, ResultCallBack<Boolean> callBack);

    void addReceiveMessageListener(String sessionId, OnReceiveMessageListener listener);

    /**
     * Removal takes the same session id and listener that were added.
     */
    void removeReceiveMessageListener(String sessionId, OnReceiveMessageListener listener);

    void addOnReceiveMsgReceiptListener(String sessionId, OnMessageReceiptListener listener);

    /**
     * Takes only the session id, with no listener argument, unlike removeReceiveMessageListener.
     */
    void removeOnReceiveMsgReceiptListener(String sessionId);

    void msgReadReceipt(String sessionId, ConversationType conversationType, ResultCallBack callback);

    /**
     * Takes a list of ids and reports one Boolean for the whole batch.
     */
    void deleteMessages(final List<String> sessionIdList, ResultCallBack<Boolean> callBack);

    void deleteMessage(final Message message, ResultCallBack<Boolean> callBack);

    /**
     * Returns nothing and takes no callback, so callers get no completion signal; the same holds
     * for updateMsgPlayStatus.
     */
    void updateMsgContent(Message message);

    void updateMsgPlayStatus(Message message);

    /**
     * Takes both the current message and the question message; the result arrives through
     * SendMessageCallBack, as with sendMessage.
     */
    void sendAIMessage(String tag, Conversation conversation, Message currentMessage, Message questionMessage, SendMessageCallBack sendMessageCallBack);

    void getRelativeQuestion(String tag, Conversation conversation, ChatDetailItemInfo chatDetailItemInfo, ResultCallBack<List<AIQuestion>> resultCallBack);

    /**
     * 获得消息翻译
     * @param message 源消息体
     */
    void getTranslateMessage(Conversation conversation, Message message, String toLanguage,  ResultCallBack<TranslateInfo> resultCallBack);
    
    /**
     * Results arrive as plain strings for the given conversation.
     */
    void getQuickReply(Conversation conversation, ResultCallBack<List<String>> resultCallBack);
}
