/*
 * Adapts the underlying IM SDK to the IIMChannel contract. init sets the SDK's logging,
 * environment and account type. connect logs in with the current account and then registers this
 * object as chat and connection listener, and disconnect undoes these steps. Outgoing messages are
 * converted, sent, and their status, server id, send time and audio URL are written back to the
 * local records. Incoming messages, revokes and receipts arrive through SDK callbacks or an
 * EventBus subscription and are passed to the caller's listeners. currentStatus is the connection
 * state shared by all of these paths.
 */
package com.ctrip.implus.lib.manager.imchannel;

import android.common.lib.logcat.L;
import android.content.Context;

import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.callback.SendMessageCallBack;
import com.ctrip.implus.lib.database.record.ConversationRecord;
import com.ctrip.implus.lib.database.record.MessageRecord;
import com.ctrip.implus.lib.listener.OnConnectionStatusChangedListener;
import com.ctrip.implus.lib.listener.OnConversationChangedListener;
import com.ctrip.implus.lib.listener.OnReceiveMessageListener;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.AudioMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.AccountType;
import com.ctrip.implus.lib.sdkenum.ConnectionStatus;
import com.ctrip.implus.lib.sdkenum.IMPlusEnv;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.CtripIMConvertUtils;
import com.ctrip.implus.lib.utils.IMPlusEnvUtils;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

import ctrip.android.http.HttpConfig;
import ctrip.android.imlib.sdk.IMSDK;
import ctrip.android.imlib.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.sdk.callback.IMSendMessageCallBack;
import ctrip.android.imlib.sdk.config.IMHttpConfig;
import ctrip.android.imlib.sdk.config.IMSDKOptions;
import ctrip.android.imlib.sdk.constant.EnvType;
import ctrip.android.imlib.sdk.conversation.IMConversationService;
import ctrip.android.imlib.sdk.event.IMMessageEvent;
import ctrip.android.imlib.sdk.listener.IMChatManagerListener;
import ctrip.android.imlib.sdk.listener.IMConnectionStatusListener;
import ctrip.android.imlib.sdk.login.IMLoginInfo;
import ctrip.android.imlib.sdk.login.IMLoginService;
import ctrip.android.imlib.sdk.model.IMAudioMessage;
import ctrip.android.imlib.sdk.model.IMFileMessage;
import ctrip.android.imlib.sdk.model.IMMessage;
import ctrip.android.imlib.sdk.model.IMRevokeMessageNotification;
import ctrip.android.imlib.sdk.msg.IMChatService;
import ctrip.android.imlib.sdk.msg.IMSendMessageManager;
import ctrip.android.imlib.sdk.socket.IMConnectionService;
import ctrip.android.imlib.sdk.support.CtripFileUploader;
import ctrip.android.imlib.sdk.utils.BaseContextUtil;
import ctrip.foundation.FoundationContextHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 携程IM sdk 接入
 */
public class CtripIMChannelImpl implements IIMChannel, IMChatManagerListener, IMConnectionStatusListener {

    /**
     * Null until init sets it to DISCONNECTED. connect sets CONNECTING and then CONNECTED or
     * DISCONNECTED, disconnect resets it, and onChanged replaces it with the SDK's own status.
     * getConnectStatus reports it as is.
     */
    private ConnectionStatus currentStatus;
    // 这是implus sdk的监听接口，返回给Kit处理使用
    private OnConnectionStatusChangedListener connectionStatusChangedListener;
    /**
     * Receives a single Message for a one-item batch and a List for larger batches, and also
     * receives revoked messages.
     */
    private OnReceiveMessageListener messageListener;
    private OnConversationChangedListener conversationChangedListener;

    public CtripIMChannelImpl() {
    }

