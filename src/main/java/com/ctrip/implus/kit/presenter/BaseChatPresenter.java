/*
 * Drives a chat screen. It keeps the open conversation and an in-memory message cache,
 * tempMessages. Loading, receiving, sending, deleting and translating change that cache and then
 * call refreshChatList, which builds a time-labelled copy and hands it to the view. Calling
 * setConversation starts the flow and registers this object for new messages and conversation
 * changes. onCreateView and onDestroyView add and drop the EventBus subscription and the sync
 * broadcast receiver. In B2O and B2B conversations whose sessionMode is set and not "INSERVICE",
 * outgoing content is also turned into AI command messages by sendAIMessage. Hooks such as
 * syncLatestMsg, checkoutSessionStatus, fetchChatMembers and requestMoreChatMessages do nothing
 * here.
 */
package com.ctrip.implus.kit.presenter;

import android.app.Activity;
import android.common.lib.logcat.L;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.contract.ChatContact;
import com.ctrip.implus.kit.events.ActionDeleteMessageEvent;
import com.ctrip.implus.kit.events.ActionForwardMessageEvent;
import com.ctrip.implus.kit.events.ActionRecallMessageEvent;
import com.ctrip.implus.kit.events.ActionRecallMessageReEditEvent;
import com.ctrip.implus.kit.events.ActionTranslateMessageEvent;
import com.ctrip.implus.kit.events.AudioMessageFinishedEvent;
import com.ctrip.implus.kit.events.ChatAvatarClickEvent;
import com.ctrip.implus.kit.events.CreateChatEvent;
import com.ctrip.implus.kit.events.EmotionSendEvent;
import com.ctrip.implus.kit.events.FileMessageClickEvent;
import com.ctrip.implus.kit.events.FinishChatEvent;
import com.ctrip.implus.kit.events.ImageMessageClickEvent;
import com.ctrip.implus.kit.events.LocationMessageClickEvent;
import com.ctrip.implus.kit.events.MemberOperationEvent;
import com.ctrip.implus.kit.events.QAMsgListItemClickEvent;
import com.ctrip.implus.kit.events.RemarkNameChangeEvent;
import com.ctrip.implus.kit.events.ShareMessageEvent;
import com.ctrip.implus.kit.listener.IAudioController;
import com.ctrip.implus.kit.location.LocationShowActivity;
import com.ctrip.implus.kit.manager.AudioPlayManager;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.model.TranslateMsgModel;
import com.ctrip.implus.kit.utils.ImageUtil;
import com.ctrip.implus.kit.utils.TimeUtils;
import com.ctrip.implus.kit.view.activity.FilePreviewActivity;
import com.ctrip.implus.kit.view.fragment.ShareListFragment;
import com.ctrip.implus.kit.view.gallery.GalleryImageBrowser;
import com.ctrip.implus.kit.view.gallery.ImageBrowserConfig;
import com.ctrip.implus.kit.view.gallery.ImageItem;
import com.ctrip.implus.kit.view.widget.dialog.BottomDialog;
import com.ctrip.implus.kit.view.widget.dialog.DialogHandleEvent;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusChatService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusConnectionService;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.callback.SendMessageCallBack;
import com.ctrip.implus.lib.database.record.ConversationRecord;
import com.ctrip.implus.lib.listener.OnAgentStateChangedListener;
import com.ctrip.implus.lib.listener.OnConversationChangedListener;
import com.ctrip.implus.lib.listener.OnReceiveMessageListener;
import com.ctrip.implus.lib.manager.IMPlusPlayerManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.AIQuestion;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.QuestionItemModel;
import com.ctrip.implus.lib.model.StartChatC2ORequestParam;
import com.ctrip.implus.lib.model.message.AudioMessage;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.FileMessage;
import com.ctrip.implus.lib.model.message.ImageMessage;
import com.ctrip.implus.lib.model.message.LocationMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageBuilder;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.model.message.SystemMessage;
import com.ctrip.implus.lib.model.message.TextMessage;
import com.ctrip.implus.lib.network.model.ChatDetailItemInfo;
import com.ctrip.implus.lib.network.model.TranslateInfo;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.sdkenum.MessagePlayStatus;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;
import com.ctrip.implus.lib.sdkenum.SystemMessageType;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.ConversationUtils;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.SharedPreferencesUtils;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;

/**
 * Abstract base for chat presenters. It is itself the listener passed to the chat, conversation
 * and agent services, the gallery long-click handler and the EventBus subscriber. Many methods
 * read conversation without a null check, so setConversation with a non-null conversation must run
 * before messages are loaded or sent and before events for this chat arrive.
 */
