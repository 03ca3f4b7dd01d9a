/*
 * Declares the chat operations a client calls: sending, forwarding and revoking messages, creating
 * threads, registering and removing chat listeners, and reporting typing status. Every method
 * returns void, so outcomes reach the caller only through the callback arguments or the registered
 * listeners.
 */
package ctrip.android.imlib.sdk.msg;

import ctrip.android.imlib.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.sdk.callback.IMSendMessageCallBack;
import ctrip.android.imlib.sdk.listener.IMChatManagerListener;
import ctrip.android.imlib.sdk.model.IMConversation;
import ctrip.android.imlib.sdk.model.IMMessage;
import ctrip.android.imlib.sdk.model.IMThreadInfo;

/**
 * 即时聊天消息服务接口
 *
 */
public interface IMChatService {

    /**
     * 发送消息接口
     *
     * @param chatMessage
     * @param callBack
     */
    void sendMessage(final IMMessage chatMessage,
                     final IMSendMessageCallBack callBack);

    /**
     * Same as the two-argument sendMessage, except that it also passes the isWaiterMsg flag on to
     * the implementation.
     */
    void sendMessage(final IMMessage chatMessage,
                     final boolean isWaiterMsg, final IMSendMessageCallBack callBack);

    void forwardMessage(final IMMessage message,
                        final IMConversation imConversation, final IMSendMessageCallBack callBack);

    /**
     * The callback is typed on IMMessage, so the revoked message is what a successful result
     * carries.
     */
    void revokeMessage(final IMMessage message,
                       IMResultCallBack<IMMessage> callBack);

    /**
     * The callback is typed on IMThreadInfo, the same type as the thread description passed in.
     */
    void createThread(IMThreadInfo threadInfo,
                      IMResultCallBack<IMThreadInfo> callback);

    /**
     * 增加聊天监听，在聊天的时候监听消息
     *
     * @param chatListener
     */
    void addChatListener(final IMChatManagerListener chatListener, String getLastMessageId);

    void removeChatListener(final IMChatManagerListener chatListener, String getLastMessageId);


    void sendTypingStatus(final int status, String friendUid);

}