    @Override
    public void init(Context context) {
        //sdk 内部使用前 需要初始化内部使用的工具类
        BaseContextUtil.setAppContext(context);
        FoundationContextHolder.setContext(context);
        //初始化http相关参数
        IMHttpConfig.initHttp();

        IMSDK.initUBTAndClientID(context, "", true);

        //设置IMSDK配置信息
        IMSDKOptions options = new IMSDKOptions();

        if (IMPlusEnvUtils.isDebugEnable()) {
            options.enableLog = true;
            HttpConfig.getHttpConfig().setShowLog(true);
        } else {
            options.enableLog = false;
        }
        // FAT and UAT map to their SDK counterparts, and every other value falls through to
        // production.
        if (IMPlusEnvUtils.getEnvType() == IMPlusEnv.FAT) {
            options.envType = EnvType.FAT;
        } else if (IMPlusEnvUtils.getEnvType() == IMPlusEnv.UAT) {
            options.envType = EnvType.UAT;
        } else {
            //默认就是生产环境
            options.envType = EnvType.PRD;
        }
        // Account type B maps to SDK type 1. C and any other value, including null, map to 0.
        if (IMPlusAccountManager.getInstance().getAccountType() == AccountType.B) {
            options.accountType = 1;
        } else if (IMPlusAccountManager.getInstance().getAccountType() == AccountType.C) {
            options.accountType = 0;
        } else {
            options.accountType = 0;
        }
        // IMSDK 初始化
        IMSDK.init(ContextHolder.getContext(), null, IMPlusSettingManager.getInstance().getAppId(), options);
        // Starting as DISCONNECTED makes the first connect go through a full login.
        currentStatus = ConnectionStatus.DISCONNECTED;
    }

    @Override
    public void setOnMessageReceivedListener(OnReceiveMessageListener listener) {
        // Null listeners are ignored, so a listener once set cannot be cleared through these
        // setters, and the same holds for the two setters below.
        if (listener != null) {
            this.messageListener = listener;
        }
    }

    @Override
    public void setOnConnectionStatusChangedListener(OnConnectionStatusChangedListener connectionStatusChangedListener) {
        if (connectionStatusChangedListener != null) {
            this.connectionStatusChangedListener = connectionStatusChangedListener;
        }
    }

    @Override
    public void setOnConversationChangedListener(OnConversationChangedListener listener) {
        if (listener != null) {
            this.conversationChangedListener = listener;
        }
    }

