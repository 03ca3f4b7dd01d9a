/*
 * Ties one chat client's message flow to the default IM channel, the local message, conversation
 * and sync-flag stores, and a set of HTTP requests. Outgoing messages are stored and their
 * conversation touched before the channel or the AI-chat request sends them. Incoming channel
 * messages enter through onReceived, are filtered, stored by saveReceiveMsg and then announced by
 * notifyReceiveMsg to the conversation manager, keyed listeners and an app-local broadcast. The
 * group, bulk and single-chat history pulls all pass their pages to handleMessageList, which
 * widens a per-partner oldest/latest sync window and sends new or newly read messages back through
 * the same notification path. initialize has to run first so the channel delivers into this
 * object, and release drops the listeners and the cached agent info.
 */
package com.ctrip.implus.lib.manager;

import android.common.lib.logcat.L;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ctrip.implus.lib.IMPlusChatService;
import com.ctrip.implus.lib.R;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.callback.SendMessageCallBack;
import com.ctrip.implus.lib.database.record.AgentRecord;
import com.ctrip.implus.lib.database.record.ConversationRecord;
import com.ctrip.implus.lib.database.record.MessageRecord;
import com.ctrip.implus.lib.database.record.SyncFlagRecord;
import com.ctrip.implus.lib.listener.OnMessageReceiptListener;
import com.ctrip.implus.lib.listener.OnReceiveMessageListener;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.manager.imchannel.IIMChannel;
import com.ctrip.implus.lib.model.AIQuestion;
import com.ctrip.implus.lib.model.AgentInfo;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.ScoreStatusInfo;
import com.ctrip.implus.lib.model.SessionStatusInfo;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.CustomSystemMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.model.message.SystemMessage;
import com.ctrip.implus.lib.model.message.TextMessage;
import com.ctrip.implus.lib.network.model.CardMessageInfo;
import com.ctrip.implus.lib.network.model.ChatDetailItemInfo;
import com.ctrip.implus.lib.network.model.GetMsgListResp;
import com.ctrip.implus.lib.network.model.SendAIChatMsgRespModel;
import com.ctrip.implus.lib.network.model.TranslateInfo;
import com.ctrip.implus.lib.network.request.CheckScoreStatusRequest;
import com.ctrip.implus.lib.network.request.CheckSessionStatusRequest;
import com.ctrip.implus.lib.network.request.DropOutManualRequest;
import com.ctrip.implus.lib.network.request.GetCardMessageFromURLRequest;
import com.ctrip.implus.lib.network.request.GetHistorySingleChatRequest;
import com.ctrip.implus.lib.network.request.GetLatestMessageInBulkRequest;
import com.ctrip.implus.lib.network.request.GetMessageListRequest;
import com.ctrip.implus.lib.network.request.GetMessageTranslate;
import com.ctrip.implus.lib.network.request.GetQuickReplyRequest;
import com.ctrip.implus.lib.network.request.GetRelativeQuestions;
import com.ctrip.implus.lib.network.request.PutAdviceOfReadByMsgIdRequest;
import com.ctrip.implus.lib.network.request.SendAIChatMessageRequest;
import com.ctrip.implus.lib.sdkenum.ConversationChannel;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.MessageReadStatus;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;
import com.ctrip.implus.lib.sdkenum.SystemMessageType;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.Constants;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

import ctrip.android.imlib.sdk.IMSDK;
import ctrip.android.imlib.sdk.listener.IMChatManagerListener;
import ctrip.android.imlib.sdk.model.IMMessage;
import ctrip.android.imlib.sdk.model.IMRevokeMessageNotification;
import ctrip.android.imlib.sdk.msg.IMChatService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide chat service that also acts as the channel's receive listener; its mutable state is
 * the keyed listener map, the single receipt listener and the lazily loaded agent info.
 */
public class IMPlusChatManager implements IMPlusChatService, OnReceiveMessageListener, IMPlusManager {

    /**
     * Created eagerly at class load and never reassigned, so instance() does not return null and
     * every caller shares the same listener map and agent cache.
     */
    private static IMPlusChatManager mInstance = new IMPlusChatManager();

    public static IMPlusChatManager instance() {
        return mInstance;
    }

    /**
     * Key for the catch-all listener. Registrations with an empty key land here, and
     * notifyReceiveMsg calls this entry for every partner in addition to the partner-specific one.
     */
    private static final String DEFAULT_LISTENER_KEY = "default_key";

    /**
     * Maps a lower-cased partner id, or the default key, to one listener. It is static and stays
     * null until the first registration, so every reader checks for null first. A second
     * registration under the same key replaces the first.
     */
    private static Map<String, OnReceiveMessageListener> receiveMessageMap;

    /**
     * Cached agent profile for the current account. Its list of system-notify biz types decides
     * whether an incoming single-chat message is filed as SYSTEM_NOTIFY. It stays null until it is
     * loaded from the agent store or the network.
     */
    private AgentInfo agentInfo;

    /**
     * Only one receipt target is kept: each addOnReceiveMsgReceiptListener call overwrites it,
     * whatever target id is passed.
     */
    private OnMessageReceiptListener onReceiptListener;

    @Override
    public void initialize() {
        // Makes the default channel deliver every received message to onReceived on this object,
        // which is where the store-then-notify pipeline starts.
        IMPlusChannelManager.getInstance().getDefaultChannel().setOnMessageReceivedListener(this);
        // Discards earlier registrations; addReceiveMessageListener recreates the map when the
        // next listener is added.
        receiveMessageMap = null;
    }

    @Override
    public void addReceiveMessageListener(String listenerKey, OnReceiveMessageListener listener) {
        L.d("enter addOnReceiveMessageListener method, listenerKey = " + listenerKey + ", listener = " + listener);
        // A null listener is ignored outright, and the map is not created for it.
        if (listener != null) {
            if (receiveMessageMap == null) {
                receiveMessageMap = new HashMap<>();
            }
            if (TextUtils.isEmpty(listenerKey)) {
                listenerKey = DEFAULT_LISTENER_KEY;
            }
            // Lower-casing makes keys case-insensitive, matching notifyReceiveMsg, which
            // lower-cases the partner id before its lookup. For example, registering under
            // "GroupA" stores the key "groupa", and a message for partner "GROUPA" finds it.
            listenerKey = listenerKey.toLowerCase();
            receiveMessageMap.put(listenerKey, listener);
        }
    }

    @Override
    public void removeReceiveMessageListener(String listenerKey, OnReceiveMessageListener listener) {
        L.d("enter removeOnReceiveMessageListener method, listenerKey = " + listenerKey);
        if (receiveMessageMap != null) {
            if (TextUtils.isEmpty(listenerKey)) {
                listenerKey = DEFAULT_LISTENER_KEY;
            }
            // Uses the same normalisation as registration, so removal works with any casing of the
            // key and with an empty key meaning the default entry.
            listenerKey = listenerKey.toLowerCase();
            // The entry is removed only when the key exists and either no listener was given or
            // the stored one is the very same instance. A caller holding an older listener
            // therefore cannot remove a newer registration under the same key.
            if (receiveMessageMap.containsKey(listenerKey) && (listener == null || receiveMessageMap.get(listenerKey) == listener)) {
                receiveMessageMap.remove(listenerKey);
            }
        }
    }

