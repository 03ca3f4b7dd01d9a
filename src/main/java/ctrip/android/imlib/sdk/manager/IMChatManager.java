/*
 * Routes chat traffic between the network layer, the local database and registered UI listeners
 * through one singleton manager. Incoming traffic enters through the public trigger methods, which
 * store messages and conversations and post IMMessageEvent objects on the default EventBus.
 * onEvent receives those events and passes each one to the listener registered under the event's
 * conversation id, then to the "default_key" listener, then to the "chat_list_key" listener.
 * Outgoing messages go through sendMessage, which files the caller's callback under the message's
 * local id, stores the message on a background worker and hands it to IMSendMessageManager. The
 * later acknowledgement event settles that callback. doOnStart must run before events arrive,
 * because it registers with the bus and creates the listener map.
 */
package ctrip.android.imlib.sdk.manager;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import ctrip.android.imlib.sdk.IMSDK;
import ctrip.android.imlib.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.sdk.callback.IMSendMessageCallBack;
import ctrip.android.imlib.sdk.communication.http.IMHttpClientManager;
import ctrip.android.imlib.sdk.config.IMSDKConfig;
import ctrip.android.imlib.sdk.config.IMUrlConfig;
import ctrip.android.imlib.sdk.constant.ConversationType;
import ctrip.android.imlib.sdk.constant.MessageReceivedStatus;
import ctrip.android.imlib.sdk.constant.MessageSendStatus;
import ctrip.android.imlib.sdk.constant.MessageType;
import ctrip.android.imlib.sdk.db.entity.GroupInfo;
import ctrip.android.imlib.sdk.db.entity.Message;
import ctrip.android.imlib.sdk.db.store.CTChatConversationDbStore;
import ctrip.android.imlib.sdk.db.store.CTChatGroupInfoDbStore;
import ctrip.android.imlib.sdk.db.store.CTChatGroupMemberDbStore;
import ctrip.android.imlib.sdk.db.store.CTChatMessageDbStore;
import ctrip.android.imlib.sdk.db.store.CTChatThreadDbStore;
import ctrip.android.imlib.sdk.db.store.CTChatUserInfoDbStore;
import ctrip.android.imlib.sdk.db.util.IMLogger;
import ctrip.android.imlib.sdk.event.IMMessageEvent;
import ctrip.android.imlib.sdk.group.IMGroupService;
import ctrip.android.imlib.sdk.listener.IMChatManagerListener;
import ctrip.android.imlib.sdk.model.IMAudioMessage;
import ctrip.android.imlib.sdk.model.IMCardMessage;
import ctrip.android.imlib.sdk.model.IMConversation;
import ctrip.android.imlib.sdk.model.IMCustomSysMessage;
import ctrip.android.imlib.sdk.model.IMFileMessage;
import ctrip.android.imlib.sdk.model.IMGroupInfo;
import ctrip.android.imlib.sdk.model.IMGroupMember;
import ctrip.android.imlib.sdk.model.IMImageMessage;
import ctrip.android.imlib.sdk.model.IMMessage;
import ctrip.android.imlib.sdk.model.IMMessageContent;
import ctrip.android.imlib.sdk.model.IMRevokeMessageNotification;
import ctrip.android.imlib.sdk.model.IMSystemMessage;
import ctrip.android.imlib.sdk.model.IMThreadInfo;
import ctrip.android.imlib.sdk.model.IMUserInfo;
import ctrip.android.imlib.sdk.msg.IMChatService;
import ctrip.android.imlib.sdk.msg.IMSendMessageManager;
import ctrip.android.imlib.sdk.msg.MessageBuilderException;
import ctrip.android.imlib.sdk.ubt.CTChatLogWriteUtil;
import ctrip.android.imlib.sdk.ubt.CtripActionLogUtil;
import ctrip.android.imlib.sdk.user.IMUserService;
import ctrip.android.imlib.sdk.utils.BaseContextUtil;
import ctrip.android.imlib.sdk.utils.ChatDateUtil;
import ctrip.android.imlib.sdk.utils.LogUtils;
import ctrip.android.imlib.sdk.utils.MessageUtil;
import ctrip.android.imlib.sdk.utils.StringUtil;
import ctrip.android.imlib.sdk.utils.ThreadUtil;
import ctrip.android.jivesoftware.smack.packet.id.StanzaIdUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton chat service that both publishes and consumes IMMessageEvent on the default EventBus.
 * Static state (listener map, pending send callbacks) is shared by every caller, while the cached
 * receipt lives on the single instance.
 */
public class IMChatManager extends IMManager implements IMChatService {

    /**
     * Created eagerly when the class loads, so instance() never returns null. The static receipt
     * helper writes its cache through this object.
     */
    private static IMChatManager inst = new IMChatManager();
    /**
     * Maps a listener key (a conversation id, "default_key" or "chat_list_key") to one listener,
     * so a later registration under the same key replaces the earlier one. It stays null until
     * doOnStart or the first addChatListener call.
     */
    private static Map<String, IMChatManagerListener> imChatManagerListenerMap;
    /**
     * Send callbacks waiting for an acknowledgement, keyed by local message id. sendMessage adds
     * entries and the ACK_SEND_MESSAGE_OK branch of onEvent removes them, so an entry lives until
     * its acknowledgement is handled.
     */
    private static Map<String, IMSendMessageCallBack> sendMessageCallBackMap = new HashMap<>();
    private IMLogger logger = IMLogger.getLogger(IMChatManager.class);
    /**
     * Single slot for a read receipt whose target message was not yet in the database. A newer
     * unmatched receipt overwrites the older one.
     */
    private IMMessage cachedReceiptMsg;

    public static IMChatManager instance() {
        return inst;
    }