    @Override
    public void connect(final ResultCallBack callBack) {
        // Subscribes to the EventBus before the status check, so multi-device read events are
        // delivered even when already connected.
        registerEventBus();
        // The login is skipped only when the local state says CONNECTED and the SDK also reports a
        // logged-in user. Otherwise a fresh login runs.
        if (currentStatus == ConnectionStatus.CONNECTED && IMSDK.getService(IMLoginService.class).isLogined()) {
            if (callBack != null) {
                callBack.onResult(ResultCallBack.StatusCode.SUCCESS, null, null);
                LogTraceUtils.logIMConnect(ResultCallBack.StatusCode.SUCCESS);
            }
        } else {
            currentStatus = ConnectionStatus.CONNECTING;
            // ctrip IM sdk登录逻辑
            IMLoginInfo loginInfo = new IMLoginInfo(IMPlusAccountManager.getInstance().getUid(),
                    IMPlusAccountManager.getInstance().getToken(),
                    IMPlusAccountManager.getInstance().getToken());
            IMSDK.getService(IMLoginService.class).login(loginInfo, new IMResultCallBack() {
                @Override
                public void onResult(ErrorCode errorCode, Object o, Exception e) {
                    if (callBack != null) {
                        if (errorCode == ErrorCode.SUCCESS) {
                            onConnectSuccessed(callBack);
                            LogTraceUtils.logIMConnect(ResultCallBack.StatusCode.SUCCESS);
                        } else if (errorCode == ErrorCode.FAILED && IMSDK.getService(IMLoginService.class).isLogined()) {
                            // 登录返回失败但已处于登录状态时，延迟后按连接成功处理
                            ThreadUtils.runOnBackgroundThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This path calls the caller's callback on a background thread
                                    // 2000 ms later, while the SUCCESS branch calls it directly
                                    // inside the SDK callback.
                                    onConnectSuccessed(callBack);
                                    LogTraceUtils.logIMConnect(ResultCallBack.StatusCode.SUCCESS);
                                }
                            }, 2000);
                        } else {
                            // Resetting to DISCONNECTED lets the next connect attempt a login
                            // again. The error text is the exception message, or "" when there is
                            // none.
                            currentStatus = ConnectionStatus.DISCONNECTED;
                            callBack.onResult(ResultCallBack.StatusCode.FAILED, null, e != null ? e.getMessage() : "");
                            LogTraceUtils.logIMConnect(ResultCallBack.StatusCode.FAILED);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void connectCompensate(boolean isCheckFirst, final ResultCallBack callBack) {
        // With isCheckFirst true, a reconnect is attempted only when the socket is down. When the
        // reconnect is skipped, callBack is never invoked.
        if (!isCheckFirst || !IMSDK.getService(IMConnectionService.class).isConnected()) {
            IMSDK.getService(IMConnectionService.class).connect(true, new IMResultCallBack() {
                @Override
                public void onResult(ErrorCode errorCode, Object o, Exception e) {
                    L.d("connectCompensate result = " + errorCode);
                    if (callBack != null) {
                        if (errorCode == ErrorCode.SUCCESS) {
                            callBack.onResult(ResultCallBack.StatusCode.SUCCESS, null, null);
                        } else {
                            callBack.onResult(ResultCallBack.StatusCode.FAILED, null, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * socket连接成功或者已经连接后回调
     */
    private void onConnectSuccessed(ResultCallBack callBack) {
        // The status is set before the callback runs, so a getConnectStatus made from inside the
        // callback already sees CONNECTED. The chat and connection listeners are added afterwards.
        currentStatus = ConnectionStatus.CONNECTED;
        callBack.onResult(ResultCallBack.StatusCode.SUCCESS, null, null);
        IMSDK.getService(IMChatService.class).addChatListener(this, null);
        IMSDK.getService(IMConnectionService.class).addConnectionListener(this);
    }

    @Override
    public void getConnectStatus(ResultCallBack<ConnectionStatus> connectCallBack) {
        if (connectCallBack != null) {
            // Always reports SUCCESS, and the value is whatever currentStatus holds, which may be
            // CONNECTING.
            connectCallBack.onResult(ResultCallBack.StatusCode.SUCCESS, currentStatus, null);
        }
    }


    /**
     * A null message is reported as ERROR. If an exception is thrown before the SDK takes the
     * message, it is printed and reported to callBack as ERROR.
     */
    @Override
    public void sendMessage(final com.ctrip.implus.lib.model.message.Message message, final SendMessageCallBack callBack) {
        try {
            if (message == null) {
                if (callBack != null) {
                    callBack.onSent(message, MessageSendStatus.ERROR, "message is null");
                }
                return;
            }
            // 将自己的Message转换回IM消息后再发送
            final IMMessage newMessage = CtripIMConvertUtils.message2Messsage(message);

            // 部分性能统计逻辑
            LogTraceUtils.logIMSendMessage(message);
            L.d("send msg:localId=" + message.getLocalId() + ";content=" + message.getContent().serialMessageContent());
            IMSDK.getService(IMChatService.class).sendMessage(newMessage, new IMSendMessageCallBack() {
                @Override
                public void onSent(IMMessage message1, ctrip.android.imlib.sdk.constant.MessageSendStatus messageSendStatus, String errorMsg) {
                    L.d("sendMessage status = " + messageSendStatus);
                    // Without a returned SDK message, only the caller is told ERROR, with the
                    // original message, and no record is updated.
                    if (message1 == null) {
                        if (callBack != null) {
                            callBack.onSent(message, MessageSendStatus.ERROR, errorMsg);
                        }
                    } else {
                        MessageRecord messageRecord = MessageRecord.getInstance();
                        MessageSendStatus sendStatus = CtripIMConvertUtils.sendStatus2SendStatus(messageSendStatus);
                        // The send status is stored for every callback, including failures, keyed
                        // by local id, while the remaining updates depend on the checks below.
                        messageRecord.updateSendStatus(sendStatus, message1.getLocalId(), null);
                        // An empty id or "-1" means the server has not assigned an id yet, so the
                        // stored id and the caller's message are left unchanged.
                        if (StringUtils.isNotEmpty(message1.getMessageId()) && !StringUtils.isEquals("-1", message1.getMessageId())) {
                            messageRecord.updateMessageId(message1.getMessageId(), message1.getLocalId());
                            message.setMessageId(message1.getMessageId());
                        }
                        // 发送成功需要做的几件事情
                        // 1. 更新消息记录中的发送时间
                        if (messageSendStatus == ctrip.android.imlib.sdk.constant.MessageSendStatus.SENT) {
                            messageRecord.updateMessageSendTime(message1.getSentTime(), message1.getLocalId());
                            message.setSendTime(message1.getSentTime());
                            // 2.更新会话记录的最新活跃时间.
                            ConversationRecord.getInstance().updateLastActiveTime(message1.getSentTime(), message.getPartnerId());

                            // 3.如果是语音消息,更新语音消息的url.
                            if (message1.getContent() instanceof IMAudioMessage) {
                                // Re-reads the stored message by local id to get its AudioMessage.
                                // It copies in the URL the SDK set on its audio content and saves
                                // the result under the stored message id.
                                Message sendedMessage = messageRecord.queryMessageById(message1.getLocalId(), null);
                                AudioMessage audioMessage = (AudioMessage) sendedMessage.getContent();
                                audioMessage.setUrl(((IMAudioMessage) message1.getContent()).getUrl());
                                messageRecord.updateAudioMessage(sendedMessage.getMessageId(), audioMessage);
                            }
                        }
                        if (callBack != null) {
                            // The caller gets back its own message object, now carrying any server
                            // id and send time set above, with the status converted to the library
                            // enum.
                            callBack.onSent(message, sendStatus, errorMsg);
                        }
                    }
                }
            });


        } catch (Exception ex) {
            ex.printStackTrace();
            if (callBack != null) {
                callBack.onSent(message, MessageSendStatus.ERROR, ex.getMessage());
            }
        }
    }

    @Override
    public void deleteMessage(Message message, ResultCallBack callBack) {
        // The conversation is re-read and reported to the listener before the SDK deletes the
        // message. callBack is not used by this method.
        Conversation conversation = ConversationRecord.getInstance().queryConversation(message.getPartnerId());
        if (conversationChangedListener != null) {
            conversationChangedListener.onChanged(conversation);
        }
        IMMessage newMessage = CtripIMConvertUtils.message2Messsage(message);
        // A file message still uploading has its uploader cancelled first, so the transfer stops
        // before the message is deleted.
        if (newMessage != null && newMessage.getContent() != null && newMessage.getContent() instanceof IMFileMessage
                && IMSendMessageManager.isUploading(newMessage.getLocalId())) {
            CtripFileUploader curFileUploader = IMSendMessageManager.getCurrentInstance(newMessage.getLocalId());
            if (curFileUploader != null) {
                curFileUploader.cancelAll();
            }
        }
        IMSDK.getService(IMConversationService.class).deleteMessage(newMessage);
    }

    @Override
    public void revokeMessage(final Message message, final ResultCallBack callBack) {
        IMMessage newMessage = CtripIMConvertUtils.message2Messsage(message);
        IMSDK.getService(IMChatService.class).revokeMessage(newMessage, new IMResultCallBack<IMMessage>() {
            @Override
            public void onResult(ErrorCode errorCode, IMMessage o, Exception e) {
                if (callBack != null) {
                    if (errorCode == ErrorCode.SUCCESS) {
                        // On success the revoked message's SDK send status is copied onto the
                        // caller's message before it is returned.
                        message.setSendStatus(CtripIMConvertUtils.sendStatus2SendStatus(o.getSendStatus()));
                        callBack.onResult(ResultCallBack.StatusCode.SUCCESS, message, "");
                    } else {
                        callBack.onResult(ResultCallBack.StatusCode.FAILED, message, e != null ? e.getMessage() : "");
                    }
                }
            }
        });
    }

    @Override
    public void disconnect() {
        // Stops EventBus delivery and removes the SDK listeners before disconnecting and logging
        // out, so no message or status callbacks reach this object afterwards.
        unRegisterEventBus();
        // Imlib断开chat监听
        IMSDK.getService(IMChatService.class).removeChatListener(this, null);
        IMSDK.getService(IMConnectionService.class).removeConnectionListener(this);
        IMSDK.getService(IMConnectionService.class).disconnect();
        IMSDK.getService(IMLoginService.class).logout(null);
        currentStatus = ConnectionStatus.DISCONNECTED;
        LogTraceUtils.logIMDisConnect(ResultCallBack.StatusCode.SUCCESS);
    }

    @Override
    public void onReceiveMessage(List<IMMessage> messageList) {
        L.d("IMChannel ctrip onReceiveMessage ");
        if (!CollectionUtils.isEmpty(messageList)) {
            // A one-item list goes to onReceived(Message). Larger lists drop null entries and
            // failed conversions, so three messages with one null arrive as a list of two.
            if (messageList.size() == 1) {
                IMMessage receiveMessage = messageList.get(0);
                if (receiveMessage != null) {
                    Message message = CtripIMConvertUtils.message2Messsage(receiveMessage);
                    LogTraceUtils.logIMReceiveMessage(message, null);
                    L.d("recv msg:localId=" + message.getLocalId() + ";msgId=" + message.getMessageId() + ";content=" + message.getContent().serialMessageContent());
                    if (messageListener != null) {
                        messageListener.onReceived(message);
                    }
                }
            } else {
                List<Message> newMessages = new ArrayList<>();
                for (IMMessage receiveMessage : messageList) {
                    if (receiveMessage != null) {
                        Message message = CtripIMConvertUtils.message2Messsage(receiveMessage);
                        if (message != null) {
                            newMessages.add(message);
                        }
                    }
                }
                // Batch receipts are logged with a null single message and the converted list.
                LogTraceUtils.logIMReceiveMessage(null, newMessages);
                if (messageListener != null) {
                    messageListener.onReceived(newMessages);
                }
            }
        }
    }

    @Override
    public void onReceiveMessageReceipt(final String conversationId, final String messageId, long sentReadTime) {
        L.d("onReceiveMessageReceipt ");
        // The database update runs on a background thread and marks read receipts for the whole
        // conversation, identified by conversationId.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                MessageRecord.getInstance().updateReceiptStatusAsRead(conversationId);
            }
        });
    }

    @Override
    public void onReceiveTypingMessage(int type, String cid, String messageId) {
        L.d("onReceiveMessageReceipt ");
    }

    @Override
    public void onMessageSyncStatusChange(int status, boolean allSynced) {
        L.d("onReceiveMessageReceipt ");
    }

    @Override
    public void onRecvRevokeMessageNotification(IMRevokeMessageNotification notification) {
        L.d("onRecvRevokeMessageNotification ");
        // A revoke is delivered to messageListener as an ordinary received message. It is then
        // saved, and the refreshed conversation is reported if it exists.
        Message message = CtripIMConvertUtils.message2Messsage(notification.message);
        if (messageListener != null) {
            messageListener.onReceived(message);
        }
        MessageRecord.getInstance().updateMessageStatus(message);
        Conversation conversation = ConversationRecord.getInstance().queryConversation(message.getPartnerId());
        if (conversation != null && conversationChangedListener != null) {
            conversationChangedListener.onChanged(conversation);
        }
    }

    @Override
    public void onChanged(int status) {
        // Converts the SDK's integer status, overwriting any state that connect set, and passes it
        // to the listener and the trace log.
        currentStatus = CtripIMConvertUtils.convertConnectionStatus(status);
        if (connectionStatusChangedListener != null) {
            connectionStatusChangedListener.onChanged(currentStatus);
        }
        LogTraceUtils.logIMOnConnectChanged(currentStatus);
    }

    @Override
    public void makeConversationMessageAsRead(final String conversationId) {
        // Marks local messages as read first, then sends the read receipt for the conversation to
        // the server.
        IMSDK.getService(IMConversationService.class).markLocalMessagesReadInConversation(conversationId, null, false);
        IMSDK.getService(IMConversationService.class).sendReadReceiptRequest(conversationId, null);
    }

    // 这里订阅携程底层的消息总线
    private void registerEventBus() {
        // EventBus throws when the same subscriber registers twice, so repeated connect calls rely
        // on this guard.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unRegisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEvent(IMMessageEvent event) {
        L.d("receive imlib Message Event");
        // Only MESSAGE_MULTIEND_READ, meaning messages read on another device, is handled. Other
        // event types are ignored.
        switch (event.getEvent()) {
            case MESSAGE_MULTIEND_READ:
                L.d("receive imlib Message Event : MESSAGE_MULTIEND_READ");
                List<IMMessage> msgList = event.getMsgList();
                if (!CollectionUtils.isEmpty(msgList)) {
                    // Copies the event's list into a new CopyOnWriteArrayList, so the receive path
                    // iterates its own snapshot rather than the event's list.
                    CopyOnWriteArrayList<IMMessage> list = new CopyOnWriteArrayList<>(msgList);
                    onReceiveMessage(list);
                }
                break;

        }

    }
}