    @Override
    public void sendMessage(final Message message, final SendMessageCallBack callBack) {
        L.d("enter sendMessage method;");
        IIMChannel imChannel = IMPlusChannelManager.getInstance().getDefaultChannel();
        if (imChannel == null || message == null) {
            return;
        }
        // A message with an empty local id or the "-1" placeholder gets a fresh one from
        // MessageUtils before storage, so the stored row and the channel send carry the same local
        // id.
        if (StringUtils.isEmpty(message.getLocalId()) || StringUtils.isEquals("-1", message.getLocalId())) {
            message.setLocalId(MessageUtils.generateMsgLocalId());
        }
        MessageRecord messageRecord = MessageRecord.getInstance();
        messageRecord.insertMessage(message);
        // The conversation is looked up by the message's partner id. Its active time is written to
        // memory and to the store only when the conversation has a non-empty conversation id.
        Conversation conversation = ConversationRecord.getInstance().queryConversation(message.getPartnerId());
        if (conversation != null && StringUtils.isNotEmpty(conversation.getConversationId())) {
            long activeTime = System.currentTimeMillis();
            conversation.setLastActiveTime(activeTime);
            ConversationRecord.getInstance().updateLastActiveTime(activeTime, conversation.getPartnerId());
        }
        // Fires before the network send, so observers of IMPlusConManager see the pending message
        // at once. It is called even when no conversation was found and the argument is null.
        IMPlusConManager.instance().onChanged(conversation);

        // Wraps the caller's callback so a successful send first refreshes the conversation
        // observers.
        imChannel.sendMessage(message, new SendMessageCallBack() {
            @Override
            public void onSent(Message message, MessageSendStatus sendStatus, String reason) {
                if (sendStatus == MessageSendStatus.SENT) {
                    // On SENT the conversation is read again from the store rather than reusing
                    // the earlier object, so observers get its stored state after the send. Other
                    // statuses only reach the caller's callback.
                    Conversation innerConversation = ConversationRecord.getInstance().queryConversation(message.getPartnerId());
                    IMPlusConManager.instance().onChanged(innerConversation);
                }
                if (callBack != null) {
                    callBack.onSent(message, sendStatus, reason);
                }
            }
        });
    }

    @Override
    public void sendAIMessage(String robotType, final Conversation conversation, Message originMsg, final Message customMsg, SendMessageCallBack callBack) {
        if (StringUtils.isEquals("FAQ", robotType)) {
            requestSendAIMessage(conversation, customMsg, callBack);
        } else if (StringUtils.isEquals("Question", robotType) || StringUtils.isEquals("AI", robotType)) {
            MessageRecord messageRecord = MessageRecord.getInstance();
            messageRecord.insertMessage(customMsg);
            // The active time is written only for a non-null conversation with a non-empty
            // conversation id, while onChanged below still fires for any conversation passed in.
            if (conversation != null && StringUtils.isNotEmpty(conversation.getConversationId())) {
                long activeTime = System.currentTimeMillis();
                conversation.setLastActiveTime(activeTime);
                ConversationRecord.getInstance().updateLastActiveTime(activeTime, conversation.getPartnerId());
            }
            IMPlusConManager.instance().onChanged(conversation);
            requestSendAIMessage(conversation, customMsg, callBack);
        } else if (StringUtils.isEquals("AGENT", robotType)) {
            requestSendAIMessage(conversation, customMsg, callBack);
        } else if (StringUtils.isEquals("DirectAgent", robotType)) {
            requestSendAIMessage(conversation, customMsg, callBack);
        } else if (StringUtils.isEquals("PICTURE", robotType)) {
            requestSendAIMessage(conversation, customMsg, callBack);
        } else if (StringUtils.isEquals("VIDEO", robotType)) {
            // video messages are not sent to the robot
        } else if (StringUtils.isEquals("VOICE", robotType)) {
            requestSendAIMessage(conversation, customMsg, callBack);
        } else if (StringUtils.isEquals("FILE", robotType)) {
            requestSendAIMessage(conversation, customMsg, callBack);
        } else if (StringUtils.isEquals("LOCATION", robotType)) {
            requestSendAIMessage(conversation, customMsg, callBack);
        } else if (StringUtils.isEquals("SPEECH", robotType)) {
            // speech messages are not sent to the robot
        } else if (StringUtils.isEquals("EBKCARD", robotType)) {
            // card messages are not sent to the robot
        }

    }