    /**
     * The isRegistered guard is needed because EventBus throws when the same subscriber registers
     * twice. The listener map is then replaced by a new empty map, so listeners added before this
     * call are dropped.
     */
    @Override
    public void doOnStart() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        imChatManagerListenerMap = new HashMap<>();
    }

    /**
     * Unregistering stops onEvent from receiving anything. The listener map is emptied but kept
     * non-null, while pending send callbacks and the cached receipt are left as they are.
     */
    @Override
    public void reset() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (imChatManagerListenerMap != null) {
            imChatManagerListenerMap.clear();
        }
    }

    /**
     * Runs with EventBus's default thread mode, so each listener is called synchronously on
     * whichever thread posted the event. Every branch except MESSAGE_REVOKE reads its data from
     * the event's message list and conversation id.
     */
    @Subscribe
    public void onEvent(IMMessageEvent event) {
        CopyOnWriteArrayList<IMMessage> list = null;
        List<IMMessage> msgList = event.getMsgList();
        if (msgList != null) {
            // A CopyOnWriteArrayList copy gives listeners their own snapshot, so changes to the
            // event's list do not reach them and iteration during changes cannot fail. The copy
            // stays null when the event carries no list.
            list = new CopyOnWriteArrayList<>(msgList);
        }
        String conversationId = event.getConversationId();
        switch (event.getEvent()) {
            case MESSAGE_RECEIVE:
                LogUtils.e("imkit_lib onReceiveMessage Event");
                // Dispatch order is fixed: the conversation-specific listener first, then the
                // default one, then the chat-list one. Each gets the same list instance.
                if (imChatManagerListenerMap.containsKey(conversationId)) {
                    imChatManagerListenerMap.get(conversationId).onReceiveMessage(list);
                }
                if (imChatManagerListenerMap.containsKey("default_key")) {
                    imChatManagerListenerMap.get("default_key").onReceiveMessage(list);
                }
                if (imChatManagerListenerMap.containsKey("chat_list_key")) {
                    logger.d("onReceiveMessage listner CHAT_LIST_LISTENER_KEY");
                    imChatManagerListenerMap.get("chat_list_key").
                            onReceiveMessage(list);
                }
                break;
            // A receipt event carries the acknowledged message as its first element. Only that
            // element's partner id, message id and received time are passed on, and an empty or
            // missing list produces no callback.
            case MESSAGE_RECEIPT:
                IMMessage message = null;
                if (list != null && list.size() > 0) {
                    message = list.get(0);
                }
                if (message != null) {
                    if (imChatManagerListenerMap.containsKey(conversationId)) {
                        imChatManagerListenerMap.get(conversationId).onReceiveMessageReceipt(
                                message.getPartnerJId(), message.getMessageId(), message.getReceivedTime());
                    }
                    if (imChatManagerListenerMap.containsKey("default_key")) {
                        imChatManagerListenerMap.get("default_key").
                                onReceiveMessageReceipt(message.getPartnerJId(), message.getMessageId(), message.getReceivedTime());
                    }
                    if (imChatManagerListenerMap.containsKey("chat_list_key")) {
                        logger.d("onReceiveMessageReceipt listner CHAT_LIST_LISTENER_KEY");
                        imChatManagerListenerMap.get("chat_list_key").
                                onReceiveMessageReceipt(message.getPartnerJId(), message.getMessageId(), message.getReceivedTime());
                    }
                }
                break;
            case MESSAGE_SYNC:
                // The boolean sent by triggerMessageSyncEvent travels as an ErrorCode. Here it is
                // turned back into a boolean: SUCCESS gives true and any other code gives false.
                boolean syncResult = false;
                if (event.getErrorCode() == ctrip.android.imlib.sdk.callback.IMResultCallBack.ErrorCode.SUCCESS) {
                    syncResult = true;
                }
                if (imChatManagerListenerMap.containsKey(conversationId)) {
                    imChatManagerListenerMap.get(conversationId).
                            onMessageSyncStatusChange(event.getSyncStatus(), syncResult);
                }
                if (imChatManagerListenerMap.containsKey("default_key")) {
                    imChatManagerListenerMap.get("default_key").
                            onMessageSyncStatusChange(event.getSyncStatus(), syncResult);
                }
                if (imChatManagerListenerMap.containsKey("chat_list_key")) {
                    imChatManagerListenerMap.get("chat_list_key").
                            onMessageSyncStatusChange(event.getSyncStatus(), syncResult);
                }
                break;
            case INPUT_STATUS_RECEIVE:
                // Stays the empty string when the typing event was posted without a message, such
                // as from triggerTypingMessageReceiveEvent with a null message.
                String senderId = "";
                if (msgList != null && msgList.size() > 0 && msgList.get(0) != null) {
                    senderId = msgList.get(0).getSenderJId();
                }

                if (imChatManagerListenerMap.containsKey(conversationId)) {
                    imChatManagerListenerMap.get(conversationId).
                            onReceiveTypingMessage(event.getInputStatus(), conversationId, senderId);
                }
                if (imChatManagerListenerMap.containsKey("default_key")) {
                    imChatManagerListenerMap.get("default_key").
                            onReceiveTypingMessage(event.getInputStatus(), conversationId, senderId);
                }
                if (imChatManagerListenerMap.containsKey("chat_list_key")) {
                    imChatManagerListenerMap.get("chat_list_key").
                            onReceiveTypingMessage(event.getInputStatus(), conversationId, senderId);
                }
                break;
            // Settles a pending send. The acknowledged message is the first element of the list,
            // and its local id finds the callback that sendMessage stored.
            case ACK_SEND_MESSAGE_OK:
                IMMessage sentMessage = null;
                if (list != null && list.size() > 0) {
                    sentMessage = list.get(0);
                }
                if (sentMessage != null) {
                    String localId = sentMessage.getLocalId();
                    // Messages that qualify for storage are written again, so the stored copy
                    // carries the acknowledged state. Custom system messages that
                    // isMessageNeedInsert rejects stay out of the database.
                    if (isMessageNeedInsert(sentMessage)) {
                        CTChatMessageDbStore.instance().insertMessage(sentMessage);
                    }
                    // A TCP timeout is retried over the HTTP pipe with the same callback, and the
                    // callback is removed from the map. The HTTP path reports the final result
                    // itself.
                    if (sentMessage.getSendStatus() == MessageSendStatus.TIMEOUT) {
                        if (sendMessageCallBackMap != null && sendMessageCallBackMap.containsKey(localId)) {
                            IMSendMessageCallBack callback = sendMessageCallBackMap.get(localId);
                            try {
                                IMSendMessageManager.instance().sendMessageWithHttpPipe(sentMessage, callback);
                                sendMessageCallBackMap.remove(localId);
                            } catch (Exception e) {
                                // If starting the HTTP retry throws, the caller is told of the
                                // TIMEOUT status so its callback is not left waiting.
                                callback.onSent(sentMessage, sentMessage.getSendStatus(), null);
                                sendMessageCallBackMap.remove(localId);
                            }
                        }
                        // Returns from onEvent entirely, not just from the switch. A timed-out
                        // message therefore skips the failure metric and the normal callback
                        // below.
                        return;
                    }

                    if (sentMessage.getSendStatus() == MessageSendStatus.ERROR){
                        // A TCP send failure is reported as a monitor metric. It records the local
                        // id, business type, sender, recipient and XMPP message type, and its
                        // value is 0.0.
                        Map<String,String> userInfo = new HashMap<>();
                        userInfo.put("msgId",sentMessage.getLocalId());
                        userInfo.put("bizType",sentMessage.getBizType());
                        userInfo.put("sendType","tcp");
                        userInfo.put("msgFrom",sentMessage.getSenderJId());
                        userInfo.put("msgTo",sentMessage.getPartnerJId());
                        userInfo.put("type",MessageUtil.getXmppMessageType(sentMessage));
                        CtripActionLogUtil.logMonitor("o_imtcp_send_fail",0.0,userInfo);
                    }

                    // Passes the acknowledged status to the stored callback and removes it, so one
                    // acknowledgement settles the send once. A second acknowledgement for the same
                    // local id finds no callback.
                    if (sendMessageCallBackMap != null && sendMessageCallBackMap.containsKey(localId)) {
                        sendMessageCallBackMap.get(localId).onSent(sentMessage, sentMessage.getSendStatus(), null);
                        sendMessageCallBackMap.remove(localId);
                    }

                }
                break;
            // Shared messages reach listeners through the same onReceiveMessage path as received
            // ones.
            case MESSAGE_SHARE:
                if (imChatManagerListenerMap.containsKey(conversationId)) {
                    imChatManagerListenerMap.get(conversationId).onReceiveMessage(list);
                }
                if (imChatManagerListenerMap.containsKey("default_key")) {
                    imChatManagerListenerMap.get("default_key").onReceiveMessage(list);
                }
                if (imChatManagerListenerMap.containsKey("chat_list_key")) {
                    logger.d("onReceiveMessage listner CHAT_LIST_LISTENER_KEY");
                    imChatManagerListenerMap.get("chat_list_key").
                            onReceiveMessage(list);
                }
                break;
            case MESSAGE_REVOKE:
                // The revoke notification object itself is passed to the listeners. It was
                // attached when postRevokeEvent built the event.
                if (imChatManagerListenerMap.containsKey(conversationId)) {
                    imChatManagerListenerMap.get(conversationId).onRecvRevokeMessageNotification(event.getRevokeMessageNotification());
                }
                if (imChatManagerListenerMap.containsKey("default_key")) {
                    imChatManagerListenerMap.get("default_key").onRecvRevokeMessageNotification(event.getRevokeMessageNotification());
                }
                if (imChatManagerListenerMap.containsKey("chat_list_key")) {
                    logger.d("onReceiveMessage listner CHAT_LIST_LISTENER_KEY");
                    imChatManagerListenerMap.get("chat_list_key").onRecvRevokeMessageNotification(event.getRevokeMessageNotification());
                }
                break;
            default:
                break;

        }
    }

    /**
     * Null or empty lists are dropped, so listeners never get an empty receive callback. The
     * conversation id set here picks which conversation listener is called in onEvent.
     */
    public void triggerMessageReceiveEvent(String conversationId, List<IMMessage> messageList) {
        if (messageList == null || messageList.size() == 0) {
            return;
        }
        IMMessageEvent event = new IMMessageEvent(IMMessageEvent.Event.MESSAGE_RECEIVE);
        event.setMsgList(messageList);
        event.setConversationId(conversationId);
        EventBus.getDefault().post(event);
        logger.d("post triggerMessageReceiveEvent!!!");
    }

    /**
     * Sorts one incoming packet into one of three paths. MAM_RECEIPT system messages update
     * receipt state, other system and custom system messages go to doReceiveSysMessage, and
     * everything else is stored and posted as a chat message.
     */
    public void triggerMessageReceiveEvent(IMMessage message) {
        logger.d("TCP sendMessageAck" + message.getMessageId());
        IMMessageContent content = message.getContent();
        if (content instanceof IMSystemMessage) {
            IMSystemMessage messageContent = (IMSystemMessage) message.getContent();
            if (messageContent.getType() == MessageType.MAM_RECEIPT) {
                doReceiveSingleChatSysMessage(message);
                return;
            }
        }

        if (content instanceof IMSystemMessage || content instanceof IMCustomSysMessage) {
            doReceiveSysMessage(message);
        } else {
            if (message.getConversationType() == ConversationType.CHAT) {
                // a received chat message ends the partner's typing state
                triggerTypingMessageReceiveEvent(1, message.getPartnerJId(), message);
            }
            // true makes doReceiveCTChatMessage store the message and post a receive event before
            // it updates the notification and the conversation.
            doReceiveCTChatMessage(message, true);
            // Records a trace entry with the server message id, so the receipt of each pushed chat
            // message can be followed in logs.
            Map<String, String> ubtMap = new HashMap<>();
            String msgId = message.getMessageId();
            ubtMap.put("msgId", msgId);
            ubtMap.put("stepInfo", "triggerMessageReceiveEvent");
            CtripActionLogUtil.logTrace("o_imtcp_receiveNotifyMessage", ubtMap);
        }
    }

    /**
     * Does nothing unless the revoked message has a non-empty id. Otherwise it notifies in-process
     * listeners, then a local broadcast, then the system notification, in that order.
     */
    public void triggerMessageRevoke(IMRevokeMessageNotification notification) {
        logger.d("TCP Revoke message" + notification.message.getMessageId());
        if(!TextUtils.isEmpty(notification.message.getMessageId())){
            postRevokeEvent(notification);
            postRevokeLocalBroadcast();
            postCancelRevokeNotification(notification);
        }
    }

    /**
     * The event is keyed by the revoked message's partner id, so onEvent reaches that
     * conversation's listener as well as the two shared ones.
     */
    private void postRevokeEvent(IMRevokeMessageNotification notification){
        IMMessageEvent event = new IMMessageEvent(IMMessageEvent.Event.MESSAGE_REVOKE, notification);
        event.setConversationId(notification.message.getPartnerJId());
        EventBus.getDefault().post(event);
    }

    private void postRevokeLocalBroadcast(){
        // Both the broadcast and the notification refresh below run only when IMSDKConfig reports
        // the main app.
        if(IMSDKConfig.isMainApp()){
            Intent revokeIntent = new Intent("com.ctrip.im.message.revoke");
            LocalBroadcastManager.getInstance(BaseContextUtil.getApplicationContext()).sendBroadcast(revokeIntent);
        }
    }

    private void postCancelRevokeNotification(IMRevokeMessageNotification notification){
        if(IMSDKConfig.isMainApp()){
            IMMessage message = notification.message;
            IMConversation conversation = notification.conversation;
            // Passes the same id argument as doReceiveCTChatMessage (the partner id's hashCode),
            // so the refresh goes to the notification of the conversation where the revoke
            // happened.
            MessageCenter.notifyMessage(BaseContextUtil.getApplicationContext(), message.getPartnerJId().hashCode(),true, conversation != null ? conversation.getIsBlock() : false, message);
        }
    }

    /**
     * The receipt body is JSON whose "content" object holds, under "tid", the id of the message
     * being acknowledged. When that message is stored, its receipt fields are updated and a
     * MESSAGE_RECEIPT event is posted. When it is not, the receipt is parked in cachedReceiptMsg.
     * Any parse or lookup failure is printed and dropped.
     */
    private static void doReceiveSingleChatSysMessage(IMMessage message) {
        if (message != null) {
            try {
                IMSystemMessage messageContent = (IMSystemMessage) message.getContent();
                String messageBody = messageContent.getContent();
                String messageId = new JSONObject(messageBody).optJSONObject("content").optString("tid");
                long timeStamp = message.getReceivedTime();
                String ts = timeStamp + "";
                // a 10-digit timestamp is in seconds
                if (ts.length() == 10) {
                    // For example, 1234567890 has 10 digits and becomes 1234567890000. A 13-digit
                    // millisecond value is left as is.
                    timeStamp = timeStamp * 1000;
                }
                Message acknowledgedMessage = CTChatMessageDbStore.instance().messageEntiyForId(messageId);
                if (acknowledgedMessage != null) {
                    // Receipt status 2 and the normalized time are set on the stored entity, and
                    // the entity is saved back before any listener hears of the receipt.
                    acknowledgedMessage.setReceiptStatus(2);
                    acknowledgedMessage.setReceiptTime(timeStamp);
                    CTChatMessageDbStore.instance().insertMessageWithEntity(acknowledgedMessage);
                    String partnerJId = message.getPartnerJId();
                    if (!TextUtils.isEmpty(partnerJId)) {
                        // The partner id is lowercased before it is used as the event's
                        // conversation key, so lookups in the listener map match regardless of the
                        // case the server sent.
                        partnerJId = StringUtil.toLowerCase(partnerJId);
                    }
                    // A bare IMMessage holding only the id, time and partner is enough, because
                    // the MESSAGE_RECEIPT branch of onEvent reads only those three fields.
                    IMMessage receiptMsg = new IMMessage();
                    receiptMsg.setMessageId(messageId);
                    receiptMsg.setReceivedTime(timeStamp);
                    receiptMsg.setPartnerJId(partnerJId);
                    IMChatManager.instance().triggerMessageReceiptEvent(receiptMsg);
                } else {
                    // Written through the singleton because this method is static. Only the latest
                    // unmatched receipt is kept.
                    IMChatManager.instance().cachedReceiptMsg = message;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replays the parked receipt, for use once the message it targets may have been stored. The
     * slot is cleared after the replay, so a receipt still unmatched on replay is not kept for a
     * later call.
     */
    public void checkAndInsertCachedReceiptMsg() {
        if (cachedReceiptMsg != null) {
            doReceiveSingleChatSysMessage(cachedReceiptMsg);
            cachedReceiptMsg = null;
        }
    }

    /**
     * isInsert decides only whether the message is stored and posted to listeners. The
     * notification update and the conversation create-or-update below run either way. The message
     * is marked as coming from TCP after it is inserted.
     */
    private void doReceiveCTChatMessage(IMMessage message, boolean isInsert) {
        if (isInsert) {
            CTChatMessageDbStore.instance().insertMessage(message);
            message.setFromTCP(1);
            List<IMMessage> messageList = new ArrayList<IMMessage>();
            messageList.add(message);
            triggerMessageReceiveEvent(message.getPartnerJId(), messageList);
        }
        // The conversation is looked up by the message's partner id. Whether that lookup finds a
        // row decides both the block flag passed to the notification and whether the conversation
        // is updated or created.
        IMConversation ctConversationInfo = CTChatConversationDbStore.instance().conversationForId(message.getPartnerJId());
        if (message != null) {
            // The partner id's hashCode is passed as the id argument, so all messages from one
            // partner share it. A conversation with no stored row counts as not blocked.
            MessageCenter.notifyMessage(BaseContextUtil.getApplicationContext(), message.getPartnerJId().hashCode(), true, ctConversationInfo != null ? ctConversationInfo.getIsBlock() : false, message);
        }
        if (ctConversationInfo != null) {
            updateConversationInfo(message, ctConversationInfo);
        } else {
            insertConversationInfoByMessage(message);
        }
    }

    /**
     * For a group chat, a non-empty stored group name and avatar are copied onto the given
     * conversation object. The change event then carries the conversation freshly reloaded from
     * the database by partner id.
     */
    private void updateConversationInfo(IMMessage message, IMConversation conversationInfo) {
        if (message.getConversationType() == ConversationType.GROUP_CHAT) {
            GroupInfo groupinfo = CTChatGroupInfoDbStore.instance().getGroupInfoByGroupId(message.getPartnerJId());
            if (groupinfo != null) {
                String groupName = groupinfo.getGroupName();
                String avatar = groupinfo.getGroupAvatar();
                if (!TextUtils.isEmpty(groupName)) {
                    conversationInfo.setTitle(groupinfo.getGroupName());
                }
                if (!TextUtils.isEmpty(avatar)) {
                    conversationInfo.setAvatarUrl(groupinfo.getGroupAvatar());
                }
            }
        }
        IMConversation conversation = CTChatConversationDbStore.instance().conversationInfo(message.getPartnerJId(), true);
        List<IMConversation> conversationList = new ArrayList<IMConversation>();
        conversationList.add(conversation);
        IMConversationManager.instance().triggerConversationChangeEvent(conversationList);
    }

    /**
     * Builds a conversation row for a partner seen for the first time and stores it. It then
     * fetches the partner's user or group details and posts a conversation change once the fetch
     * answers. Conversations that are neither chat nor group chat are stored with type "normal"
     * and get no fetch and no change event.
     */
    private void insertConversationInfoByMessage(IMMessage message) {
        String chatType;
        boolean isBlock;
        int bizType;
        final IMConversation conversationInfo = new IMConversation();
        conversationInfo.setOwnerId(message.getSenderJId());
        conversationInfo.setPartnerId(message.getPartnerJId());
        if (message.getConversationType() == ConversationType.GROUP_CHAT) {
            chatType = "groupchat";
            // A business type that StringUtil.toInt cannot parse falls back to 1000 for group
            // chats, while the other branches fall back to 0.
            bizType = StringUtil.toInt(message.getBizType(), 1000);
            isBlock = false;
            GroupInfo groupinfo = CTChatGroupInfoDbStore.instance().getGroupInfoByGroupId(message.getPartnerJId());
            if (groupinfo != null) {
                String groupName = groupinfo.getGroupName();
                if (TextUtils.isEmpty(groupName)) {
                    // When the stored group has no name, the title is the partner id passed
                    // through StringUtil.encryptUID. With no stored group at all, no title or
                    // avatar is set.
                    groupName = StringUtil.encryptUID(message.getPartnerJId());
                }
                conversationInfo.setTitle(groupName);
                String avatar = groupinfo.getGroupAvatar();
                if (!TextUtils.isEmpty(avatar)) {
                    conversationInfo.setAvatarUrl(avatar);
                }
            }

        } else if (message.getConversationType() == ConversationType.CHAT) {
            chatType = "chat";
            IMUserInfo userInfo = CTChatUserInfoDbStore.instance().userForID(message.getPartnerJId());
            if (userInfo != null) {
                String nick = userInfo.getNick();
                if (TextUtils.isEmpty(nick)) {
                    nick = StringUtil.encryptUID(message.getPartnerJId());
                }
                conversationInfo.setTitle(nick);
                String avatar = userInfo.getPortraitUrl();
                if (!TextUtils.isEmpty(avatar)) {
                    conversationInfo.setAvatarUrl(avatar);
                }
            }
            isBlock = false;
            bizType = StringUtil.toInt(message.getBizType(), 0);
        } else {
            bizType = StringUtil.toInt(message.getBizType(), 0);
            chatType = "normal";
            isBlock = false;
        }
        conversationInfo.setType(chatType);
        conversationInfo.setIsBlock(isBlock);
        conversationInfo.setBizType(bizType);
        // The creation time is the string "0" and the last activity time is the message's received
        // time in string form.
        conversationInfo.setCreateTime("0");
        conversationInfo.setLastActivityTime(message.getReceivedTime() + "");
        CTChatConversationDbStore.instance().insertConversation(conversationInfo);
        final IMConversation tempConversatonInfo = conversationInfo;
        final String conversationID = message.getPartnerJId();
        if (chatType.equalsIgnoreCase("chat")) {

            // On success the conversation is reloaded, to pick up whatever the fetch stored. On
            // failure the locally built object is posted instead, so listeners hear of the new
            // conversation either way.
            IMSDK.getService(IMUserService.class).fetchUserInfos(conversationID, new IMResultCallBack<IMUserInfo>() {
                @Override
                public void onResult(ErrorCode errorCode, IMUserInfo ctChatUserInfo, Exception exception) {
                    if (errorCode == ErrorCode.SUCCESS) {
                        IMConversation ctConversationInfo = CTChatConversationDbStore.instance().conversationInfo(conversationID, false);
                        List<IMConversation> conversationList = new ArrayList<IMConversation>();
                        conversationList.add(ctConversationInfo);
                        IMConversationManager.instance().triggerConversationChangeEvent(conversationList);
                    } else {
                        if (tempConversatonInfo != null) {
                            List<IMConversation> conversationList = new ArrayList<IMConversation>();
                            conversationList.add(tempConversatonInfo);
                            IMConversationManager.instance().triggerConversationChangeEvent(conversationList);
                        }
                    }
                }
            });
        } else if (chatType.equalsIgnoreCase("groupchat")) {
            IMSDK.getService(IMGroupService.class).fetchGroupInfo(conversationID, new IMResultCallBack<IMGroupInfo>() {
                @Override
                public void onResult(ErrorCode errorCode, IMGroupInfo ctChatGroupInfo, Exception exception) {
                    if (errorCode == ErrorCode.SUCCESS) {
                        IMConversation ctConversationInfo = CTChatConversationDbStore.instance().conversationInfo(conversationID, false);
                        List<IMConversation> conversationList = new ArrayList<IMConversation>();
                        conversationList.add(ctConversationInfo);
                        IMConversationManager.instance().triggerConversationChangeEvent(conversationList);
                    } else {
                        if (tempConversatonInfo != null) {
                            List<IMConversation> conversationList = new ArrayList<IMConversation>();
                            conversationList.add(tempConversatonInfo);
                            IMConversationManager.instance().triggerConversationChangeEvent(conversationList);
                        }
                    }
                }
            });
        }
    }

    /**
     * Custom system messages are marked read and go to doReceiveCTChatMessage. Typed system
     * messages are handled by MessageType, and some types change no state at all. The group
     * branches that pass a non-empty tip text display that tip as the message.
     */
    private void doReceiveSysMessage(IMMessage message) {
        IMMessageContent messageContent = message.getContent();
        if (messageContent instanceof IMCustomSysMessage) {
            message.setReceivedStatus(MessageReceivedStatus.READ);

            IMCustomSysMessage content = (IMCustomSysMessage) messageContent;
            // A custom system message is stored and posted only when isPresent() is true and its
            // action is not "NBZ03". In every case the notification and the conversation are still
            // refreshed.
            boolean isForeground = content.isPresent() && !TextUtils.equals(content.getAction(), "NBZ03");

            doReceiveCTChatMessage(message, isForeground);
        } else {

            IMSystemMessage content = (IMSystemMessage) messageContent;
            MessageType type = content.getType();
            if (type == MessageType.MUC_USER_CONFIG) {
                // 用户配置群信息

            } else if (type == MessageType.MUC_CONFIG) {   //群名称修改
                final String conversationID = message.getPartnerJId();
                // A group configuration change refreshes the group from the server. Only a
                // successful fetch posts a change event, carrying the conversation reloaded from
                // the database.
                IMSDK.getService(IMGroupService.class).fetchGroupInfo(conversationID, new IMResultCallBack<IMGroupInfo>() {
                    @Override
                    public void onResult(ErrorCode errorCode, IMGroupInfo ctChatGroupInfo, Exception exception) {
                        if (errorCode == ErrorCode.SUCCESS) {
                            IMConversation ctConversationInfo = CTChatConversationDbStore.instance().conversationInfo(conversationID, false);
                            List<IMConversation> conversationList = new ArrayList<IMConversation>();
                            conversationList.add(ctConversationInfo);
                            IMConversationManager.instance().triggerConversationChangeEvent(conversationList);

                        }
                    }
                });
            } else if (type == MessageType.MUC_INVITE) { //邀请添加群成员
                // The sender id picks which entry of the invite array supplies the group details.
                String InviteSendToUser = message.getSenderJId();
                String gname = null;
                String gtype = "1000";
                try {
                    JSONArray jsonArray = new JSONArray(content.getContent());
                    String buType = "";
                    // gname, gtype and butype are overwritten on each pass, and the loop stops at
                    // the entry whose user matches the sender, ignoring case. For example, with
                    // [{user:a,gname:X},{user:b,gname:Y}] and sender b, gname ends as Y. With no
                    // match, the last entry's values remain. With an empty array, gname stays
                    // null, gtype "1000" and butype "".
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        gname = jsonObject.optString("gname", null);
                        gtype = jsonObject.optString("gtype", "1000");
                        buType = jsonObject.optString("butype","");
                        String user = jsonObject.optString("user", null);
                        if (!TextUtils.isEmpty(InviteSendToUser) && !TextUtils.isEmpty(user)) {
                            if (InviteSendToUser.equalsIgnoreCase(user)) {
                                break;
                            }
                        }
                    }
                    // Upserts the group: an existing row is reused, otherwise a new one is
                    // created. Its id, type and name are overwritten, and its extend field is
                    // replaced by a JSON object holding only "butype".
                    GroupInfo groupinfo = CTChatGroupInfoDbStore.instance().getGroupInfoByGroupId(message.getPartnerJId());
                    if (groupinfo == null) {
                        groupinfo = new GroupInfo();
                    }
                    groupinfo.setConversationID(message.getPartnerJId());
                    groupinfo.setGroupType(gtype);
                    groupinfo.setGroupName(gname);
                    JSONObject extJsonObject = new JSONObject();
                    extJsonObject.put("butype", buType);
                    groupinfo.setExtend(extJsonObject.toString());
                    CTChatGroupInfoDbStore.instance().insertGroupInfoWithEntity(groupinfo);
                    // The message body is replaced by its default extend text. The message is
                    // stored and posted only when that text is non-empty, and group settings are
                    // then fetched from offset 0 with no callback.
                    String tips = content.getDefaultExtend();
                    content.setContent(content.getDefaultExtend());
                    doReceiveCTChatMessage(message, !TextUtils.isEmpty(tips));
                    IMSDK.getService(IMGroupService.class).fetchGroupSettingInfos(message.getPartnerJId(), 0, null);
                } catch (Exception e) {
                    CTChatLogWriteUtil.logExceptionMessage(e, "Invite");
                    LogUtils.e("Invite error; message = " + e.getMessage());
                }

            } else if (type == MessageType.MUC_QUIT) {   //退群

            } else if (type == MessageType.MUC_KICK) {    //踢人

                // For a kick, the message content is the removed user's id. The member row is
                // looked up by group and user id, marked with kick state 2 and saved, before the
                // tip message is handled.
                String toUid = content.getContent();
                String gid = message.getPartnerJId();
                IMGroupMember member = CTChatGroupMemberDbStore.instance().getGrogupMember(gid, toUid);
                member.setKickState(2);
                CTChatGroupMemberDbStore.instance().insertGroupMember(member);
                String tips = content.getDefaultExtend();
                content.setContent(content.getDefaultExtend());
                doReceiveCTChatMessage(message, !TextUtils.isEmpty(tips));

            } else if (type == MessageType.MUC_DIMISS) {   //群解散
                // Deletes every stored member row for the dissolved group before the tip message
                // is handled.
                CTChatGroupMemberDbStore.instance().deleteInfoForGroupId(message.getPartnerJId());
                String tips = content.getDefaultExtend();
                content.setContent(content.getDefaultExtend());
                doReceiveCTChatMessage(message, !TextUtils.isEmpty(tips));

            } else if (type == MessageType.OFFSITE_LOGIN) {   //异地登录

            } else if (type == MessageType.MAM_READ || type == MessageType.MUC_READ) {    //多点登录已读未读

                // A read sync from another device is posted as a multi-end read event first. The
                // message is then marked read (flag 1) in the database, and finally a change event
                // is sent for the reloaded conversation.
                triggerMultiEndReadEvent(message);

                CTChatMessageDbStore.instance().markReadFlag(message.getPartnerJId(), message.getMessageId(), 1);

                IMConversation conversationInfo = CTChatConversationDbStore.instance().conversationInfo(message.getPartnerJId(), false);
                List<IMConversation> conversationList = new ArrayList<IMConversation>();
                conversationList.add(conversationInfo);
                IMConversationManager.instance().triggerConversationChangeEvent(conversationList);

            } else if (type == MessageType.CUSTOM) {   // 客制化消息

            }
        }
    }

    /**
     * Posts MESSAGE_MULTIEND_READ keyed by partner id. onEvent has no case for it, so only other
     * subscribers on the bus receive it.
     */
    private void triggerMultiEndReadEvent(IMMessage message) {
        if (message != null) {
            IMMessageEvent event = new IMMessageEvent(IMMessageEvent.Event.MESSAGE_MULTIEND_READ, message);
            event.setConversationId(message.getPartnerJId());
            EventBus.getDefault().post(event);
            logger.d("post triggerMultiEndReadEvent!!!");
        }
    }

    /**
     * Called by the receipt handler with a bare message. The partner id becomes the conversation
     * key that onEvent uses to pick a listener.
     */
    public void triggerMessageReceiptEvent(IMMessage chatMessage) {
        if (chatMessage != null) {
            IMMessageEvent event = new IMMessageEvent(IMMessageEvent.Event.MESSAGE_RECEIPT, chatMessage);
            event.setConversationId(chatMessage.getPartnerJId());
            EventBus.getDefault().post(event);
            logger.d("post triggerMessageReceiptEvent!!!");
        }
    }

    /**
     * The sync status is passed to listeners unchanged, and the success flag is sent as an
     * ErrorCode that onEvent turns back into a boolean.
     */
    public void triggerMessageSyncEvent(int status, boolean success) {
        IMMessageEvent syncEvent = new IMMessageEvent(IMMessageEvent.Event.MESSAGE_SYNC);
        syncEvent.setSyncStatus(status);
        syncEvent.setErrorCode(success ? IMResultCallBack.ErrorCode.SUCCESS : IMResultCallBack.ErrorCode.FAILED);
        EventBus.getDefault().post(syncEvent);
        logger.d("post triggerMessageSyncEvent!!!");
    }


    /**
     * The optional message is wrapped in a one-element list only so that onEvent can read the
     * sender id. The status integer is passed to listeners unchanged, and
     * triggerMessageReceiveEvent uses 1 when a chat message arrives.
     */
    public void triggerTypingMessageReceiveEvent(int status, String conversationId, IMMessage message) {
        IMMessageEvent inputStatusEvent = new IMMessageEvent(IMMessageEvent.Event.INPUT_STATUS_RECEIVE);
        if (message != null) {
            inputStatusEvent.setMsgList(Arrays.asList(message));
        }
        inputStatusEvent.setConversationId(conversationId);
        inputStatusEvent.setInputStatus(status);
        EventBus.getDefault().post(inputStatusEvent);
        logger.d("post triggerTypingMessageReceiveEvent!!!");

    }

    /**
     * Called when a send is acknowledged. The message must carry the local id used in sendMessage,
     * or onEvent finds no callback to settle.
     */
    public void triggerSendMessageAckEvent(IMMessage message) {
        if (message != null) {
            IMMessageEvent event = new IMMessageEvent(IMMessageEvent.Event.ACK_SEND_MESSAGE_OK, message);
            event.setConversationId(message.getPartnerJId());
            EventBus.getDefault().post(event);
            logger.d("post triggerSendMessageAckEvent!!!");
        }
    }

    /**
     * A null thread fails at once with an EXCEPTION code and a MessageBuilderException. The
     * callback may be null.
     */
    @Override
    public void createThread(IMThreadInfo threadInfo, IMResultCallBack<IMThreadInfo> resultCallBack) {
        if (threadInfo == null) {
            if (resultCallBack != null) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null,
                        new MessageBuilderException("user info is null,please login"));
            }
        } else {
            createMessageThread(threadInfo, resultCallBack);
        }
    }

    /**
     * Posts the thread's fields to the create-thread URL under a "thread" object, with 15000 as
     * the last request argument. The id returned by the server replaces the local one before the
     * thread is stored.
     */
    private void createMessageThread(final IMThreadInfo thread, final IMResultCallBack<IMThreadInfo> callBack) {
        logger.d("createMessageThread in...");
        final String url = IMUrlConfig.getCreateThreadUrl();
        final HashMap<String, Object> requestParams = new HashMap<String, Object>();
        com.alibaba.fastjson.JSONObject threadInfoJson = new com.alibaba.fastjson.JSONObject();
        threadInfoJson.put("threadId", thread.getThreadId());
        threadInfoJson.put("subject", thread.getSubject());
        threadInfoJson.put("nativeLink", thread.getNativeLink());
        threadInfoJson.put("h5Link", thread.getH5Link());
        threadInfoJson.put("hybirdLink", thread.getHybridLink());
        // The extend string is parsed as JSON by fastjson and sent as a nested object under
        // "extPropertys".
        threadInfoJson.put("extPropertys", JSON.parseObject(thread.getExtend()));
        requestParams.put("thread", threadInfoJson);
        IMHttpClientManager.instance().asyncPostRequest(url, requestParams, new IMResultCallBack<JSONObject>() {

            @Override
            public void onResult(ErrorCode errorCode, JSONObject jsonObject, Exception e) {
                if (errorCode == IMResultCallBack.ErrorCode.SUCCESS && jsonObject != null) {
                    if (jsonObject.has("threadId")) {
                        String threadId = jsonObject.optString("threadId");
                        if (!TextUtils.isEmpty(threadId)) {
                            // The server id is written onto the caller's thread object. The
                            // success callback runs before the thread is saved to the database.
                            thread.setThreadId(threadId);
                            if (callBack != null) {
                                callBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, thread, null);
                            }
                            CTChatThreadDbStore.instance().insertThread(thread);
                        } else {
                            if (callBack != null) {
                                callBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
                            }
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onResult(IMResultCallBack.ErrorCode.FAILED, thread, null);
                        }
                    }
                } else {
                    // Transport or server failures, and a success code with no body, report FAILED
                    // with whatever exception the HTTP layer supplied.
                    if (callBack != null) {
                        callBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, e);
                    }
                }
            }
        }, 15000);
    }

    /**
     * Same as the three-argument form with deleteLocal set to false.
     */
    @Override
    public void sendMessage(IMMessage message, IMSendMessageCallBack resultCallBack) {
        sendMessage(message, false, resultCallBack);
    }

    /**
     * Fills in a missing local id, sender and timestamps on the caller's own message object, files
     * the callback under the local id, then finishes on ThreadUtil's send worker. A null callback
     * makes the call a no-op, and a null message fails only through the callback.
     */
    @Override
    public void sendMessage(final IMMessage message, final boolean deleteLocal, final IMSendMessageCallBack resultCallBack) {
        logger.d("sendMessage in...");
        if (resultCallBack == null || message == null) {
            if (resultCallBack != null) {
                resultCallBack.onSent(message, MessageSendStatus.ERROR, "illegal message : message can't be null.");
            }
            return;
        }

        if (!IMSDK.isInited()) {
            logger.e("not init");
            message.setSendStatus(MessageSendStatus.ERROR);
            if (resultCallBack != null) {
                resultCallBack.onSent(message, MessageSendStatus.ERROR, "im sdk not init or not login" );
            }
            logger.e("sendMessage & not init or not login");
            return;
        }

        // An empty local id or "-1" is replaced with a fresh stanza id, because the local id keys
        // the callback map and the acknowledgement lookup.
        if (TextUtils.isEmpty(message.getLocalId()) || "-1".equals(message.getLocalId())) {
            message.setLocalId(StanzaIdUtil.newStanzaId());
        }

        if (TextUtils.isEmpty(message.getSenderJId())) {
            String currentUid = IMLoginManager.instance().currentAccount();
            message.setSenderJId(currentUid);
        }

        long curTime = ChatDateUtil.getCurrentCalendar().getTimeInMillis();
        // If either the sent or the received time is 0, both are set to the same current time, so
        // a message never carries just one of them.
        if (message.getSentTime() == 0L || message.getReceivedTime() == 0L) {
            message.setReceivedTime(curTime);
            message.setSentTime(curTime);
        }


        // Filed before the background work starts, so even a very fast acknowledgement finds its
        // callback. A second send reusing a local id replaces the earlier callback.
        sendMessageCallBackMap.put(message.getLocalId(), resultCallBack);
        ThreadUtil.sendMsgWork(new Runnable() {
            @Override
            public void run() {
                boolean needInsert = isMessageNeedInsert(message);

                // Messages that are not stored are sent straight over TCP. SENDING is reported
                // before the handoff, so a quick ack or failure is not overwritten by it.
                if (!needInsert) {
                    logger.d("sendMessage & not needInsert");
                    if (resultCallBack != null) {
                        resultCallBack.onSent(message, MessageSendStatus.SENDING, "sending...");
                    }
                    IMSendMessageManager.instance().sendMessageWithTcpPipe(message, resultCallBack);
                } else {
                    insertAndSendMessage(message, deleteLocal, resultCallBack);
                }
            }
        });

    }

    /**
     * Stores the message, creates its conversation if none exists, hands the message to the sender
     * for its content type, and then posts a conversation change. If the database insert fails,
     * nothing is sent and the callback gets ERROR.
     */
    private void insertAndSendMessage(IMMessage message, boolean deleteLocal, IMSendMessageCallBack resultCallBack) {
        logger.d("insertAndSendMessage in");
        String type;
        if (message.getConversationType() == ConversationType.GROUP_CHAT) {
            type = "groupchat";
        } else if (message.getConversationType() == ConversationType.CHAT) {
            type = "chat";
        }  else {
            type = "normal";
        }

        logger.d("sendMessage & try to insert local message in");
        // deleteLocal is passed through to the database store, which decides how an existing local
        // copy is treated.
        boolean success = CTChatMessageDbStore.instance().insertMessage(message, deleteLocal);
        logger.d("sendMessage & try to insert local message out & success = " + success);

        if (success) {
            logger.d("sendMessage & messageTemp not null");
            // A missing conversation is created with the sent time as both creation and last
            // activity time. The partner's details are then fetched with no callback, so the row
            // is built from whatever is stored at that moment.
            if (CTChatConversationDbStore.instance().conversationForId(message.getPartnerJId()) == null) {
                logger.d("sendMessage & ctConversationInfo null in");
                final IMConversation conversationInfo = new IMConversation();
                conversationInfo.setPartnerId(message.getPartnerJId());
                conversationInfo.setOwnerId(message.getSenderJId());
                conversationInfo.setType(type);
                conversationInfo.setBizType(StringUtil.toInt(message.getBizType(), 0));
                conversationInfo.setLastActivityTime(message.getSentTime() + "");
                conversationInfo.setCreateTime(message.getSentTime() + "");

                /***
                 * when session is private chat ,set avatar and title from userInfo;
                 * if no userInfo is stored, set empty values
                 */
                if ("chat".equalsIgnoreCase(type)) {
                    conversationInfo.setIsBlock(false);
                    IMUserInfo userInfo = CTChatUserInfoDbStore.instance().userForID(message.getPartnerJId());
                    if (userInfo != null) {
                        String nick = userInfo.getNick();
                        if (TextUtils.isEmpty(nick)) {
                            nick = StringUtil.encryptUID(message.getPartnerJId());
                        }
                        conversationInfo.setTitle(nick);
                        String avatar = userInfo.getPortraitUrl();
                        if(!TextUtils.isEmpty(avatar)){
                            conversationInfo.setAvatarUrl(avatar);
                        }
                    } else {
                        // An unknown partner gets an empty title and avatar rather than null.
                        conversationInfo.setAvatarUrl("");
                        conversationInfo.setTitle("");
                    }
                }

                CTChatConversationDbStore.instance().insertConversation(conversationInfo);

                if (type.equalsIgnoreCase("chat")) {
                    IMSDK.getService(IMUserService.class).fetchUserInfos(message.getPartnerJId(), null);
                } else if (type.equalsIgnoreCase("groupchat")) {
                    IMSDK.getService(IMGroupService.class).fetchGroupInfo(message.getPartnerJId(), null);
                }
                logger.d("sendMessage & ctConversationInfo null out");
            }
            logger.d("sendMessage & do sendMessage in");
            // Card, image, audio and file messages go to their own senders, which report through
            // the callback themselves. All other content is reported as SENDING and then sent over
            // TCP.
            IMMessageContent messageContent = message.getContent();
            if (messageContent instanceof IMCardMessage) {
                IMSendMessageManager.instance().sendCardMessage(message, resultCallBack);
            } else if (messageContent instanceof IMImageMessage) {
                IMSendMessageManager.instance().sendImageMessage(message, resultCallBack);
            } else if (messageContent instanceof IMAudioMessage) {
                IMSendMessageManager.instance().sendAudioMessage(message, resultCallBack);
            } else if (messageContent instanceof IMFileMessage) {
                IMSendMessageManager.instance().sendFileMessage(message, resultCallBack);
            } else {
                if (resultCallBack != null) {
                    resultCallBack.onSent(message, MessageSendStatus.SENDING, "sending...");
                }
                IMSendMessageManager.instance().sendMessageWithTcpPipe(message, resultCallBack);
            }
            logger.d("sendMessage & do sendMessage out");
            // The conversation's last-message time becomes the message's sent time, and the change
            // event carries the conversation reloaded after that update.
            CTChatConversationDbStore.instance().updateLastMsgAtForConversationId(message.getPartnerJId(), message.getSentTime() + "");

            IMConversation conversationInfo = CTChatConversationDbStore.instance().conversationForId(message.getPartnerJId());
            ArrayList<IMConversation> conversationInfos = new ArrayList<>();
            conversationInfos.add(conversationInfo);
            IMConversationManager.instance().triggerConversationChangeEvent(conversationInfos);
        } else {
            message.setSendStatus(MessageSendStatus.ERROR);
            resultCallBack.onSent(message, MessageSendStatus.ERROR, "insert local db failed");
        }
    }

    /**
     * Decides whether a message is stored. Because && binds tighter than ?:, a custom system
     * message is stored only when isPresent() is true. Every other message, including one with
     * null content, returns true.
     */
    private static boolean isMessageNeedInsert(IMMessage message) {
        return message.getContent() != null
                && message.getContent() instanceof IMCustomSysMessage ?
                ((IMCustomSysMessage) message.getContent()).isPresent() : true;
    }

    /**
     * Only the thread id is taken from the target conversation, from its latest stored message.
     * The message's other fields, including its partner, are sent as given. A conversation with no
     * stored messages leaves the thread id unchanged.
     */
    @Override
    public void forwardMessage(IMMessage message, IMConversation conversation, IMSendMessageCallBack resultCallback) {
        logger.d("forwardMessage in...");
        if (message == null || conversation == null || TextUtils.isEmpty(conversation.getPartnerId())) {
            if (resultCallback != null) {
                resultCallback.onSent(message, MessageSendStatus.ERROR, "消息或会话不能为空!!!!");
            }
            return;
        }
        //先更改线程id
        if (conversation != null) {
            IMMessage targetConverMsg = CTChatMessageDbStore.instance().latestMessageForConversation(conversation.getPartnerId(), conversation.getType());
            if (targetConverMsg != null) {
                String targetThreadId = targetConverMsg.getThreadId();
                if (message != null) {
                    message.setThreadId(targetThreadId);
                }
            }
        }

        //然后再发送
        sendMessage(message, resultCallback);

    }

    /**
     * Delegates to IMSendMessageManager and wraps the caller's callback, so a null callback is
     * allowed and the result is passed on unchanged.
     */
    @Override
    public void revokeMessage(IMMessage message, final IMResultCallBack<IMMessage> resultCallBack) {
        IMSendMessageManager.instance().revokeMessage(message, new IMResultCallBack<IMMessage>() {
            @Override
            public void onResult(ErrorCode errorCode, IMMessage message, Exception exception) {
                if (resultCallBack != null) {
                    resultCallBack.onResult(errorCode, message, exception);
                }
            }
        });
    }

    /**
     * An empty target id sends nothing. Otherwise the status integer is forwarded as is.
     */
    @Override
    public void sendTypingStatus(int inputStatus, String targetId) {
        logger.d("sendTypingStatus in... & targetId = " + targetId + ", inputStatus = " + inputStatus);
        if (!TextUtils.isEmpty(targetId)) {
            IMSendMessageManager.instance().sendTypingMessageToUserId(targetId, inputStatus);
        }
    }

    /**
     * An empty key becomes "default_key". Registering under an existing key replaces the earlier
     * listener, and a null listener is ignored.
     */
    @Override
    public void addChatListener(IMChatManagerListener listener, String listenerKey) {
        if (listener != null) {
            listenerKey = TextUtils.isEmpty(listenerKey) ? "default_key" : listenerKey;
            if (imChatManagerListenerMap == null) {
                imChatManagerListenerMap = new HashMap<>();
            }
            imChatManagerListenerMap.put(listenerKey, listener);
        }
    }

    /**
     * Removes the entry only when the stored listener equals the one given. A stale remove
     * therefore cannot drop a newer listener registered under the same key.
     */
    @Override
    public void removeChatListener(IMChatManagerListener listener, String listenerKey) {
        if (listener != null) {
            listenerKey = TextUtils.isEmpty(listenerKey) ? "default_key" : listenerKey;
            if (imChatManagerListenerMap != null && imChatManagerListenerMap.containsKey(listenerKey)
                    && listener.equals(imChatManagerListenerMap.get(listenerKey))) {
                imChatManagerListenerMap.remove(listenerKey);
            }
        }
    }

}