public abstract class BaseChatPresenter extends MVPBasePresenter<ChatContact.IChatView>
        implements ChatContact.IChatPresenter,
        OnReceiveMessageListener, ImageBrowserConfig.OnLongClickListener, IAudioController,
        OnAgentStateChangedListener, OnConversationChangedListener {
    /**
     * The open conversation. restartChat replaces it wholesale, and so does onChanged when the
     * service reports an updated copy that equals it.
     */
    protected Conversation conversation;
    /**
     * Session state string compared with "INSERVICE" and "INQUEUE". A non-empty value other than
     * "INSERVICE" routes B2O/B2B messages through the AI path. "INQUEUE" makes added messages
     * insert sorted instead of at the front.
     */
    protected String sessionMode;
    /**
     * Star flag and status last seen, first set by setConversation. onChanged compares incoming
     * values against them to decide whether to refresh the screen or the title.
     */
    private boolean isConvStar;
    private ConversationStatus convStatus;
    /**
     * Keeps the sync broadcast receiver registered at most once, and unregistered only when it was
     * registered.
     */
    private boolean mReceiverRegisted;
    /**
     * While true, batches delivered to onReceived(List) refresh the list without scrolling to the
     * bottom.
     */
    protected boolean requestMoreMsging = false;
    /**
     * Start time of the last broadcast-triggered sync. 0 means none yet, so the first broadcast
     * passes the 5-second throttle.
     */
    private long lastSyncTime = 0;
    /**
     * Message cache behind the chat list, re-sorted with Collections.sort after most inserts. The
     * code treats index 0 as the newest message and the last element as the oldest, which
     * loadMoreChatMessages uses as its paging anchor. Time labels are never stored here; they are
     * added to a copy on each refresh.
     */
    protected List<Message> tempMessages = new ArrayList<>();

    /**
     * True while a background debounce loop in getRelativeQuestions runs, so overlapping calls do
     * not start a second loop.
     */
    private AtomicBoolean isSearchWait = new AtomicBoolean(false);//机器人问题联想监测控制
    /**
     * Time of the latest call made while a debounce loop runs. 0 means unset since the last query.
     */
    private long lastRequestTime;
    /**
     * Latest search input. It is volatile because the caller's thread writes it and the background
     * loop reads it when it finally queries.
     */
    private volatile String lastSearchText;
    private volatile ChatDetailItemInfo lastSearchItemInfo;

    /**
     * Asks the conversation service to restart the current conversation. On success the returned
     * conversation replaces the old one and the view is refreshed. For B2O it also re-requests the
     * group conversation list, sends a hidden "FAQ" AI command when extraStr1 is "1", and runs the
     * checkoutSessionStatus hook. Any failure, including a null result, shows a localized toast.
     */
    @Override
    public void restartChat() {
        IMPlusClient.getService(IMPlusConversationService.class).restartChat(conversation, new ResultCallBack<Conversation>() {
            @Override
            public void onResult(StatusCode status, Conversation result, String msg) {
               if (status == StatusCode.SUCCESS && result != null){
                   conversation = result;
                   if (mView != null){
                       mView.onConversationRefresh(conversation);
                   }
                   if (conversation.getDirection() == ConversationDirection.B2O) {
                       IMPlusClient.getService(IMPlusConversationService.class).requestConversations(ConversationType.GROUP, null);
                       if (StringUtils.isEquals("1", conversation.getExtraStr1())) {
                           // The FAQ branch of sendAIMessage sends its command without adding it
                           // to tempMessages, so nothing new appears in the list from this call
                           // itself.
                           sendAIMessage("FAQ", null, "", "FAQ", "", null);
                       }
                       checkoutSessionStatus();
                   }
               }else {
                   if (mView != null) {
                       mView.showToast(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_restart_failed));
                   }
               }
            }
        });
    }

    /**
     * Debounces relative-question lookups while text is typed. Each call records the newest text
     * and item info. Only a call that finds no loop running starts one on a background thread;
     * later calls just push lastRequestTime forward. The loop queries once input has been quiet
     * for more than 100 ms. The result goes to the view's showRelativeQuestion, or null when the
     * call did not succeed.
     */
    @Override
    public void getRelativeQuestions(String text, ChatDetailItemInfo itemInfo) {
        lastSearchText = text;
        lastSearchItemInfo = itemInfo;
        // compareAndSet succeeds only when isSearchWait was false, so one caller at a time starts
        // the loop. A call that fails it lands here and only extends the wait.
        if (!isSearchWait.compareAndSet(false, true)) {
            lastRequestTime = System.currentTimeMillis();
        } else {
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    isSearchWait.set(true);
                    try {
                        // wait until no new request has arrived for 100 ms before querying
                        while (true) {
                            // Worked example: calls at t=0 and t=80 ms. The first starts this loop
                            // and the second only moves lastRequestTime to 80. At about t=100 the
                            // first pass finds lastRequestTime unset, sets it to 100 and goes
                            // round again. At about t=200 the gap is 100, not over 100, so it
                            // waits again, and at about t=300 it queries. Text and itemInfo are
                            // those of the latest call.
                            Thread.sleep(100);
                            if (lastRequestTime == 0) {
                                lastRequestTime = System.currentTimeMillis();
                            }
                            if (System.currentTimeMillis() - lastRequestTime > 100) {
                                break;
                            }
                        }
                        // The volatile fields are read here, after the wait, so the query uses
                        // whatever the last call stored rather than the text of the call that
                        // started the loop.
                        IMPlusClient.getService(IMPlusChatService.class).getRelativeQuestion(lastSearchText, conversation, lastSearchItemInfo, new ResultCallBack<List<AIQuestion>>() {
                            @Override
                            public void onResult(StatusCode status, List<AIQuestion> result, String msg) {
                                if (status == StatusCode.SUCCESS) {
                                    mView.showRelativeQuestion(result);
                                } else {
                                    mView.showRelativeQuestion(null);
                                }
                            }
                        });
                        // Resetting to 0 makes the next burst's first pass take the unset branch
                        // instead of comparing against this old time.
                        lastRequestTime = 0;
                        isSearchWait.set(false);
                    } catch (Exception e) {
                        L.exception(e);
                    }
                    // Cleared again outside the try, so an interruption or exception still frees
                    // the flag. A stuck true would make every later call only touch
                    // lastRequestTime and never query.
                    isSearchWait.set(false);
                }
            });
        }
    }

    /**
     * Installs the conversation and starts the screen's flow. The view is told even when the
     * conversation is null; the rest runs only for a non-null one. It posts CreateChatEvent so
     * other subscribed chat presenters close their views, and records the star and status
     * baselines used by onChanged. It then registers the message and conversation listeners keyed
     * by partner id, and runs the contact, sync and read-receipt steps in that order.
     */
    @Override
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
        if (mView != null) {
            mView.onConversationReady(conversation);
        }
        if (this.conversation != null) {
            EventBusManager.post(new CreateChatEvent(conversation.getPartnerId(), this));
            isConvStar = this.conversation.isStar();
            convStatus = this.conversation.getStatus();
            addMessageReceiveListener();
            IMPlusClient.getService(IMPlusConversationService.class).addConversationChangedListener(conversation.getPartnerId(), this);
            requestContactInfo();
            syncLatestMsg();
            msgReadReceipt();
        }
    }

    /**
     * Hook with no body here. setConversation calls it right after the listeners are registered.
     */
    public void requestContactInfo() {

    }

    /**
     * The chat-creation entry points required by ChatContact.IChatPresenter, here and in the three
     * methods below, do nothing in this base class.
     */
    @Override
    public void createChatB2B(String vendorRefId, String serviceType, String threadId, String role, String groupTitle, String pageCode, String extParams) {

    }

    @Override
    public void createChatB2O(String vendorRefId, String serviceType, String threadId, String orderNo, String groupTitle, String pageCode, String extParams) {

    }

    @Override
    public void startChatB2C(String serviceType, String customerUid, String vendorRefId, String threadId, String groupId, String sessionId, String helloScript, String role, String extParams) {

    }

    @Override
    public void inviteOperatorServer(StartChatC2ORequestParam requestParam) {

    }

    @Override
    public String getSessionMode() {
        return sessionMode;
    }

    /**
     * Hook with no body here. loadMoreChatMessages calls it when a page returns fewer than 20
     * messages.
     */
    protected void requestMoreChatMessages() {
    }

    /**
     * Registers for incoming messages of this conversation's partner id, so conversation must be
     * non-null. onDestroyView removes the same registration.
     */
    @Override
    public void addMessageReceiveListener() {
        IMPlusClient.getService(IMPlusChatService.class).addReceiveMessageListener(conversation.getPartnerId(), this);
    }

    /**
     * Audio started from this presenter is stopped and cleared only when the client is
     * initialized. The superclass hook runs afterwards.
     */
    @Override
    public void onStop() {
        if (IMPlusClient.getInstance().isInit()) {
            ChatMessageManager.instance().stopAndClearAudio(this, ContextHolder.getContext());
        }
        super.onStop();
    }

    /**
     * Sends user content, choosing the path by content and session. In a B2O or B2B conversation
     * with a non-empty sessionMode other than "INSERVICE", a text message is not sent itself;
     * sendAIMessage wraps it as an "AI" command. Everything else is added to the list first and
     * then sent. If the send reports SENT while still in such an AI session, non-text content is
     * then forwarded to sendAIMessage as well. Exceptions are logged and swallowed.
     */
    @Override
    public void sendMessage(Message message) {
        try {
            // Example: with direction B2O and sessionMode "INQUEUE", a TextMessage goes straight
            // to sendAIMessage. An ImageMessage is added sorted, sent, and on SENT becomes a
            // "PICTURE" AI command. With sessionMode "INSERVICE" or empty, both are only added and
            // sent.
            if (message != null &&
                    message.getContent() instanceof TextMessage &&
                    (conversation.getDirection() == ConversationDirection.B2O ||
                            conversation.getDirection() == ConversationDirection.B2B) &&
                    StringUtils.isNotEmpty(sessionMode) &&
                    !StringUtils.isEquals(sessionMode, "INSERVICE")) {
                sendAIMessage("", message, "", "", "", null);
            } else {
                // The message goes to the front, or into sorted position in queue mode, and the
                // list refreshes scrolled to the bottom. addMessage skips a message already
                // cached, which is why reSendMessage removes its entry before calling sendMessage.
                addMessage(message, true, StringUtils.isEquals(sessionMode, "INQUEUE"), true, true);
                IMPlusClient.getService(IMPlusChatService.class).sendMessage(message, new SendMessageCallBack() {
                    @Override
                    public void onSent(Message msg, MessageSendStatus status, String errorMsg) {
                        // updateMessageStatus matches the cached entry by message id or local id,
                        // not by object identity.
                        updateMessageStatus(msg, status);
                        if (status == MessageSendStatus.SENT &&
                                (conversation.getDirection() == ConversationDirection.B2O ||
                                        conversation.getDirection() == ConversationDirection.B2B) &&
                                StringUtils.isNotEmpty(sessionMode) &&
                                !StringUtils.isEquals(sessionMode, "INSERVICE")) {
                            if (msg == null || !(msg.getContent() instanceof TextMessage)) {
                                sendAIMessage("", msg, "", "", "", null);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            L.exception(e);
        }
    }

    /**
     * Builds and sends an AI command alongside, or instead of, a user message. A type of
     * "Question", "DirectAgent" or "FAQ" picks a fixed command. Otherwise the command follows the
     * message content: text becomes an "AI" command; image, audio, file and location become
     * "PICTURE", "VIDEO", "FILE" and "LOCATION" commands carrying the serialized content. Only
     * "Question" and text commands are added to the visible list. If nothing matches, type is
     * passed on as businessType with a null command. The optional callBack runs after the status
     * update.
     */
    public void sendAIMessage(String type, Message message, String title, String key, String questionId, SendMessageCallBack callBack) {
        String businessType = type;
        Message command = null;
        // Set for "DirectAgent" and for the image, audio, file and location cases, so the send
        // callback then runs the checkoutSessionStatus hook. "Question", "FAQ" and text commands
        // leave it false.
        boolean checkoutSessionStatus = false;
        if (StringUtils.isEquals("Question", type)) {
            command = MessageUtils.generateAIMsg(conversation, title, key, questionId, "");
            addMessage(command, true, StringUtils.isEquals(sessionMode, "INQUEUE"), true, true);
        } else if (StringUtils.isEquals("DirectAgent", type)) {
            command = MessageUtils.generateAIMsg(conversation, "", "DirectAgent", "", "");
            checkoutSessionStatus = true;
        } else if (StringUtils.isEquals("FAQ", type)) {
            command = MessageUtils.generateAIMsg(conversation, "", "FAQ", "", "");
        } else if (message != null) {
            if (message.getContent() instanceof TextMessage) {//text
                businessType = "AI";
                command = MessageUtils.generateAIMsg(conversation, ((TextMessage) message.getContent()).getText(), "AI", "", "");
                addMessage(command, true, StringUtils.isEquals(sessionMode, "INQUEUE"), true, true);
            } else if (message.getContent() instanceof ImageMessage) {//image
                checkoutSessionStatus = true;
                businessType = "PICTURE";
                command = MessageUtils.generateAIMsg(conversation, "", "PICTURE", "", message.getContent().serialMessageContent());
            } else if (message.getContent() instanceof AudioMessage) {//audio
                businessType = "VIDEO";
                checkoutSessionStatus = true;
                command = MessageUtils.generateAIMsg(conversation, "", "VIDEO", "", message.getContent().serialMessageContent());
            } else if (message.getContent() instanceof FileMessage) {//file
                businessType = "FILE";
                checkoutSessionStatus = true;
                command = MessageUtils.generateAIMsg(conversation, "", "FILE", "", message.getContent().serialMessageContent());
            } else if (message.getContent() instanceof LocationMessage) {//location
                businessType = "LOCATION";
                checkoutSessionStatus = true;
                command = MessageUtils.generateAIMsg(conversation, "", "LOCATION", "", message.getContent().serialMessageContent());
            }
        }
        // Copied into final locals because the anonymous callback can only capture effectively
        // final values, and both variables are reassigned above.
        final boolean fCheckoutSessionStatus = checkoutSessionStatus;
        final Message fCommand = command;
        IMPlusClient.getService(IMPlusChatService.class).sendAIMessage(businessType, conversation, message, fCommand, new SendMessageCallBack() {
            @Override
            public void onSent(Message msg, MessageSendStatus status, String errorMsg) {
                updateMessageStatus(msg, status);
                if (callBack != null) {
                    callBack.onSent(msg, status, errorMsg);
                }
                if (fCheckoutSessionStatus) {
                    if (StringUtils.isNotEmpty(errorMsg)) {
                        JSON.parseObject(errorMsg);
                    }
                    checkoutSessionStatus();
                }
            }
        });
    }

    /**
     * Hook with no body here. restartChat and the sendAIMessage callback call it.
     */
    protected void checkoutSessionStatus() {

    }

    /**
     * Re-sends a message by first deleting its stored copy. Only after the service reports success
     * with true does it drop the cached entry, stamp the current time as the send time and pass it
     * to sendMessage, which re-adds and sends it. When the delete does not succeed, nothing
     * changes on screen.
     */
    @Override
    public void reSendMessage(final Message message) {
        IMPlusClient.getService(IMPlusChatService.class).deleteMessage(message, new ResultCallBack<Boolean>() {
            @Override
            public void onResult(StatusCode status, Boolean result, String msg) {
                if (status == StatusCode.SUCCESS && result) {
                    tempMessages.remove(message);
                    message.setSendTime(System.currentTimeMillis());
                    sendMessage(message);
                }
            }
        });
    }

    /**
     * Resends a message that loadMessages found still marked SENDING, on a background thread. The
     * status update uses the original message rather than the callback's msg, and matches the
     * cached entry by its ids.
     */
    private void processSendingMessage(final Message message) {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                IMPlusClient.getService(IMPlusChatService.class).sendMessage(message, new SendMessageCallBack() {
                    @Override
                    public void onSent(Message msg, MessageSendStatus status, String errorMsg) {
                        updateMessageStatus(message, status);
                    }
                });
            }
        });
    }

    /**
     * Agent state is listened to only while the screen is resumed, since onPause removes the
     * listener, and only once the client is initialized. The soft input mode resizes the window
     * for the keyboard and keeps the keyboard hidden when the screen appears.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (IMPlusClient.getInstance().isInit()) {
            IMPlusClient.getService(IMPlusAgentService.class).addAgentStateChangedListener(this);
        }

        if (mView!= null && mView.getAttachActivity() != null) {
            mView.getAttachActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    /**
     * Mirrors onPause and onResume for the screen being hidden or shown. Hiding drops the agent
     * listener and stops audio; showing adds the listener back and resets the soft input mode.
     * Nothing happens before the client is initialized.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (IMPlusClient.getInstance().isInit()) {
            if (hidden) {
                IMPlusClient.getService(IMPlusAgentService.class).removeAgentStateChangedListener(this);
                ChatMessageManager.instance().stopAndClearAudio(this, ContextHolder.getContext());
            } else {
                IMPlusClient.getService(IMPlusAgentService.class).addAgentStateChangedListener(this);

                if (mView!= null && mView.getAttachActivity() != null) {
                    mView.getAttachActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams
                        .SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }
        }
    }

    @Override
    public void onPause() {
        if (IMPlusClient.getInstance().isInit()) {
            IMPlusClient.getService(IMPlusAgentService.class).removeAgentStateChangedListener(this);
        }
        super.onPause();
    }


    /**
     * Shows the agent state confirmation dialog only when needShowDialog is set, posting it to the
     * UI thread. Other changes are ignored.
     */
    @Override
    public void onChanged(AgentState state, boolean needShowDialog) {
        if (needShowDialog) {
            final AgentState agentState = state;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mView.showAgentStateConfirmDialog(agentState);
                }
            });
        }
    }

    /**
     * Loads the first page of up to 20 messages, passing -1 as the anchor instead of a message
     * time. Messages still SENDING are resent, and those passing messageFilter are cached. A local
     * prompt message may then be appended, and the cache is sorted once and shown scrolled to the
     * bottom with member info. A page shorter than 20 tells the view to disable loading more.
     */
    @Override
    public void loadMessages() {
        IMPlusClient.getService(IMPlusChatService.class).getMessages(conversation.getPartnerId(), 20, -1L, new ResultCallBack<List<Message>>() {
            @Override
            public void onResult(StatusCode status, List<Message> result, String msg) {
                if (status == StatusCode.SUCCESS && result != null) {
                    for (Message message : result) {
                        // The resend happens before filtering, so a SENDING message is resent even
                        // if it is already cached.
                        if (message.getSendStatus() == MessageSendStatus.SENDING) {
                            processSendingMessage(message);
                        }
                        if (!messageFilter(message)) {
                            tempMessages.add(message);
                        }
                    }
                    handlePromptMessage();
                    Collections.sort(tempMessages);
                    refreshChatList(true, true);
                    if(result.size() < 20 && mView != null){
                        mView.setLoadMoreEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * Loads another page of up to 20 messages, anchored at the time of the last cached message.
     * tempMessages must not be empty, since get(size - 1) throws IndexOutOfBoundsException on an
     * empty list. New messages are filtered, the cache is re-sorted and shown without scrolling,
     * and a short page hands over to the requestMoreChatMessages hook.
     */
    @Override
    public void loadMoreChatMessages() {
        L.d("enter loadMoreChatMessages method = ");
        IMPlusClient.getService(IMPlusChatService.class).getMessages(conversation.getPartnerId(), 20, MessageUtils.getMsgTime(tempMessages.get(tempMessages.size() - 1)), new ResultCallBack<List<Message>>() {
            @Override
            public void onResult(StatusCode status, List<Message> result, String msg) {
                if (status == StatusCode.SUCCESS && result != null) {
                    for (Message message : result) {
                        if (!messageFilter(message)) {
                            tempMessages.add(message);
                        }
                    }
                    Collections.sort(tempMessages);
                    refreshChatList(false);
                    if(result.size() < 20){
                        requestMoreChatMessages();
                    }
                }
            }
        });
    }

    protected void refreshChatList(boolean scrollToBottom) {
        refreshChatList(scrollToBottom, false);
    }

    /**
     * Rebuilds the displayed list from tempMessages and pushes it to the view. Members come from
     * fetchChatMembers only when updateContactInfo is true; otherwise the view gets null for them.
     * When a context is available the time-labelled list is a new list, so tempMessages itself
     * never gains label entries. conversation must be non-null because its partner id and type
     * stamp those labels.
     */
    protected void refreshChatList(boolean scrollToBottom, boolean updateContactInfo) {
        List<GroupMember> members = null;
        if (updateContactInfo) {
            members = fetchChatMembers();
        }
        List<Message> chatMessages = machiningMessagesWithTime(ContextHolder.getContext(), conversation.getPartnerId(), conversation.getType(), tempMessages);

        if (mView != null) {
            mView.showMessages(chatMessages, scrollToBottom, members);
        }
    }

    /**
     * Hook returning null here. Subclasses can supply the member list that refreshChatList passes
     * to the view when asked to update contact info.
     */
    public List<GroupMember> fetchChatMembers() {
        return null;
    }

    /**
     * Hook with no body here. setConversation and the throttled sync broadcast call it.
     */
    public void syncLatestMsg() {

    }

    /**
     * Finds the cached message whose server id or local id equals the given one, and updates only
     * the first match. The list is refreshed and scrolled to the bottom only when the status
     * actually changed, so repeated callbacks with the same status do not redraw. A message that
     * is not cached is ignored.
     */
    @Override
    public void updateMessageStatus(Message message, MessageSendStatus status) {
        boolean needRefresh = false;
        String tempId = message.getMessageId();
        String tempLocalId = message.getLocalId();
        for (Message m : tempMessages) {
            if (TextUtils.equals(tempId, m.getMessageId()) || TextUtils.equals(tempLocalId,m.getLocalId())) {
                if (m != null && m.getSendStatus() != status) {
                    m.setSendStatus(status);
                    needRefresh = true;
                }
                break;
            }
        }
        if (needRefresh) {
            refreshChatList(true);
        }
    }

    /**
     * Subscribes to EventBus, asks the connection service for a compensating connect with true and
     * no callback, and registers the sync broadcast receiver on the view's application context.
     * onDestroyView undoes the subscription and the receiver.
     */
    @Override
    public void onCreateView() {
        super.onCreateView();
        EventBusManager.register(this);
        IMPlusClient.getService(IMPlusConnectionService.class).connectCompensate(true, null);

        if (mView != null) {
            registerReceiver(mView.getAppContext());
        }
    }

    /**
     * Undoes the registrations made by onCreateView and setConversation. The receiver is
     * unregistered with the view's context, or with ContextHolder's when the view or its context
     * is gone. The message and conversation listeners are removed only when the client is
     * initialized and a conversation was set.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusManager.unregister(this);
        Context context = null;
        if (mView != null) {
            context = mView.getAppContext();
        }
        if (context == null) {
            context = ContextHolder.getContext();
        }
        if (context != null) {
            unregisterReceiver(context);
        }
        if (IMPlusClient.getInstance().isInit() && conversation != null) {
            IMPlusClient.getService(IMPlusChatService.class).removeReceiveMessageListener(conversation.getPartnerId(), this);
            IMPlusClient.getService(IMPlusConversationService.class).removeConversationChangedListener(conversation.getPartnerId(), this);
        }
    }

    /**
     * Handles one incoming message. A revoke notice closes any open message operation window on
     * the UI thread and may show the resend dialog. If Message.equals finds a cached copy, it is
     * replaced in place, and the list then refreshes without scrolling. Any other message that
     * passes messageFilter is inserted and the cache re-sorted. The list then scrolls to the
     * bottom, and the conversation is marked read with a read receipt sent.
     */
    @Override
    public void onReceived(Message message) {
        if (MessageUtils.isRevokeMessage(message)) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChatMessageManager.instance().dismissOperationWindow();
                }
            });
            processSystemRevokeMessage(message);
            int pos = tempMessages.indexOf(message);
            if (pos >= 0) {
                tempMessages.set(pos, message);
            }
            refreshChatList(false);
        } else if (!messageFilter(message)) {
            tempMessages.add(0, message);
            Collections.sort(tempMessages);
            refreshChatList(true);
            makeMessageAsRead();
            msgReadReceipt();
        }
    }

    /**
     * Acts only on messages this side sent that came back as a system revoke. It shows a dialog
     * with the sensitive-word resend tip. For text it also posts ActionRecallMessageReEditEvent
     * with the original text, which the handler of that event puts back into the input box.
     */
    private void processSystemRevokeMessage(Message message) {
        if (MessageUtils.isSystemRevokeMessage(message) && message.getMessageDirection() == MessageDirection.SEND) {
            mView.showSingleDialog(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_know),
                    SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_sensitiveword_resend));

            if (message.getContent() instanceof TextMessage) {
                TextMessage content = (TextMessage) message.getContent();
                EventBusManager.postOnUiThread(new ActionRecallMessageReEditEvent(message.getPartnerId(), content.getText()));
            }
        }
    }

    /**
     * Handles a batch: each message that passes messageFilter is appended, the cache is sorted
     * once, and the list refreshes, followed by read marking and a read receipt. A null or empty
     * batch does nothing, including no read marking.
     */
    @Override
    public void onReceived(List<Message> list) {
        if (list != null && list.size() > 0) {
            for (Message message : list) {
                if (!messageFilter(message)) {
                    tempMessages.add(message);
                }
            }
            Collections.sort(tempMessages);
            refreshChatList(!requestMoreMsging);
            makeMessageAsRead();
            msgReadReceipt();
        }

    }

    /**
     * Marks the whole conversation read on the service. The result is only logged, and a null
     * conversation makes this a no-op.
     */
    @Override
    public void makeMessageAsRead() {
        if (conversation != null) {
            IMPlusClient.getService(IMPlusChatService.class).makeConversationMessageAsRead(conversation.getPartnerId(), new ResultCallBack<Boolean>() {
                @Override
                public void onResult(StatusCode status, Boolean result, String msg) {
                    L.d("makeMessageAsRead; result = " + result);
                }
            });
        }
    }

    /**
     * Deletes only messages present in this screen's cache, so delete events for other
     * conversations fall through. The service delete has a null callback and is not waited on.
     * Deleting an audio message calls stop on the player without checking what it is playing; the
     * list then refreshes without scrolling.
     */
    @Override
    public void deleteMessage(final Message msg) {
        synchronized (tempMessages) {
            if (tempMessages.contains(msg)) {
                tempMessages.remove(msg);
                IMPlusClient.getService(IMPlusChatService.class).deleteMessage(msg, null);
                if (msg.getContent() instanceof AudioMessage) {
                    IMPlusPlayerManager.getInstance(mView.getAppContext()).stop();
                }
                refreshChatList(false);
            }
        }
    }

    /**
     * Sends a message the share screen queued for this partner. It goes to the front of the cache,
     * is shown scrolled to the bottom, and is sent, with its status updated from the callback. The
     * static preShareMessage is cleared whether or not a message was found.
     */
    @Override
    public void checkPreShareMessage() {
        final Message shareMessage = ShareListPresenter.getPreShareMessage(conversation.getPartnerId());

        if (shareMessage != null) {
            tempMessages.add(0, shareMessage);
            refreshChatList(true);
            IMPlusClient.getService(IMPlusChatService.class).sendMessage(shareMessage, new SendMessageCallBack() {
                @Override
                public void onSent(Message msg, MessageSendStatus status, String errorMsg) {
                    updateMessageStatus(shareMessage, status);
                }
            });
        }

        ShareListPresenter.preShareMessage = null;
    }

    /**
     * Forwards a revoke request and reports the outcome on the UI thread. The caller receives the
     * status and error text but always a null result; a null callBack is allowed.
     */
    @Override
    public void revokeMessage(final Message message, final ResultCallBack callBack) {
        IMPlusClient.getService(IMPlusChatService.class).revokeMessage(message, new ResultCallBack<Message>() {
            @Override
            public void onResult(final StatusCode status, final Message result, final String errorMsg) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack != null) {
                            callBack.onResult(status, null, errorMsg);
                        }
                    }
                });

            }
        });
    }

    /**
     * Opens the gallery over every non-revoked image in the cache, starting at the clicked one.
     * Images are inserted at the front while tempMessages is walked from index 0, so gallery order
     * is the reverse of cache order. index counts the images seen up to and including the clicked
     * one, and images.size() - index turns that count into a gallery position.
     */
    @Override
    public void browserPictures(Message message, View imageView) {
        List<ImageItem> images = new ArrayList<>();
        int index = 0;

        for (int i = 0; i < tempMessages.size(); i++) {
            Message msg = tempMessages.get(i);

            if (msg.getContent() instanceof ImageMessage && !MessageUtils.isRevokeMessage(msg)) {
                ImageMessage imgMsg = (ImageMessage) msg.getContent();

                ImageItem item = new ImageItem();

                item.smallUrl = ImageUtil.getImageMessageUrl(imgMsg.getThumbPath(), imgMsg.getImageUrl(), msg.getMessageFromId());
                item.largeUrl = ImageUtil.getImageMessageUrl(imgMsg.getImagePath(), imgMsg.getImageUrl(), msg.getMessageFromId());

                // Example: with cached images A, B and C at rising indexes and B clicked, the list
                // is [A] after A. After B it is [B, A] and index becomes 2; after C it is [C, B,
                // A]. The position is 3 - 2 = 1, which is B.
                images.add(0, item);
                if (msg.equals(message)) {
                    index = images.size();
                }
            }
        }

        GalleryImageBrowser.with(mView.getAttachActivity())
                .setFullScreenMode(false)
                .setImageList(images)
                .setCurrentPosition(images.size() - index)
                .setOnLongClickListener(this)
                .show(imageView);
    }

    /**
     * Returns the message after currentMessage only when it is a non-revoked audio message still
     * UNPLAY. Every other case returns null, including currentMessage being index 0 or not cached.
     * The audio-finished handler uses it to chain playback.
     */
    private Message getNextMessage(Message currentMessage) {
        Message message;
        synchronized (tempMessages) {
            int size = tempMessages.size();
            int index = tempMessages.indexOf(currentMessage);
            if (index >= 0) {
                // the list is ordered newest first, so the following message sits at index - 1
                if (index > 0 && size - index >= 1) {
                    message = tempMessages.get(index - 1);
                    if (MessageUtils.isRevokeMessage(message)) {
                        return null;
                    }
                    if (message.getContent() instanceof AudioMessage) {
                        if (message.getPlayStatus() == MessagePlayStatus.UNPLAY) {
                            return message;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Builds the displayed list by walking messages from the last index to the first and inserting
     * each at the front. The output therefore keeps the input order, and each time label lands
     * just after its message. prevTime starts at -1, so the first message walked gets a label for
     * any time above 299,999. With times 1,000,000, 1,200,000 and 1,600,000 ms walked in that
     * order, the second differs by 200,000 and gets no label; the third differs by 400,000 and
     * gets one. With a null context the input list itself is returned.
     */
    private List<Message> machiningMessagesWithTime(Context context, String conversationId, ConversationType conversationType, List<Message> messages) {
        if (context != null) {
            List<Message> data = new ArrayList<>();

            long prevTime = -1;
            if (messages != null && messages.size() > 0) {
                for (int i = messages.size() - 1; i >= 0; i--) {
                    Message message = messages.get(i);

                    // A send time of 0 counts as unset, so the received time drives both the gap
                    // test and the label text.
                    long msgTime = message.getSendTime();
                    if (msgTime == 0) {
                        msgTime = message.getReceivedTime();
                    }

                    // insert a time label when messages are more than five minutes apart
                    if (Math.abs(msgTime - prevTime) > 300000L) {
                        Message src = Message.obtain(conversationId, conversationType, SystemMessage.obtain(TimeUtils.getChatTimeStr(context, msgTime), SystemMessageType.SYSTEM_TIME));
                        data.add(0, src);
                    }
                    prevTime = msgTime;
                    data.add(0, message);

                    if (message.getContent() instanceof SystemMessage) {
                        handleSystemMessage((SystemMessage) message.getContent());
                    }
                }
            }
            messages = data;
        }

        return messages;
    }

    /**
     * Called for each system message while the displayed list is built; it has no body, so those
     * messages pass through unchanged.
     */
    private void handleSystemMessage(SystemMessage systemMessage) {

    }

    /**
     * Inserts one message under the cache lock unless messageFilter rejects it, and ignores null.
     * isSort takes precedence: it appends and re-sorts the whole cache. Otherwise indexFirst picks
     * front or end without sorting. A refresh follows only when needRefreshChat is true and the
     * message was actually added. For example, handlePromptMessage passes false for all four
     * flags, so its message is appended unsorted and stays unseen until loadMessages sorts and
     * refreshes.
     */
    protected void addMessage(final Message message, final boolean indexFirst, final boolean isSort, final boolean needRefreshChat, final boolean scrollToBottom) {
        if (message == null) {
            return;
        }

        synchronized (tempMessages) {
            if (!messageFilter(message)) {
                if (isSort) {
                    tempMessages.add(message);
                    Collections.sort(tempMessages);
                } else {
                    if (indexFirst) {
                        tempMessages.add(0, message);
                    } else {
                        tempMessages.add(message);
                    }
                }

                if (needRefreshChat) {
                    refreshChatList(scrollToBottom);
                }
            }
        }

    }

    /**
     * Removal relies on messageFilter returning true for anything already cached, so a message
     * that is not cached is left alone and no refresh happens. A FAQ CBZ06 custom message also
     * passes the test; remove then finds nothing, but the refresh still runs.
     */
    protected void removeMessage(Message message, boolean needRefreshChat, boolean scrollToBottom) {
        if (message == null) {
            return;
        }

        synchronized (tempMessages) {
            if (messageFilter(message)) {
                tempMessages.remove(message);
                if (needRefreshChat) {
                    refreshChatList(scrollToBottom);
                }
            }
        }

    }

    /**
     * Returns true for messages that must not be cached: null, anything tempMessages.contains
     * already holds by Message.equals, and custom messages whose JSON has action "CBZ06" and an
     * ext object with key "FAQ". loadMessages, loadMoreChatMessages, both onReceived handlers and
     * addMessage rely on it to keep duplicates out. Example: content
     * {"action":"CBZ06","ext":{"key":"FAQ"}} is rejected, while the same with key "AI", or with
     * action "CBZ05", is kept.
     */
    protected boolean messageFilter(Message message) {
        if (message == null) {
            return true;
        }

        if (tempMessages.contains(message)) {
            return true;
        }

        if (message.getContent() instanceof CustomMessage) {//filter AI messages whose key is FAQ
            String aiJsonStr = ((CustomMessage) message.getContent()).getContent();
            JSONObject jsonObject = JSON.parseObject(aiJsonStr);
            if (StringUtils.isEquals(jsonObject.getString("action"), "CBZ06") ) {
                if(jsonObject.containsKey("ext")){
                    JSONObject jsonObjectExt = jsonObject.getJSONObject("ext");
                    if(StringUtils.isEquals("FAQ", jsonObjectExt.getString("key"))){
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Ends the conversation on the service using its session id. On success the view runs
     * onChatFinished; otherwise a localized failure toast appears. Nothing happens if the view is
     * gone by the time the callback runs.
     */
    @Override
    public void finishChat() {
        IMPlusClient.getService(IMPlusConversationService.class).finishConversation(conversation, conversation.getSessionId(), null, new ResultCallBack() {
            @Override
            public void onResult(StatusCode status, Object result, String msg) {
                if (mView != null) {
                    if (status != StatusCode.SUCCESS) {
                        mView.showToast(SharkI18NManager.getInstance().getI18NString(mView.getAppContext(), R.string.key_implus_close_conversation_failed));
                    } else {
                        mView.onChatFinished();
                    }
                }
            }
        });
    }

    /**
     * Handles a long press in the gallery: a bottom dialog asks whether to save the picture and,
     * on confirm, the image at url is saved with the view's application context. Of the
     * parameters, only activity and url are used.
     */
    @Override
    public void onLongClick(final Activity activity, final ImageView imageView, final int position, final String url) {
        BottomDialog.showNoticeDialog(activity, SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_save_picture_confirm),
                SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_save_picture),
                SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_cancel), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatMessageManager.instance().saveImage(mView.getAppContext(), url);
                    }
                });
    }

    /**
     * Opens the file preview for a file message of this conversation, passing name, URL, size,
     * local path, both ids and event.right as the own-message flag. Clicks for other partners are
     * ignored. The content is cast to FileMessage without an instanceof check, so the event must
     * carry a file message.
     */
    @Subscribe
    public void onEvent(FileMessageClickEvent event) {
        if (event != null && event.chatMessage != null) {
            String partnerID = event.chatMessage.getPartnerId();
            if (TextUtils.equals(partnerID, conversation.getPartnerId())) {
                FileMessage fileMessage = (FileMessage) event.chatMessage.getContent();
                if (fileMessage != null) {
                    Intent intent = new Intent(mView.getAttachActivity(), FilePreviewActivity.class);
                    intent.putExtra(FilePreviewActivity.FILE_NAME, fileMessage.getFileName());
                    intent.putExtra(FilePreviewActivity.FILE_URL, fileMessage.getFileUrl());
                    intent.putExtra(FilePreviewActivity.FILE_SIZE, fileMessage.getFileSize());
                    intent.putExtra(FilePreviewActivity.FILE_PATH, fileMessage.getFilePath());
                    intent.putExtra(FilePreviewActivity.MSG_ID, event.chatMessage.getMessageId());
                    intent.putExtra(FilePreviewActivity.MSG_LOCAL_ID, event.chatMessage.getLocalId());
                    intent.putExtra(FilePreviewActivity.SELF_MESSAGE, event.right);
                    mView.getAttachActivity().startActivity(intent);
                }
            }
        }
    }

    /**
     * Opens LocationShowActivity with latitude, longitude, POI name and country under the literal
     * keys shown. It needs an attached view.
     */
    @Subscribe
    public void onEvent(LocationMessageClickEvent event) {
        LocationMessage chatMessage = event.message;
        if (chatMessage != null && mView != null) {

            Intent intent = new Intent(mView.getAttachActivity(), LocationShowActivity.class);
            intent.putExtra("Latitude", chatMessage.getLat());
            intent.putExtra("Longitude", chatMessage.getLng());
            intent.putExtra("Address", chatMessage.getPoiname());
            intent.putExtra("Country", chatMessage.getCountry());

            mView.getAttachActivity().startActivity(intent);
        }
    }

    /**
     * Sends a sticker as a CBZ05 custom message. The JSON body holds "title", "ext" (the emotion's
     * name, type and description) and "action". The title is the description in square brackets,
     * so "Smile" gives "[Smile]", or a localized animated-expression label in brackets when the
     * description is empty. The content is not a TextMessage, so sendMessage adds and sends it
     * directly instead of converting it first.
     */
    @Subscribe
    public void onEvent(EmotionSendEvent event) {
        if (event != null && event.emotionItemInfo != null) {
            String actionCode = "CBZ05";
            String title = event.emotionItemInfo.getDes();
            if (TextUtils.isEmpty(title)) {
                title = "[" + SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_animated_expression) + "]";
            } else {
                title = String.format(Locale.getDefault(), "[%s]", title);
            }

            JSONObject extObject = new JSONObject();
            extObject.put("emotionName", event.emotionItemInfo.getName());
            extObject.put("emotionType", event.emotionItemInfo.getType());
            extObject.put("emotionDes", event.emotionItemInfo.getDes());

            JSONObject bodyObject = new JSONObject();
            bodyObject.put("title", title);
            bodyObject.put("ext", extObject);
            bodyObject.put("action", actionCode);

            Message customMessage = MessageBuilder.creatCustomMessage(conversation.getType(), conversation.getPartnerId(), bodyObject.toString());

            sendMessage(customMessage);
        }
    }


    /**
     * Tells the view the chat is finished; the event's fields are not read.
     */
    @Subscribe
    public void onEvent(FinishChatEvent event) {
        mView.onChatFinished();
    }

    /**
     * Delete requests from any conversation arrive here; deleteMessage ignores messages that are
     * not in this cache.
     */
    @Subscribe
    public void onEvent(ActionDeleteMessageEvent event) {
        if (event != null && event.chatMessage != null) {
            deleteMessage(event.chatMessage);
        }
    }

    /**
     * Opens the share list to forward a message of this conversation; partner ids are compared
     * ignoring case.
     */
    @Subscribe
    public void onEvent(ActionForwardMessageEvent event) {
        if (event != null && event.chatMessage != null) {
            if (StringUtils.equalsIgnoreCase(event.chatMessage.getPartnerId(), conversation.getPartnerId())) {
                ShareListFragment fragment = ShareListFragment.newInstance(conversation.getPartnerId(), event.chatMessage);
                mView.addFragment(fragment);
            }
        }
    }

    /**
     * Recall flow: shows a progress dialog and stops playback if this audio message is the one
     * playing through this presenter. It then calls revokeMessage, hides the dialog, and shows a
     * failure tip on any non-success status. The cached message itself is not changed here.
     */
    @Subscribe
    public void onEvent(ActionRecallMessageEvent event) {
        if (event != null && event.chatMessage != null) {
            if (StringUtils.equalsIgnoreCase(event.chatMessage.getPartnerId(), conversation.getPartnerId())) {
                mView.showProgressDialog(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_revoking));

                MessageContent messageContent = event.chatMessage.getContent();
                if (messageContent instanceof AudioMessage) {
                    if (ChatMessageManager.instance().isAudioPlaying(this, (AudioMessage) messageContent)) {
                        AudioPlayManager.instance().stopAnyway(ContextHolder.getContext());
                    }
                }
                revokeMessage(event.chatMessage, new ResultCallBack() {
                    @Override
                    public void onResult(StatusCode status, Object result, String msg) {
                        if (mView != null) {
                            mView.dismissProgressDialog();

                            if (status != StatusCode.SUCCESS) {
                                mView.showSingleDialog(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_know),
                                        SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_revoke_failed_tip));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Refills the input box with the text of a message revoked by the system, for this
     * conversation only and only when that text is non-empty.
     */
    @Subscribe
    public void onEvent(ActionRecallMessageReEditEvent event) {
        if (event != null && StringUtils.equalsIgnoreCase(event.getPartnerId, conversation.getPartnerId()) && !TextUtils.isEmpty(event.originText)) {
            if (mView != null) {
                mView.setInputText(event.originText);
            }
        }
    }

    /**
     * Avatar taps for this conversation reach the view only with a non-empty sender uid. isSelf
     * tells the view whose avatar was tapped.
     */
    @Subscribe
    public void onEvent(ChatAvatarClickEvent event) {
        if (event != null && StringUtils.isEqualsIgnoreCase(event.partnerJid, conversation.getPartnerId())) {
            if (!StringUtils.isEmpty(event.senderUid)) {
                if (mView != null) {
                    mView.onAvatarClick(event.isSelf, event.senderUid);
                }
            }
        }
    }

    /**
     * Image taps open the gallery at the tapped image. browserPictures builds the gallery from
     * this presenter's cache.
     */
    @Subscribe
    public void onEvent(ImageMessageClickEvent event) {
        if (event != null && event.message != null && event.message.getContent() instanceof ImageMessage) {
            browserPictures(event.message, event.thumbView);
        }
    }

    /**
     * Audio autoplay: when one audio message finishes, getNextMessage may find an unplayed audio
     * message after it. If that message has a URL or local path, it is marked PLAYING and the list
     * refreshes without scrolling. This method only changes the status; it never calls the player.
     */
    @Subscribe
    public void onEvent(AudioMessageFinishedEvent event) {
        if (event != null && event.chatMessage != null) {
            Message nextMessage = getNextMessage(event.chatMessage);
            if (nextMessage != null) {
                if (nextMessage.getContent() instanceof AudioMessage) {
                    AudioMessage audioMessage = (AudioMessage) nextMessage.getContent();
                    if (!TextUtils.isEmpty(audioMessage.getUrl()) || !TextUtils.isEmpty(audioMessage.getPath())) {
                        if (nextMessage.getPlayStatus() == MessagePlayStatus.UNPLAY) {
                            nextMessage.setPlayStatus(MessagePlayStatus.PLAYING);
                            refreshChatList(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Ends the conversation when a member operation asks to finish it; other operations are
     * ignored.
     */
    @Subscribe
    public void onEvent(MemberOperationEvent event) {
        if (event != null && event.getOperation() != null) {
            if (MemberOperationEvent.Operation.FINISH_CONV == event.getOperation()) {
                finishChat();
            }
        }
    }

    /**
     * Applies a send status reported for a shared message of this conversation to the cached copy.
     */
    @Subscribe
    public void onEvent(ShareMessageEvent event) {
        if (event != null && event.message != null && event.messageStatus != null) {
            if (StringUtils.equalsIgnoreCase(event.message.getPartnerId(), conversation.getPartnerId())) {
                updateMessageStatus(event.message, event.messageStatus);
            }
        }
    }

    /**
     * Handles a translate request for a message of this conversation. Otherwise the device
     * language is sent with the request. On first use a tip dialog appears, with the English tip
     * for EN and the other tip for any other language. The request then runs only from the dialog
     * callback, which also stores false so later requests skip the dialog.
     */
    @Subscribe
    public void onEvent(ActionTranslateMessageEvent event) {
        if (event != null && event.message != null) {
            if (StringUtils.equalsIgnoreCase(event.message.getPartnerId(), conversation.getPartnerId())) {
                if (event.feedback) {//如果是反馈内容，只替换消息列表中的消息，不反馈给服务器
                    int index = tempMessages.indexOf(event.message);
                    tempMessages.remove(index);
                    tempMessages.add(index, event.message);
                } else {
                    // Locale.getDefault().getLanguage() gives a lowercase code such as "en".
                    // Upper-casing turns it into "EN" for both the EN test and the request.
                    String language = Locale.getDefault().getLanguage().toUpperCase();
                    final Message message = event.message;
                    // Defaults to true, so the tip keeps showing until it has been confirmed once.
                    boolean showDialog = SharedPreferencesUtils.get(ContextHolder.getContext(), "show_translate_tip_dialog_key", true);
                    if (showDialog) {
                        if (StringUtils.isEqualsIgnoreCase("EN", language)) {
                            mView.showSingleDialogWithCallback(
                                    SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_know),
                                    SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_translate_dialog_en_tip),
                                    new DialogHandleEvent() {
                                        @Override
                                        public void callBack() {
                                            requestTranslate(message, language);
                                            SharedPreferencesUtils.put(ContextHolder.getContext(), "show_translate_tip_dialog_key", false);
                                        }
                                    }
                            );
                        } else {
                            mView.showSingleDialogWithCallback(
                                    SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_know),
                                    SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_translate_dialog_zh_tip),
                                    new DialogHandleEvent() {
                                        @Override
                                        public void callBack() {
                                            requestTranslate(message, language);
                                            SharedPreferencesUtils.put(ContextHolder.getContext(), "show_translate_tip_dialog_key", false);
                                        }
                                    });
                        }
                    } else {
                        requestTranslate(message, language);
                    }
                }

            }
        }
    }

    /**
     * Marks the message as translating at once, then maps the service result. Success with text
     * gives TRANSLATE_SUCCESS with text and source. A status of -1 gives TRANSLATE_FAILED, and
     * empty text gives TRANSLATE_NO_RESULT. Anything else, such as a failed call with a null
     * result, gives TRANSLATE_FAILED. Example: SUCCESS with empty text and status 0 skips the
     * first two tests and ends as TRANSLATE_NO_RESULT.
     */
    private void requestTranslate(final Message message, final String language) {

        updateTranslateText(message, "", "", TranslateMsgModel.TRANSLATING);
        IMPlusClient.getService(IMPlusChatService.class).getTranslateMessage(conversation, message, language, new ResultCallBack<TranslateInfo>() {

            @Override
            public void onResult(final StatusCode status, final TranslateInfo result, String msg) {
                if (status == StatusCode.SUCCESS && StringUtils.isNotEmpty(result.getTranslateText())) {
                    updateTranslateText(message, result.getTranslateText(), result.getSource(), TranslateMsgModel.TRANSLATE_SUCCESS);
                } else if (result != null && result.getStatus() == -1) {//不支持
                    updateTranslateText(message, "", "", TranslateMsgModel.TRANSLATE_FAILED);
                } else if (result != null && StringUtils.isEmpty(result.getTranslateText())) {//没有翻译内容
                    updateTranslateText(message, result.getTranslateText(), result.getSource(), TranslateMsgModel.TRANSLATE_NO_RESULT);
                } else {//服务异常
                    updateTranslateText(message, "", "", TranslateMsgModel.TRANSLATE_FAILED);
                }
            }
        });
    }

    /**
     * Stores the translation state inside the cached text message. Its content becomes a JSON
     * object with "text", holding the original text, and "ext", holding the serialized
     * TranslateMsgModel with status, source, result and feedback false. The cache entry is then
     * replaced by message carrying that content. Only text messages found in the cache change, but
     * while a view exists the refresh is posted to the UI thread in every case. Without a view
     * nothing happens.
     */
    private void updateTranslateText(Message message, String text, String source, int translateStatus) {
        if (mView != null) {
            if (tempMessages != null && tempMessages.size() > 0) {
                int index = tempMessages.indexOf(message);
                if (index != -1) {
                    Message cachedMessage = tempMessages.get(index);
                    MessageContent content = cachedMessage.getContent();
                    if (content instanceof TextMessage) {
                        org.json.JSONObject object = new org.json.JSONObject();

                        TranslateMsgModel translateMsgModel = new TranslateMsgModel();
                        translateMsgModel.setTranslateStatus(translateStatus);
                        translateMsgModel.setFeedBack(false);
                        translateMsgModel.setSource(source);
                        translateMsgModel.setTranslateResult(text);

                        try {
                            object.put("text", ((TextMessage) content).getText());
                            object.put("ext", JSON.toJSON(translateMsgModel));
                            ((TextMessage) content).setContent(object.toString());

                            message.setContent(content);
                            tempMessages.remove(index);
                            tempMessages.add(index, message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshChatList(false);
                }
            });
        }
    }

    /**
     * A tap on a suggested question sends a "Question" AI command, which sendAIMessage also adds
     * to the list; the relation guid becomes the command key.
     */
    @Subscribe
    public void onEvent(QAMsgListItemClickEvent event) {
        QuestionItemModel messageHolder = event.model;
        sendAIMessage("Question", null, messageHolder.getQuestionStr(), messageHolder.getRelationGuid(), messageHolder.getQuestionId(), null);
    }

    /**
     * Another presenter posting CreateChatEvent closes this view. Among subscribed presenters,
     * only the one whose setConversation ran last keeps its screen; its own event is skipped by
     * the identity check.
     */
    @Subscribe
    public void onEvent(CreateChatEvent event) {
        if (event != null && event.presenter != null && !StringUtils.isEmpty(event.partnerId) && event.presenter != this && mView != null) {
            mView.closeView();
        }
    }

    /**
     * A remark name change refreshes the list with member info, then reloads the conversation
     * record on a background thread to update the title.
     */
    @Subscribe
    public void onEvent(RemarkNameChangeEvent event) {
        if (event != null && mView != null) {
            refreshChatList(false, true);
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    Conversation conv = ConversationRecord.getInstance().queryConversation(conversation.getPartnerId());
                    mView.updateTitle(conv);
                }
            });
        }
    }

    /**
     * Conversation list changes are ignored; only the single-conversation callback below reacts.
     */
    @Override
    public void onChanged(List<Conversation> conversations) {
    }

    /**
     * Reacts to an update of this conversation, matched by equals. The old title and agent id are
     * captured before the new object replaces the old one. A status change finishes the chat on
     * FINISH; otherwise it refreshes the screen, first resolving the title for B2O and B2B.
     * Separately, the title is refreshed when the star flag flips, when a non-B2O title changes,
     * or when a B2O conversation gets a different non-empty agent id, compared ignoring case.
     */
    @Override
    public void onChanged(Conversation conversation) {
        if (conversation != null && conversation.equals(this.conversation)) {
            String originTitle = this.conversation.getTitle();
            String originAgentUid = this.conversation.getCtripAgentId();

            this.conversation = conversation;
            if (conversation.getStatus() != convStatus) {
                convStatus = conversation.getStatus();

                if (conversation.getStatus() == ConversationStatus.FINISH) {
                    mView.onChatFinished();
                } else if (conversation.getDirection() == ConversationDirection.B2O ||
                        conversation.getDirection() == ConversationDirection.B2B) {
                    // Title priority is remark name, then nickname, then the user id passed
                    // through StringUtils.encryptUID. A null member leaves title and screen as
                    // they are. Inside the callback, conversation is the parameter, which by then
                    // is also this.conversation.
                    ConversationUtils.getB2B_B2OTitle(conversation, sessionMode, true, new ResultCallBack<GroupMember>() {
                        @Override
                        public void onResult(StatusCode status, GroupMember result, String msg) {
                            if (result != null) {
                                if (StringUtils.isNotEmpty(result.getRemarkName())) {
                                    conversation.setTitle(result.getRemarkName());
                                } else if (StringUtils.isNotEmpty(result.getUserNickName())) {
                                    conversation.setTitle(result.getUserNickName());
                                } else {
                                    conversation.setTitle(StringUtils.encryptUID(result.getUserId()));
                                }
                                if (mView != null) {
                                    mView.onConversationRefresh(conversation);
                                }
                            }
                        }
                    });
                } else {
                    mView.onConversationRefresh(conversation);
                }
            }

            boolean needUpdateTitle = false;
            if (conversation.isStar() != isConvStar) {
                isConvStar = conversation.isStar();
                needUpdateTitle = true;
            }

            if (StringUtils.isNotEmpty(conversation.getTitle()) && !StringUtils.isEquals(conversation.getTitle(), originTitle) &&
                    conversation.getDirection() != ConversationDirection.B2O) {
                needUpdateTitle = true;
            }

            // Example: a B2O conversation whose agent id goes from empty to "agentA" triggers a
            // title update even when its own title is unchanged, and the new title then comes from
            // the member lookup below.
            if (conversation.getDirection() == ConversationDirection.B2O &&
                    StringUtils.isNotEmpty(conversation.getCtripAgentId()) &&
                    !StringUtils.isEqualsIgnoreCase(conversation.getCtripAgentId(), originAgentUid)) {
                needUpdateTitle = true;
            }
            L.d("conv onChanged, updateTitle=" + needUpdateTitle);

            if (needUpdateTitle && mView != null) {
                if (conversation.getDirection() == ConversationDirection.B2O ||
                        conversation.getDirection() == ConversationDirection.B2B) {
                    ConversationUtils.getB2B_B2OTitle(conversation, sessionMode, true, new ResultCallBack<GroupMember>() {
                        @Override
                        public void onResult(StatusCode status, GroupMember result, String msg) {
                            if (result != null) {
                                if (StringUtils.isNotEmpty(result.getRemarkName())) {
                                    conversation.setTitle(result.getRemarkName());
                                } else if (StringUtils.isNotEmpty(result.getUserNickName())) {
                                    conversation.setTitle(result.getUserNickName());
                                } else {
                                    conversation.setTitle(StringUtils.encryptUID(result.getUserId()));
                                }
                                if (mView != null) {
                                    mView.updateTitle(conversation);
                                }
                            }
                        }
                    });
                } else {
                    mView.updateTitle(conversation);
                }
            }
        }

    }

    /**
     * Appends a local reminder card when settings enable prompts for the conversation's business
     * type. The card is a GROUP custom message whose JSON has action "LOCAL_CBZ01", a localized
     * reminder title, "isPresent" true and ext.content taken from settings. It is added unsorted
     * and without a refresh because loadMessages sorts and refreshes right after. A conversation
     * with an empty business type gets no card.
     */
    private void handlePromptMessage() {
        if (conversation != null && StringUtils.isNotEmpty(conversation.getBizType())) {
            boolean showPrompt = IMPlusSettingManager.getInstance().isSupportPromptMessage(conversation.getBizType());
            if (showPrompt) {
                com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
                object.put("action", "LOCAL_CBZ01");
                object.put("title", SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_reminder));
                object.put("isPresent", true);
                com.alibaba.fastjson.JSONObject ext = new com.alibaba.fastjson.JSONObject();
                ext.put("content", IMPlusSettingManager.getInstance().getPromptMessageContent(conversation.getBizType()));
                object.put("ext", ext);

                Message message = MessageBuilder.creatCustomMessage(ConversationType.GROUP, conversation.getPartnerId(), object.toJSONString());
                addMessage(message, false, false, false, false);
            }
        }
    }

    @Override
    public void checkScoreStatus(String agentUid) {

    }

    @Override
    public void dropOutManual() {

    }

    /**
     * Sends a read receipt for the conversation's partner id and type. The status is only logged,
     * and a null conversation skips it.
     */
    public void msgReadReceipt() {
        if (conversation != null) {
            IMPlusClient.getService(IMPlusChatService.class).msgReadReceipt(conversation.getPartnerId(),conversation.getType(),new ResultCallBack() {
                @Override
                public void onResult(StatusCode status, Object result, String msg) {
                    L.d("enter msgReadReceipt method; statusCode = " + status);
                }
            });
        }
    }


    /**
     * Registers for the "CHAT_NOTIFICATION_SYNC" broadcast at most once. The flag is set before
     * registering, and a null context registers nothing.
     */
    private void registerReceiver(Context context) {
        if (!mReceiverRegisted && context != null) {
            L.d("registerReceiver");
            IntentFilter filter = new IntentFilter();
            filter.addAction("CHAT_NOTIFICATION_SYNC");
            mReceiverRegisted = true;
            context.registerReceiver(mSyncReceiver, filter);
        }
    }

    /**
     * The flag is cleared before unregistering. Any exception from unregisterReceiver, such as for
     * a receiver the given context never registered, is printed and swallowed.
     */
    private void unregisterReceiver(Context context) {

        if (mReceiverRegisted) {
            L.d("unregisterReceiver");
            mReceiverRegisted = false;
            try {
                context.unregisterReceiver(mSyncReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every matching broadcast goes through doSync, which throttles the sync.
     */
    private BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            doSync();
        }
    };

    /**
     * Broadcasts that fail the 5-second throttle are dropped, not queued; only passing ones reach
     * syncLatestMsg.
     */
    private void doSync() {
        if (!isFastSyncCheck()) {
            L.d("receiver broadcast, will start sync latest message");
            syncLatestMsg();
        }
    }

    // true when the previous sync started less than 5 seconds ago
    private boolean isFastSyncCheck() {
        long cur = System.currentTimeMillis();
        long d = cur - lastSyncTime;
        // Example: broadcasts at t=10,000 and t=13,000 give d=3,000, so the second is skipped and
        // lastSyncTime stays 10,000. A broadcast at t=15,000 gives d=5,000, which fails d < 5000,
        // so it syncs and becomes the new start. A d of 0 or less, as when the clock moves back,
        // also syncs.
        if (0 < d && d < 5000) {
            return true;
        } else {
            lastSyncTime = cur;
            return false;
        }
    }

}