    @Override
    public void getMessages(final String targetId, final int limit, final long msgTime, final ResultCallBack<List<Message>> callBack) {
        L.d("enter getMessages method;");
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                List<Message> messages = MessageRecord.getInstance().queryMessages(targetId, msgTime, limit);
                if (callBack != null) {
                    callBack.onResult(ResultCallBack.StatusCode.SUCCESS, messages, null);
                }
            }
        });
    }

    @Override
    public void makeConversationMessageAsRead(final String partnerId, final ResultCallBack<Boolean> callBack) {
        L.d("enter makeConversationMessageAsRead method;");
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                ConversationRecord.getInstance().updateUnreadCount(partnerId, 0);
                MessageRecord.getInstance().updateReadStatusAsRead(partnerId);
                IIMChannel imChannel = IMPlusChannelManager.getInstance().getDefaultChannel();
                if (imChannel != null) {
                    imChannel.makeConversationMessageAsRead(partnerId);
                }
                Conversation conversation = ConversationRecord.getInstance().queryConversation(partnerId);
                IMPlusConManager.instance().onChanged(conversation);
                IMPlusConManager.instance().onUnreadMsgCountChanged();
            }
        });
    }

    @Override
    public void updateMsgPlayStatus(final Message message) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                MessageRecord.getInstance().updateMsgStatus(message.getMessageId(), message.getPlayStatus());
            }
        });
    }

    @Override
    public void updateMsgContent(final Message message) {
        // Only CustomMessage content is written back to the store; messages with any other content
        // type are left untouched.
        if (message.getContent() instanceof CustomMessage) {
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    MessageRecord.getInstance().updateMsgContent(message.getMessageId(), message.getContent());
                }
            });
        }
    }

    @Override
    public void deleteMessage(final Message message, final ResultCallBack<Boolean> callback) {
        if (!MessageUtils.effectiveID(message.getMessageId())) {
            MessageRecord.getInstance().deleteMessageByLocalId(message.getPartnerId(), message.getLocalId(), callback);
        } else {
            deleteMessages(Collections.singletonList(message.getMessageId()), callback);
            IIMChannel imChannel = IMPlusChannelManager.getInstance().getDefaultChannel();
            if (imChannel != null) {
                imChannel.deleteMessage(message, callback);
            }
        }
    }

    @Override
    public void deleteMessages(final List<String> messageIds, final ResultCallBack<Boolean> callback) {
        L.d("enter deleteMessages method; messageIds = " + messageIds);
        MessageRecord.getInstance().deleteMessages(messageIds, callback);
    }

    @Override
    public void revokeMessage(final Message message, final ResultCallBack<Message> callback) {
        IIMChannel imChannel = IMPlusChannelManager.getInstance().getDefaultChannel();
        if (imChannel != null) {
            imChannel.revokeMessage(message, callback);
        }
    }

    @Override
    public void onReceived(Message message) {
        if (message != null) {
            MessageContent messageContent = message.getContent();
            if ((messageContent instanceof SystemMessage)
                    || (messageContent instanceof CustomSystemMessage)) {
                onReceivedSystemMessage(message);
            } else {
                onReceivedMessage(null, message);
            }
        }
    }

    @Override
    public void onReceived(List<Message> messages) {
        if (!CollectionUtils.isEmpty(messages)) {
            onReceivedMessage(messages, null);
        }
    }

    /**
     * Exactly one of the two arguments is expected to carry data. For a batch, the first element's
     * partner id stands for the whole batch when the baseline is looked up.
     */
    public void onReceivedMessage(List<Message> messages, Message message) {
        String partnerId;
        if (message != null) {
            partnerId = message.getPartnerId();
        } else {
            if (CollectionUtils.isNotEmpty(messages)) {
                partnerId = messages.get(0).getPartnerId();
            } else {
                return;
            }
        }
        // The latest stored message has to be read before saveReceiveMsg inserts the new ones.
        // notifyReceiveMsg compares incoming times against this baseline to decide whether
        // anything is newer and how many unread messages to add. Reading it afterwards would make
        // a newly stored message its own baseline, so nothing would look newer.
        final Message localMessage = MessageRecord.getInstance().getLatestMessage(partnerId);
        saveReceiveMsg(message, messages);
        notifyReceiveMsg(localMessage, message, messages);
    }

    /**
     * Filters system traffic before it reaches storage. Read receipts update read state and stop
     * here, the listed control types are dropped, and everything else continues as an ordinary
     * received message.
     */
    public void onReceivedSystemMessage(Message message) {
        if (message != null) {
            MessageContent messageContent = message.getContent();
            if (messageContent instanceof SystemMessage || messageContent instanceof CustomSystemMessage) {
                if (messageContent instanceof SystemMessage) {
                    SystemMessage systemMessage = (SystemMessage) messageContent;
                    if ((systemMessage.getType() == SystemMessageType.MAM_READ || systemMessage.getType() == SystemMessageType.MUC_READ)) {
                        // The unread count is recomputed from the store after marking read rather
                        // than decremented, so the stored count matches the message rows however
                        // many receipts arrive. The receipt itself is neither stored nor passed to
                        // listeners because of the return.
                        MessageRecord.getInstance().updateReadStatusAsRead(message.getPartnerId(), message.getMessageId());
                        long unreadCount = MessageRecord.getInstance().getUnReadMessageCount(message.getPartnerId());
                        ConversationRecord.getInstance().updateUnreadCount(message.getPartnerId(), (int) unreadCount);
                        L.d("onReceived will notify conversation");
                        Conversation conversation1 = ConversationRecord.getInstance().queryConversation(message.getPartnerId());
                        IMPlusConManager.instance().onChanged(conversation1);
                        L.d("onReceived will notify unread msg count");
                        IMPlusConManager.instance().onUnreadMsgCountChanged();
                        return;
                    } else {
                        // These types are discarded without storage or notification. Any other
                        // SystemMessage type, and every CustomSystemMessage, falls through to
                        // onReceivedMessage.
                        if (systemMessage.getType() == SystemMessageType.MAM_RECEIPTS//网络收发状态回执
                                || systemMessage.getType() == SystemMessageType.MUC_INVITE//有人被邀请加入群聊
                                || systemMessage.getType() == SystemMessageType.MUC_KICK//有人被踢出群聊
                                || systemMessage.getType() == SystemMessageType.MUC_QUIT//有人退出群聊
                                || systemMessage.getType() == SystemMessageType.MESSAGE_REVOKE//消息撤回
                                || systemMessage.getType() == SystemMessageType.MUC_DISMISS//群聊解散
                                ) {
                            return;
                        }
                    }
                }
                onReceivedMessage(null, message);
            }
        }
    }

    /**
     * Chooses how incoming data is stored from one representative message. For a batch this is the
     * partner's latest stored message, or the batch's last element when nothing is stored yet; a
     * single message represents itself. SINGLE and GROUP conversation types are stored, and other
     * types are not stored here.
     */
    private void saveReceiveMsg(Message message, List<Message> messages) {
        if (message == null && CollectionUtils.isEmpty(messages)) {
            return;
        }
        if (CollectionUtils.isNotEmpty(messages)) {
            Message tempMessage = messages.get(messages.size() - 1);
            // Read before any batch element is inserted, so it reflects what was already stored
            // for the partner.
            message = MessageRecord.getInstance().getLatestMessage(tempMessage.getPartnerId());
            if (message == null) {
                message = tempMessage;
            }
        }
        if (message != null) {
            if (message.getConversationType() == ConversationType.SINGLE) {
                // Agent info is loaded lazily. It is first read from the agent store using the
                // current account uid; failing that, an asynchronous request is made whose result
                // only fills the field for later messages.
                if (agentInfo == null) {
                    agentInfo = AgentRecord.getInstance().queryAgent(IMPlusAccountManager.getInstance().getUid());
                    if (agentInfo == null) {
                        IMPlusAgentManager.instance().requestAgentInfo(new ResultCallBack<AgentInfo>() {
                            @Override
                            public void onResult(StatusCode statusCode, AgentInfo agentInfo, String message) {
                                if (statusCode == StatusCode.SUCCESS && agentInfo != null) {
                                    IMPlusChatManager.this.agentInfo = agentInfo;
                                }
                            }
                        });
                    }
                }
                // While agentInfo is still unknown, single-chat messages are not stored on this
                // path; the message still goes on to notifyReceiveMsg afterwards.
                if (agentInfo == null) {
                    L.e("buildConIfNeed, agentInfo is null");
                } else {
                    // If the message's biz type is on the agent's system-notify list, every
                    // message in the call is stored under SYSTEM_NOTIFY instead of SINGLE.
                    boolean isSystemNotifyMessage = isSystemNotifyMessage(message);
                    if (isSystemNotifyMessage) {//系统类型消息
                        saveMsg(ConversationType.SYSTEM_NOTIFY, message, messages);
                    } else {
                        saveMsg(ConversationType.SINGLE, message, messages);
                    }
                }
            } else if (message.getConversationType() == ConversationType.GROUP) {//群聊
                saveMsg(ConversationType.GROUP, message, messages);
            }
        }
    }

    /**
     * Inserts each non-null batch element, or the single message, after retyping it to
     * SYSTEM_NOTIFY when that type was chosen. It then makes sure a conversation exists for the
     * representative message's partner.
     */
    private void saveMsg(ConversationType type, Message message, List<Message> messages) {
        if (type == null || (message == null && CollectionUtils.isEmpty(messages))) {
            return;
        }
        if (CollectionUtils.isNotEmpty(messages)) {
            for (Message message1 : messages) {
                if (message1 == null) {
                    continue;
                }
                if (type == ConversationType.SYSTEM_NOTIFY) {
                    message1.setConversationType(ConversationType.SYSTEM_NOTIFY);
                }
                MessageRecord.getInstance().insertMessage(message1);
            }
        } else {
            if (type == ConversationType.SYSTEM_NOTIFY) {
                message.setConversationType(ConversationType.SYSTEM_NOTIFY);
            }
            MessageRecord.getInstance().insertMessage(message);
        }
        // The existence check uses the representative message's partner id only, so a batch is
        // treated as belonging to one conversation.
        boolean isExists = ConversationRecord.getInstance().isConversationExist(message.getPartnerId());
        //没有保存过该会话，需要新缓存会话
        if (!isExists) {
            if (type == ConversationType.GROUP) {
                // Group conversations are fetched from the server and announced through onChanged
                // only when the fetch succeeds with a non-null result; a failed fetch leaves the
                // conversation absent locally.
                IMPlusConManager.instance().requestConversation(ConversationType.GROUP, message.getPartnerId(), new ResultCallBack<Conversation>() {
                    @Override
                    public void onResult(StatusCode statusCode, Conversation result, String message) {
                        if (statusCode == StatusCode.SUCCESS) {
                            if (result != null) {
                                IMPlusConManager.instance().onChanged(result);
                            }
                        }
                    }
                });
            } else {
                // Single and system-notify conversations are built locally as OPEN on the CTRIP_IM
                // channel. The title comes from StringUtils.encryptUID of the partner id, and the
                // last active time from the message time. No onChanged fires here;
                // notifyReceiveMsg sends it afterwards.
                Conversation conversation = new Conversation();
                conversation.setType(type);
                conversation.setChannel(ConversationChannel.CTRIP_IM);
                conversation.setPartnerId(message.getPartnerId());
                conversation.setTitle(StringUtils.encryptUID(message.getPartnerId()));
                conversation.setStatus(ConversationStatus.OPEN);
                long activeTime = MessageUtils.getMsgTime(message);
                conversation.setLastActiveTime(activeTime);
                ConversationRecord.getInstance().insertConversation(conversation);
            }
        }
    }

    /**
     * Decides whether the incoming data is newer than the baseline. A null baseline always means
     * notify, which covers a partner's first message and the history path. A batch notifies when
     * its first element differs from the baseline and any element is newer. A single message
     * notifies when it differs and is newer, or when it is a revoke message regardless of time.
     * For example, with a baseline at 1000, a batch timed 900 and 1200 notifies, while a single
     * message at 800 does not unless it is a revoke.
     */
    private void notifyReceiveMsg(Message localMessage, Message message, List<Message> messages) {
        if (message == null && CollectionUtils.isEmpty(messages)) {
            return;
        }
        boolean needNotify = false;
        if (localMessage != null) {
            if (CollectionUtils.isNotEmpty(messages)) {
                Message tempMessage = messages.get(0);
                if (!localMessage.equals(tempMessage)) {
                    Iterator<Message> iterator = messages.iterator();
                    while (iterator.hasNext()) {
                        Message msg = iterator.next();
                        if (MessageUtils.getMsgTime(localMessage) < MessageUtils.getMsgTime(msg)) {
                            needNotify = true;
                            break;
                        }
                    }
                }
            } else {
                if (!localMessage.equals(message)) {
                    if (MessageUtils.getMsgTime(localMessage) < MessageUtils.getMsgTime(message)) {
                        needNotify = true;
                    }
                }
                if (MessageUtils.isRevokeMessage(message)) {
                    needNotify = true;
                }
            }
        } else {
            needNotify = true;
        }
        if (!needNotify) {
            return;
        }
        // Picks the representative for the later updates. For a batch this is the partner's latest
        // stored message, which now includes the batch, or the batch's last element when the store
        // has none.
        Message latestMessage = message;
        if (CollectionUtils.isNotEmpty(messages)) {
            Message tempMessage = messages.get(messages.size() - 1);
            latestMessage = MessageRecord.getInstance().getLatestMessage(tempMessage.getPartnerId());
            if (latestMessage == null) {
                latestMessage = tempMessage;
            }
        }
        L.d("onReceived will update last active time");
        long activeTime = MessageUtils.getMsgTime(latestMessage);
        // The conversation's last active time takes the representative message's time, overwriting
        // whatever was stored.
        ConversationRecord.getInstance().updateLastActiveTime(activeTime, latestMessage.getPartnerId());
        boolean isNeedNotifyUnReadCount = false;//是否需要通知未读消息数变化
        if (CollectionUtils.isNotEmpty(messages)) {
            // Only UNREAD messages newer than the baseline are added, so redelivered older
            // messages do not inflate the count. For example, with a baseline at 1000 and UNREAD
            // messages at 900, 1100 and 1300, the count grows by 2.
            int unReadCount = 0;
            for (Message msg : messages) {
                if (msg != null && msg.getReadStatus() == MessageReadStatus.UNREAD) {
                    if (MessageUtils.getMsgTime(localMessage) < MessageUtils.getMsgTime(msg)) {
                        unReadCount++;
                    }
                }
            }
            if (unReadCount > 0) {
                isNeedNotifyUnReadCount = true;
                ConversationRecord.getInstance().addUnreadCount(latestMessage.getPartnerId(), unReadCount);
            }
        } else {
            // For a single message the representative is that message, so at most one unread
            // message is added, and only if it is UNREAD and newer than the baseline.
            if (latestMessage.getReadStatus() == MessageReadStatus.UNREAD) {
                if (MessageUtils.getMsgTime(localMessage) < MessageUtils.getMsgTime(latestMessage)) {
                    isNeedNotifyUnReadCount = true;
                    ConversationRecord.getInstance().addUnreadCount(latestMessage.getPartnerId(), 1);
                }
            }
        }
        L.d("onReceived will notify conversation");
        // The conversation is re-read after the time and count updates so that onChanged carries
        // both of them.
        Conversation conversation1 = ConversationRecord.getInstance().queryConversation(latestMessage.getPartnerId());
        IMPlusConManager.instance().onChanged(conversation1);
        L.d("onrecive will notify message");
        if (receiveMessageMap != null && receiveMessageMap.size() > 0) {
            L.d("onReceived receiveMessageMap = " + receiveMessageMap.keySet());
            // Lower-cased to match the normalised registration keys, so the partner listener is
            // found regardless of the id's casing.
            String partnerId = latestMessage.getPartnerId();
            if (!TextUtils.isEmpty(partnerId)) {
                partnerId = partnerId.toLowerCase();
            }
            // The partner listener and the default listener are both called when both exist, and
            // each receives the whole batch or the single representative message.
            if (receiveMessageMap.containsKey(partnerId) && receiveMessageMap.get(partnerId) != null) {
                if (CollectionUtils.isNotEmpty(messages)) {
                    receiveMessageMap.get(partnerId).onReceived(messages);
                } else {
                    receiveMessageMap.get(partnerId).onReceived(latestMessage);
                }
            }
            if (receiveMessageMap.containsKey(DEFAULT_LISTENER_KEY) && receiveMessageMap.get(DEFAULT_LISTENER_KEY) != null) {
                if (CollectionUtils.isNotEmpty(messages)) {
                    receiveMessageMap.get(DEFAULT_LISTENER_KEY).onReceived(messages);
                } else {
                    receiveMessageMap.get(DEFAULT_LISTENER_KEY).onReceived(latestMessage);
                }
            }
        }

        // The total unread count event fires only when this call actually added unread messages.
        if (isNeedNotifyUnReadCount) {
            IMPlusConManager.instance().onUnreadMsgCountChanged();
        }

        //发送消息广播
        if (IMPlusSettingManager.getInstance().isEnableMsgNotify()) {//可以接收并显示消息通知
            L.d("will send broadcast");
            Intent intent = new Intent();
            // Restricting the broadcast to this app's own package keeps the message extra inside
            // the app; receivers match on the action string below.
            intent.setPackage(ContextHolder.getContext().getPackageName());
            intent.putExtra("message", latestMessage);
            intent.setAction("com.ctrip.implus.receiver.message");
            ContextHolder.getContext().sendBroadcast(intent);
        }
    }

    @Override
    public void addOnReceiveMsgReceiptListener(String targetId, OnMessageReceiptListener listener) {
        this.onReceiptListener = listener;
        IMSDK.getService(IMChatService.class).addChatListener(chatManagerListener, targetId);
    }

    @Override
    public void removeOnReceiveMsgReceiptListener(String targetId) {
        // Unregisters only for this target; the stored receipt listener stays set until release
        // clears it.
        IMSDK.getService(IMChatService.class).removeChatListener(chatManagerListener, targetId);
    }

    @Override
    public void requestCardMessageFromUrl(String url, String groupId, final ResultCallBack<CardMessageInfo> callBack) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(groupId)) {
            if (callBack != null) {
                callBack.onResult(ResultCallBack.StatusCode.FAILED, null, "params is empty");
            }
            return;
        }
        final GetCardMessageFromURLRequest request = new GetCardMessageFromURLRequest();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("groupJid", groupId);
        requestParams.put("url", url);
        request.setRequestParams(requestParams);
        request.setCallBack(new ResultCallBack() {

            @Override
            public void onResult(StatusCode statusCode, Object result, String message) {
                LogTraceUtils.logHttpRequest(request, statusCode, message, "");
                if (statusCode == StatusCode.SUCCESS && result instanceof CardMessageInfo) {
                    if (callBack != null) {
                        callBack.onResult(StatusCode.SUCCESS, (CardMessageInfo) result, "");
                    }
                } else {
                    if (callBack != null) {
                        callBack.onResult(StatusCode.FAILED, null, message);
                    }
                }
            }
        });
        request.makeRequest();
    }

    /**
     * Only message receipts are acted on. The other SDK events are accepted and ignored, because
     * received messages reach this class through the channel listener instead.
     */
    private IMChatManagerListener chatManagerListener = new IMChatManagerListener() {
        @Override
        public void onReceiveMessage(List<IMMessage> list) {

        }

        @Override
        public void onReceiveTypingMessage(int i, String s, String s1) {

        }

        @Override
        public void onMessageSyncStatusChange(int i, boolean b) {

        }

        @Override
        public void onReceiveMessageReceipt(final String partnerId, final String messageId, final long timeStamp) {
            // The receipt is posted to the UI thread, and onReceiptListener is read when the
            // runnable runs. A listener replaced or cleared between posting and running therefore
            // decides who gets the receipt.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (onReceiptListener != null) {
                        onReceiptListener.onMessageReceipt(partnerId, messageId, timeStamp);
                    }
                }
            });
        }

        @Override
        public void onRecvRevokeMessageNotification(IMRevokeMessageNotification imRevokeMessageNotification) {

        }
    };

    /**
     * Returns false when agent info, the message or the agent's biz-type list is missing.
     * Otherwise it checks the message's biz type against each listed type; for example, with the
     * list ["A","B"], biz type "B" gives true.
     */
    private boolean isSystemNotifyMessage(Message message) {
        boolean isSystemNotify = false;
        if (agentInfo == null || message == null) {
            return isSystemNotify;
        }
        if (agentInfo.getSystemNotifyBizTypes() == null) {
            return isSystemNotify;
        }
        String moduleId = message.getBizType();
        for (String bizType : agentInfo.getSystemNotifyBizTypes()) {
            if (StringUtils.isEquals(bizType, moduleId)) {
                isSystemNotify = true;
                break;
            }
        }
        return isSystemNotify;
    }

    @Override
    public void requestGroupLatestMsg(final Conversation conversation) {
        if (conversation == null || StringUtils.isEmpty(conversation.getPartnerId())) {
            return;
        }
        final GetMessageListRequest request = new GetMessageListRequest();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("serviceType", conversation.getBizType());
        requestParams.put("groupId", conversation.getPartnerId());
        requestParams.put("pageSize", 100);
        requestParams.put("conversationType", conversation.getDirection().getValue());
        boolean isRequestNext = false;
        long endTime = 0;//最后一个消息的时间(毫秒)
        // Finished conversations are fetched backward ("prev") from their last message time down
        // to 0. The request is skipped entirely when the stored latest sync time already reaches
        // lastMsgTime. For example, with lastMsgTime 5000, a stored latest of 5000 sends nothing,
        // while a stored latest of 3000 requests endTime 5000.
        if (conversation.getStatus() == ConversationStatus.FINISH) {
            if (conversation.getLastMsgTime() > 0) {
                if (SyncFlagRecord.getInstance().queryConLatestTime(conversation.getPartnerId()) >= conversation.getLastMsgTime()) {
                    //客户端本地的最后同步时间大于或等于会话的最后一条消息时间，表明该历史会话已经被完全同步。
                    return;
                }
            }
            endTime = conversation.getLastMsgTime();
            requestParams.put("beginTime", 0);
            requestParams.put("endTime", endTime);
            requestParams.put("direction", "prev");
        } else {
            // An open conversation that was never synced fetches its newest page backward with
            // endTime 0. Once a latest sync time exists, it fetches forward ("next") from that
            // time.
            if (SyncFlagRecord.getInstance().queryConLatestTime(conversation.getPartnerId()) == 0) {
                requestParams.put("beginTime", 0);
                requestParams.put("endTime", endTime);
                requestParams.put("direction", "prev");
            } else {
                requestParams.put("beginTime", SyncFlagRecord.getInstance().queryConLatestTime(conversation.getPartnerId()));
                requestParams.put("endTime", 0);
                requestParams.put("direction", "next");
                isRequestNext = true;
            }
        }
        final boolean fIsRequestNext = isRequestNext;
        request.setRequestParams(requestParams);
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object result, String message) {
                if (statusCode == StatusCode.SUCCESS && result instanceof GetMsgListResp) {
                    GetMsgListResp resp = (GetMsgListResp) result;
                    LogTraceUtils.logHttpRequest(request, statusCode, message, resp.getLogTraceInfo());
                    handleMessageList(conversation, resp);
                    // Only forward fetches chain. handleMessageList may have moved the latest sync
                    // time up to this page's last message, so the recursive call begins after it.
                    // A backward fetch stops after one page even when more remains.
                    if (resp.isHaveRest() && fIsRequestNext) {
                        requestGroupLatestMsg(conversation);
                    }
                } else {
                    LogTraceUtils.logHttpRequest(request, statusCode, message, "");
                }
            }
        });
        request.makeRequest();
    }

    @Override
    public void requestGroupOldestMsg(final Conversation conversation, final ResultCallBack<Boolean> callBack) {
        if (conversation == null || StringUtils.isEmpty(conversation.getPartnerId())) {
            return;
        }
        if (SyncFlagRecord.getInstance().queryConOldestTime(conversation.getPartnerId()) == 0) {
            requestGroupLatestMsg(conversation);
        } else {
            final GetMessageListRequest request = new GetMessageListRequest();
            request.addRequestParams("serviceType", conversation.getBizType());
            request.addRequestParams("groupId", conversation.getPartnerId());
            request.addRequestParams("pageSize", 100);
            request.addRequestParams("beginTime", 0);
            request.addRequestParams("conversationType", conversation.getDirection().getValue());
            request.addRequestParams("direction", "prev");
            request.addRequestParams("endTime", SyncFlagRecord.getInstance().queryConOldestTime(conversation.getPartnerId()));
            request.setCallBack(new ResultCallBack() {
                @Override
                public void onResult(StatusCode statusCode, Object result, String message) {
                    if (statusCode == StatusCode.SUCCESS && result instanceof GetMsgListResp) {
                        GetMsgListResp resp = (GetMsgListResp) result;
                        LogTraceUtils.logHttpRequest(request, statusCode, message, resp.getLogTraceInfo());
                        handleMessageList(conversation, resp);
                        if (callBack != null) {
                            callBack.onResult(StatusCode.SUCCESS, resp.isHaveRest(), null);
                        }
                    } else {
                        LogTraceUtils.logHttpRequest(request, statusCode, message, "");
                        if (callBack != null) {
                            callBack.onResult(StatusCode.FAILED, false, null);
                        }
                    }
                }
            });
            request.makeRequest();
        }
    }

    @Override
    public void requestLatestOriginMsg(final Conversation conversation) {
        if (conversation == null || StringUtils.isEmpty(conversation.getPartnerId())) {
            return;
        }
        final GetLatestMessageInBulkRequest request = new GetLatestMessageInBulkRequest();
        Map<String, Object> requestParams = new HashMap<>();
        boolean isRequestNext = false;
        long startMsgId = 0;//开始同步的消息id
        long endMsgId = 0;//结束同步的消息id
        if (SyncFlagRecord.getInstance().queryConLatestTime(conversation.getPartnerId()) == 0) {
            startMsgId = 0;
            endMsgId = 0;
        } else {
            startMsgId = SyncFlagRecord.getInstance().queryConLatestTime(conversation.getPartnerId());
            endMsgId = 0;
            isRequestNext = true;
        }
        JSONArray latestMsgCriteria = new JSONArray();
        try {
            JSONObject criteria = new JSONObject();
            criteria.put("pageSize", 100);
            String cType;
            if (conversation.getType() == ConversationType.GROUP) {
                cType = "groupchat";
            } else {
                cType = "chat";
            }
            criteria.put("chatType", cType);
            criteria.put("startMsgId", startMsgId);
            criteria.put("endMsgId", endMsgId);
            criteria.put("partnerJid", conversation.getPartnerId());
            latestMsgCriteria.put(criteria);
        } catch (Exception e) {
            L.exception(e);
        }
        requestParams.put("latestMsgCriteria", latestMsgCriteria);
        request.setRequestParams(requestParams);
        final boolean fIsRequestNext = isRequestNext;
        request.setCallBack(new ResultCallBack() {

            @Override
            public void onResult(StatusCode statusCode, Object result, String message) {
                if (statusCode == StatusCode.SUCCESS && result instanceof GetMsgListResp) {
                    GetMsgListResp resp = (GetMsgListResp) result;
                    LogTraceUtils.logHttpRequest(request, statusCode, message, resp.getLogTraceInfo());
                    handleMessageList(conversation, resp);
                    if (resp.isHaveRest() && fIsRequestNext) {
                        requestLatestOriginMsg(conversation);
                    }
                } else {
                    LogTraceUtils.logHttpRequest(request, statusCode, message, "");
                }
            }
        });
        request.makeRequest();
    }

    @Override
    public void requestOldestOriginMsg(final Conversation conversation, final ResultCallBack<Boolean> callBack) {
        if (conversation == null || StringUtils.isEmpty(conversation.getPartnerId())) {
            return;
        }
        if (SyncFlagRecord.getInstance().queryConOldestTime(conversation.getPartnerId()) == 0) {
            requestLatestOriginMsg(conversation);
        } else {
            final GetLatestMessageInBulkRequest request = new GetLatestMessageInBulkRequest();
            Map<String, Object> requestParams = new HashMap<>();
            long startMsgId = 0;//开始同步的消息id
            long endMsgId = 0;//结束同步的消息id
            JSONArray latestMsgCriteria = new JSONArray();
            try {
                endMsgId = SyncFlagRecord.getInstance().queryConOldestTime(conversation.getPartnerId());
                JSONObject criteria = new JSONObject();
                criteria.put("pageSize", 100);
                String cType;
                if (conversation.getType() == ConversationType.GROUP) {
                    cType = "groupchat";
                } else {
                    cType = "chat";
                }
                criteria.put("chatType", cType);
                criteria.put("startMsgId", startMsgId);
                criteria.put("endMsgId", endMsgId);
                criteria.put("partnerJid", conversation.getPartnerId());
                latestMsgCriteria.put(criteria);
            } catch (Exception e) {
                L.exception(e);
            }
            requestParams.put("latestMsgCriteria", latestMsgCriteria);
            request.setRequestParams(requestParams);
            request.setCallBack(new ResultCallBack() {
                @Override
                public void onResult(StatusCode statusCode, Object result, String message) {
                    if (statusCode == StatusCode.SUCCESS && result instanceof GetMsgListResp) {
                        GetMsgListResp resp = (GetMsgListResp) result;
                        LogTraceUtils.logHttpRequest(request, statusCode, message, resp.getLogTraceInfo());
                        handleMessageList(conversation, resp);
                        if (callBack != null) {
                            callBack.onResult(StatusCode.SUCCESS, resp.isHaveRest(), null);
                        }
                    } else {
                        LogTraceUtils.logHttpRequest(request, statusCode, message, "");
                        if (callBack != null) {
                            callBack.onResult(StatusCode.FAILED, false, null);
                        }
                    }
                }
            });
            request.makeRequest();
        }
    }

    @Override
    public void requestSingleOldestMsg(final Conversation conversation, final ResultCallBack<Boolean> callBack) {
        final GetHistorySingleChatRequest request = new GetHistorySingleChatRequest();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("targetUid", conversation.getPartnerId());
        requestParams.put("beginTime", SyncFlagRecord.getInstance().queryConOldestTime(conversation.getPartnerId()));
        request.setRequestParams(requestParams);
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object result, String message) {
                if (statusCode == StatusCode.SUCCESS && result instanceof GetMsgListResp) {
                    GetMsgListResp resp = (GetMsgListResp) result;
                    LogTraceUtils.logHttpRequest(request, statusCode, message, resp.getLogTraceInfo());
                    handleMessageList(conversation, resp);
                    if (callBack != null) {
                        callBack.onResult(statusCode, resp.isHaveRest(), "");
                    }
                } else {
                    LogTraceUtils.logHttpRequest(request, statusCode, message, "");
                    if (callBack != null) {
                        callBack.onResult(statusCode, false, "");
                    }
                }
            }
        });
        request.makeRequest();
    }

    @Override
    public void requestSingleLatestMsg(Conversation conversation) {
        // A begin time of 0 starts from the newest page; later pages are requested by the private
        // overload.
        requestSingleLatestMsg(conversation, 0);
    }

    /**
     * Fetches one page of single-chat history and decides whether to request the next one,
     * starting at this page's first message time.
     */
    private void requestSingleLatestMsg(final Conversation conversation, long beginTime) {
        final GetHistorySingleChatRequest request = new GetHistorySingleChatRequest();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("targetUid", conversation.getPartnerId());
        requestParams.put("beginTime", beginTime);
        request.setRequestParams(requestParams);
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object result, String message) {
                if (statusCode == StatusCode.SUCCESS && result instanceof GetMsgListResp) {
                    GetMsgListResp resp = (GetMsgListResp) result;
                    LogTraceUtils.logHttpRequest(request, statusCode, message, resp.getLogTraceInfo());
                    long firstMessageTime = resp.getFirstMessageTime();
                    // The stored latest time is read before handleMessageList runs, because that
                    // call can raise it to this page's last message time. Comparing against the
                    // raised value would end paging on the first page.
                    long latestTime = SyncFlagRecord.getInstance().queryConLatestTime(conversation.getPartnerId());
                    boolean needRequestNextPage = resp.isHaveRest();
                    if (needRequestNextPage) {
                        // Paging continues only while the server reports more, a latest sync time
                        // exists, and this page starts after it. For example, with a stored latest
                        // of 1000 and a page starting at 1500, the next request begins at 1500. A
                        // stored latest of 0, or a page starting at or before 1000, stops paging.
                        if (latestTime != 0 && firstMessageTime > latestTime) {
                            needRequestNextPage = true;
                        } else {
                            needRequestNextPage = false;
                        }
                    }
                    handleMessageList(conversation, resp);
                    if (needRequestNextPage && resp.getFirstMessageTime() > 0) {
                        requestSingleLatestMsg(conversation, resp.getFirstMessageTime());
                    }
                } else {
                    LogTraceUtils.logHttpRequest(request, statusCode, message, "");
                }
            }
        });
        request.makeRequest();
    }

    /**
     * Widens the partner's sync window, then stores or reconciles each message in the page. The
     * window only grows: the oldest time is lowered and the latest time raised. For example, with
     * a stored oldest of 5000 and a page starting at 4000, the oldest becomes 4000; with a stored
     * latest of 9000 and a page ending at 8000, the latest stays 9000.
     */
    private void handleMessageList(Conversation conversation, GetMsgListResp resp) {
        long firstMessageTime = resp.getFirstMessageTime();
        if (firstMessageTime > 0) {
            long oldestTime = SyncFlagRecord.getInstance().queryConOldestTime(conversation.getPartnerId());
            if (oldestTime == 0 || oldestTime > firstMessageTime) {
                SyncFlagRecord.getInstance().insertConOldestTime(conversation.getPartnerId(), firstMessageTime);
            }
        }
        long lastMessageTime = resp.getLastMessageTime();
        if (lastMessageTime > 0) {
            long latestTime = SyncFlagRecord.getInstance().queryConLatestTime(conversation.getPartnerId());
            if (latestTime == 0 || latestTime < lastMessageTime) {
                SyncFlagRecord.getInstance().insertConLatestTime(conversation.getPartnerId(), lastMessageTime);
            }
        }
        List<Message> messages = resp.getMessageList();
        List<Message> newMessages = new ArrayList<>();//数据库不存在或者已读数据库存在未读才添加，避免影响消息未读数变化
        if (CollectionUtils.isNotEmpty(messages)) {
            for (Message message : messages) {
                if (message == null) {
                    continue;
                }
                // Looks up the message by id alone, passing an empty partner id. A miss means the
                // message is new, so it is inserted and collected.
                Message message1 = MessageRecord.getInstance().queryMessageById("", message.getMessageId());
                if (message1 == null) {
                    MessageRecord.getInstance().insertMessage(message);
                    newMessages.add(message);
                } else {//数据库已经存在的消息，需要更新已读状态
                    // An existing copy that is already READ or revoked is left alone. Any other
                    // existing copy is marked READ and collected only when the incoming copy is
                    // outgoing, a SystemMessage, or already READ.
                    if (message1.getReadStatus() != MessageReadStatus.READ
                            && message1.getReadStatus() != MessageReadStatus.SYSTEM_REVOKE
                            && message1.getReadStatus() != MessageReadStatus.OTHER_REVOKE) {
                        if (message.getMessageDirection() == MessageDirection.SEND
                                || message.getContent() instanceof SystemMessage
                                || message.getReadStatus() == MessageReadStatus.READ) {
                            MessageRecord.getInstance().updateReadStatus(MessageReadStatus.READ, null, message.getMessageId());
                            newMessages.add(message);
                        }
                    }
                }
            }
        }
        // With a null baseline, any non-empty collected list triggers notification. An empty list
        // returns inside notifyReceiveMsg without any update.
        notifyReceiveMsg(null, null, newMessages);
    }

    /**
     * Posts a custom message to the AI-chat endpoint. The conversation and message must be
     * non-null, and the message content must be a CustomMessage, because it is cast to read the
     * body. On success, the stored row is found by local id and updated.
     */
    public void requestSendAIMessage(final Conversation conversation, final Message customMsg, final SendMessageCallBack callBack) {
        SendAIChatMessageRequest request = new SendAIChatMessageRequest();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("localId", customMsg.getLocalId());
        // The partner id is converted to a number for groupId, and the biz type is sent twice:
        // converted to a number as gType and as text as buType.
        requestParams.put("groupId", StringUtils.toLong(conversation.getPartnerId()));
        requestParams.put("msgType", Constants.IM_MSGTYPE_CUSTOM);
        requestParams.put("gType", StringUtils.toInt(conversation.getBizType()));
        requestParams.put("buType", conversation.getBizType());
        // The resource string is built as "ANDROID-" followed by the app id, app version and
        // IMPlus version, joined by hyphens.
        requestParams.put("resource", "ANDROID" + "-" + IMPlusSettingManager.getInstance().getAppId() + "-" + IMPlusSettingManager.getInstance().getAppVersion() + "-" + IMPlusSettingManager.getInstance().getIMPlusVersion());
        requestParams.put("source", "app");
        requestParams.put("profile", "");
        requestParams.put("initiator", 2);
        requestParams.put("body", ((CustomMessage) customMsg.getContent()).getContent());
        if (StringUtils.isNotEmpty(conversation.getThreadId())) {
            requestParams.put("threadId", conversation.getThreadId());
        }
        request.setRequestParams(requestParams);
        request.setCallBack(new ResultCallBack() {

            @Override
            public void onResult(StatusCode statusCode, Object result, String message) {
                if (statusCode == StatusCode.SUCCESS && result instanceof SendAIChatMsgRespModel) {
                    LogTraceUtils.logHttpRequest(request, statusCode, message, "");
                    SendAIChatMsgRespModel respModel = (SendAIChatMsgRespModel) result;
                    // The HTTP call can succeed while the service rejects the message. A missing
                    // status, or any status code other than 0, is reported as ERROR, and the
                    // stored message is left unchanged.
                    if (respModel == null || respModel.getStatus() == null || respModel.getStatus().getCode() != 0) {
                        if (callBack != null) {
                            callBack.onSent(customMsg, MessageSendStatus.ERROR, "");
                        }
                    } else {
                        MessageRecord messageRecord = MessageRecord.getInstance();
                        // The update order is: mark the row SENT by local id; adopt the server
                        // message id unless it is empty or "-1"; then, when the server create time
                        // is positive, copy it to the message, the row and the conversation's
                        // active time, and fire onChanged.
                        messageRecord.updateSendStatus(MessageSendStatus.SENT, customMsg.getLocalId(), null);
                        String msgId = respModel.getMsgId();
                        if (StringUtils.isNotEmpty(msgId) && !StringUtils.isEquals("-1", msgId)) {
                            customMsg.setMessageId(msgId);
                            messageRecord.updateMessageId(msgId, customMsg.getLocalId());
                        }
                        if (respModel.getMsgCreateTime() > 0) {
                            messageRecord.updateMessageSendTime(respModel.getMsgCreateTime(), customMsg.getLocalId());
                            customMsg.setSendTime(respModel.getMsgCreateTime());
                            ConversationRecord.getInstance().updateLastActiveTime(respModel.getMsgCreateTime(), conversation.getPartnerId());
                            conversation.setLastActiveTime(respModel.getMsgCreateTime());
                            IMPlusConManager.instance().onChanged(conversation);
                        }
                        if (callBack != null) {
                            boolean hasAgent = respModel.isHasAgent();
                            String sessionId = respModel.getSessionId();
                            // The callback's reason string carries a fastjson JSON object with the
                            // keys hasAgent and sessionId, which the caller can parse to find out
                            // whether an agent joined.
                            com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                            jsonObject.put("hasAgent", hasAgent);
                            jsonObject.put("sessionId", sessionId);
                            callBack.onSent(customMsg, MessageSendStatus.SENT, jsonObject.toJSONString());
                        }
                    }
                } else {
                    // A transport failure or an unexpected result type is reported as ERROR, and
                    // the stored send status is left unchanged.
                    if (callBack != null) {
                        callBack.onSent(customMsg, MessageSendStatus.ERROR, "");
                    }
                }
            }
        });
        request.makeRequest();
    }

    @Override
    public void requestScoreStatus(final String sessionId, final ResultCallBack<ScoreStatusInfo> callback) {
        final CheckScoreStatusRequest request = new CheckScoreStatusRequest();
        request.addRequestParams("sessionId", sessionId);
        request.setCallBack(new ResultCallBack() {

            @Override
            public void onResult(StatusCode statusCode, Object result, String message) {
                LogTraceUtils.logHttpRequest(request, statusCode, message, "");
                if (statusCode == StatusCode.SUCCESS && result instanceof ScoreStatusInfo) {
                    ScoreStatusInfo info = (ScoreStatusInfo) result;
                    info.setSessionId(sessionId);
                    if (callback != null) {
                        callback.onResult(StatusCode.SUCCESS, info, message);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(StatusCode.FAILED, null, message);
                    }
                }

            }
        });
        request.makeRequest();
    }

    @Override
    public void getRelativeQuestion(final String text, final Conversation conversation, final ChatDetailItemInfo itemInfo, final ResultCallBack<List<AIQuestion>> callBack) {
        if (!TextUtils.isEmpty(text) && conversation != null) {
            final GetRelativeQuestions request = new GetRelativeQuestions();
            Map<String, Object> requestParams = new HashMap<>();
            requestParams.put("groupId", conversation.getPartnerId());
            requestParams.put("sessionId", conversation.getSessionId());
            requestParams.put("text", text);
            requestParams.put("size", 3);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("bizType", conversation.getBizType());
                jsonObject.put("pageCode", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestParams.put("bu", jsonObject);
            if (itemInfo != null) {
                try {
                    String jsonStr = JSON.toJSONString(itemInfo);
                    if (StringUtils.isNotEmpty(jsonStr)) {
                        requestParams.put("item", new JSONObject(jsonStr));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            request.setRequestParams(requestParams);
            request.setCallBack(new ResultCallBack() {
                @Override
                public void onResult(final StatusCode statusCode, final Object result, String message) {
                    LogTraceUtils.logHttpRequest(request, statusCode, message, "");
                    // The result is handled on the UI thread. Each returned question gets the
                    // query text as its keyword, and the result is cast unchecked to a list of
                    // AIQuestion.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (statusCode == StatusCode.SUCCESS && result != null) {
                                List<AIQuestion> aiQuestionList = (List<AIQuestion>) result;
                                for (AIQuestion question : aiQuestionList) {
                                    if (question != null) {
                                        question.setKeyWord(text);
                                    }
                                }
                                if (callBack != null) {
                                    callBack.onResult(StatusCode.SUCCESS, aiQuestionList, "");
                                }
                            } else {
                                if (callBack != null) {
                                    callBack.onResult(StatusCode.FAILED, null, "");
                                }
                            }
                        }
                    });
                }
            });
            request.makeRequest();
        } else {
            if (callBack != null) {
                callBack.onResult(ResultCallBack.StatusCode.FAILED, null, "text or conversation is empty");
            }
        }
    }

    @Override
    public void getQuickReply(Conversation conversation, final ResultCallBack<List<String>> callBack) {
        if (conversation == null) {
            if (callBack != null) {
                callBack.onResult(ResultCallBack.StatusCode.FAILED, null, "text or conversation is empty");
            }
            return;
        }
        final GetQuickReplyRequest request = new GetQuickReplyRequest();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("bizType", conversation.getBizType());
        request.setRequestParams(requestParams);
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object result, String message) {
                LogTraceUtils.logHttpRequest(request, statusCode, message, "");
                if (statusCode == StatusCode.SUCCESS && result != null) {
                    if (callBack != null) {
                        callBack.onResult(StatusCode.SUCCESS, (List<String>) result, null);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onResult(StatusCode.FAILED, null, null);
                    }
                }
            }
        });
        request.makeRequest();
    }

    @Override
    public void getTranslateMessage(Conversation conversation, final Message message, String targetLang, final ResultCallBack<TranslateInfo> callBack) {
        if (conversation == null || message == null || !(message.getContent() instanceof TextMessage)) {
            if (callBack != null) {
                callBack.onResult(ResultCallBack.StatusCode.FAILED, null, "param is illegal");
            }
            return;
        }
        final String messageText = ((TextMessage) message.getContent()).getText();
        final GetMessageTranslate request = new GetMessageTranslate();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("sessionId", conversation.getSessionId());
        if (conversation.getType() == ConversationType.GROUP) {
            requestParams.put("groupId", conversation.getPartnerId());
        }
        requestParams.put("messageId", message.getMessageId());
        requestParams.put("messageTxt", messageText);
        requestParams.put("target", targetLang);
        request.setRequestParams(requestParams);
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(final StatusCode statusCode, final Object result, final String message) {
                LogTraceUtils.logHttpRequest(request, statusCode, message, "");
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (statusCode == StatusCode.SUCCESS && result instanceof TranslateInfo) {
                            TranslateInfo translateInfo = (TranslateInfo) result;
                            // Two recognised supplier codes map to localised source labels from
                            // the i18n manager; any other supplier gets an empty source label
                            // before the info is returned.
                            if ("DJ".equals(translateInfo.getSupplier())) {
                                translateInfo.setSource(SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_translate_from_ctrip));
                            } else if ("Baidu".equals(translateInfo.getSupplier())) {
                                translateInfo.setSource(SharkI18NManagerLib.getInstance().getI18NString(null, R.string.key_implus_translate_from_baidu));
                            } else {
                                translateInfo.setSource("");
                            }
                            if (callBack != null) {
                                callBack.onResult(StatusCode.SUCCESS, (TranslateInfo) result, null);
                            }
                        } else {
                            if (callBack != null) {
                                callBack.onResult(StatusCode.FAILED, null, message);
                            }
                        }
                    }
                });
            }
        });
        request.makeRequest();
    }

    @Override
    public void checkSessionStatus(String groupId, String customerUid, final ResultCallBack<SessionStatusInfo> callBack) {
        final CheckSessionStatusRequest request = new CheckSessionStatusRequest();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("gid", groupId);
        requestParams.put("customerUid", customerUid);
        request.setRequestParams(requestParams);
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object result, String message) {
                LogTraceUtils.logHttpRequest(request, statusCode, message, "");
                if (statusCode == StatusCode.SUCCESS && result != null) {
                    if (callBack != null) {
                        callBack.onResult(StatusCode.SUCCESS, (SessionStatusInfo) result, null);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onResult(StatusCode.FAILED, null, null);
                    }
                }
            }
        });
        request.makeRequest();
    }

    @Override
    public void dropOutManual(String sessionId, String groupId, final ResultCallBack callBack) {
        final DropOutManualRequest request = new DropOutManualRequest();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("groupId", groupId);
        requestParams.put("sessionId", sessionId);
        request.setRequestParams(requestParams);
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object result, String message) {
                LogTraceUtils.logHttpRequest(request, statusCode, message, "");
                if (statusCode == StatusCode.SUCCESS && result != null) {
                    boolean isSuccess = (boolean) result;
                    if (isSuccess) {
                        if (callBack != null) {
                            callBack.onResult(StatusCode.SUCCESS, null, null);
                        }
                        return;
                    }
                }
                if (callBack != null) {
                    callBack.onResult(StatusCode.FAILED, null, null);
                }
            }
        });
        request.makeRequest();
    }

    @Override
    public void msgReadReceipt(final String partnerId, final ConversationType type, final ResultCallBack callBack) {
        if (StringUtils.isEmpty(partnerId)) {
            return;
        }
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                Message msg = MessageRecord.getInstance().getLatestMessage(partnerId);
                if (msg != null) {
                    final PutAdviceOfReadByMsgIdRequest request = new PutAdviceOfReadByMsgIdRequest();
                    request.addRequestParams("partnerJid", partnerId);
                    request.addRequestParams("msgId", msg.getMessageId());
                    String sType;
                    if (type == ConversationType.GROUP) {
                        sType = "groupchat";
                    } else {
                        sType = "chat";
                    }
                    request.addRequestParams("type", sType);
                    request.setCallBack(new ResultCallBack() {

                        @Override
                        public void onResult(StatusCode statusCode, Object result, String message) {
                            if (callBack != null) {
                                callBack.onResult(statusCode, result, message);
                            }
                        }
                    });
                    request.makeRequest();
                }
            }
        });
    }

    @Override
    public void release() {
        if (receiveMessageMap != null) {
            receiveMessageMap.clear();
        }
        onReceiptListener = null;
        agentInfo = null;
    }
}
