/*
 * Runs a chat screen: once the host activity exists, it reads the "PARAM_TYPE" argument and asks
 * the presenter to open, look up or create a conversation. The presenter answers through
 * onConversationReady, onConversationNotExist or onConversationRefresh. onConversationReady stores
 * the conversation and then builds the title, the toolbar menu, the reversed message list and the
 * input bar, in that order. It then registers for read receipts and loads messages on a background
 * thread. Outgoing text, audio and prebuilt messages go through the presenter, while typed text
 * drives a 300 ms debounced fast-reply lookup through a Handler. Most methods read the shared
 * conversation field, so they expect a conversation to have arrived first.
 */
package com.ctrip.implus.kit.view.fragment;

import android.common.lib.logcat.L;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.ChatAdapter;
import com.ctrip.implus.kit.adapter.chatholder.MessageHolderFactory;
import com.ctrip.implus.kit.contract.ChatContact;
import com.ctrip.implus.kit.listener.IAudioController;
import com.ctrip.implus.kit.listener.OnReSendClickedListener;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.InputMethodUtils;
import com.ctrip.implus.kit.view.activity.ChatActivity;
import com.ctrip.implus.kit.view.widget.chatedittext.ChatInputBar;
import com.ctrip.implus.kit.view.widget.chatedittext.InputBarListener;
import com.ctrip.implus.kit.view.widget.chatedittext.OnExtAreaStatusChangedListener;
import com.ctrip.implus.kit.view.widget.chatedittext.OnRestartChatBtnClickListener;
import com.ctrip.implus.kit.view.widget.chatedittext.OnSendMessageListener;
import com.ctrip.implus.kit.view.widget.dialog.DialogCallBackContainer;
import com.ctrip.implus.kit.view.widget.dialog.DialogHandleEvent;
import com.ctrip.implus.kit.view.widget.dialog.DialogManager;
import com.ctrip.implus.kit.view.widget.dialog.DialogModel;
import com.ctrip.implus.kit.view.widget.dialog.DialogType;
import com.ctrip.implus.kit.view.widget.morepanel.ActionsPanel;
import com.ctrip.implus.kit.view.widget.morepanel.Container;
import com.ctrip.implus.kit.view.widget.morepanel.ModuleProxy;
import com.ctrip.implus.kit.view.widget.morepanel.actions.AlbumAction;
import com.ctrip.implus.kit.view.widget.morepanel.actions.BaseAction;
import com.ctrip.implus.kit.view.widget.morepanel.actions.CameraAction;
import com.ctrip.implus.kit.view.widget.morepanel.actions.FileAction;
import com.ctrip.implus.kit.view.widget.morepanel.actions.LocationAction;
import com.ctrip.implus.kit.view.widget.toolbar.OptionButton;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusChatService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.listener.OnMessageReceiptListener;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.AIQuestion;
import com.ctrip.implus.lib.model.AgentInfo;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.ScoreStatusInfo;
import com.ctrip.implus.lib.model.message.MessageBuilder;
import com.ctrip.implus.lib.network.model.CardMessageInfo;
import com.ctrip.implus.lib.network.model.FastReplyContent;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.ConversationUtils;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.PackageManagerUtil;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract chat view that serves as both the presenter's view and the listener for the input bar,
 * read receipts and the more-panel. Subclasses must supply the toolbar buttons, and they may
 * override the action list, the fast-reply flag and the empty hooks.
 */
public abstract class BaseChatFragment extends MVPBaseFragment<ChatContact.IChatPresenter, ChatContact.IChatView>
        implements ChatContact.IChatView, OnExtAreaStatusChangedListener, OnSendMessageListener, OnRestartChatBtnClickListener,
        InputBarListener, OnMessageReceiptListener, ModuleProxy {

    /**
     * Created in setupChatList and null until a conversation is ready, so showMessages checks it
     * before use.
     */
    private ChatAdapter chatAdapter;
    private RecyclerView chatList;

    /**
     * Read from the settings for the conversation's biz type in onConversationReady. Read tags are
     * only refreshed on receipts when it is true.
     */
    private boolean isAllowShowReadStatus;
    /**
     * Holds the more-panel context shared by the input bar and extension actions. It is created
     * lazily in setupInputBar, addExtendPanelAction and getContainer, and it is cleared in
     * onDestroyView.
     */
    private Container container;

    protected ImageView ivScore;

    protected LinearLayoutManager layoutManager;

    protected Toolbar toolbar;

    protected ChatInputBar chatMessageInputBar;

    /**
     * The current conversation. It comes from the arguments or from presenter callbacks and is
     * replaced on refresh.
     */
    protected Conversation conversation;

    @Override
    protected ChatContact.IChatView createView() {
        // The fragment itself is the view the presenter talks to.
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.implus_fragment_chat, container, false);
        // The presenter may not exist yet when the view is inflated, so the call is guarded.
        if (mPresenter != null) {
            mPresenter.onCreateView();
        }
        // onDestroyView nulls mainHandler, so restoring it here means a rebuilt view debounces
        // text changes again instead of ignoring them.
        mainHandler = fastReplyHandler;

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The toolbar and a loading layout are set up before any conversation exists; the loading
        // layout is hidden only when initialisation succeeds.
        initToolbar("", true);
        initLoadingLayout(0);
        if (isInitSuccess(getActivity())) {
            hideLoadingLayout();
            // Missing arguments default to the plain conversation path.
            paramType = getArguments().getInt("PARAM_TYPE", ChatActivity.PARAM_TYPE_CON);
            if (paramType == ChatActivity.PARAM_TYPE_CON) {
                conversation = getArguments().getParcelable("CONVERSATION");
                if (conversation == null) {
                    onConversationNotExist();
                } else if (conversation.getDirection() == ConversationDirection.B2O && conversation.getStatus() == ConversationStatus.FINISH) {
                    mPresenter.createChatB2O(conversation.getRefId(), conversation.getBizType(), conversation.getThreadId(), "", "", "", null);
                } else {
                    mPresenter.setConversation(conversation);
                }
            } else if (paramType == ChatActivity.PARAM_TYPE_ID) {
                String partnerId = getArguments().getString("PARTNER_ID");
                if (StringUtils.isNotEmpty(partnerId)) {
                    // Looks the conversation up by partner id; the result arrives later through
                    // the view callbacks.
                    mPresenter.getConversation(partnerId);
                } else {
                    // The field is normally still null on first start, so a missing partner id
                    // ends the screen.
                    if (conversation == null) {
                        onConversationNotExist();
                    }
                }
            } else if (paramType == ChatActivity.PARAM_TYPE_B2C) {
                // Each start type reads its own argument keys; any key that is absent is passed on
                // as null.
                String vendorRefId = getArguments().getString("vendorRefId");
                String customerUid = getArguments().getString("customerUid");
                String sessionId = getArguments().getString("sessionId");
                String serviceType = getArguments().getString("serviceType");
                String threadId = getArguments().getString("threadId");
                String groupId = getArguments().getString("groupId");
                String helloScript = getArguments().getString("helloScript");
                String role = getArguments().getString("role");
                String extParams = getArguments().getString("extParams");
                // The presenter's parameter order differs from the order the arguments are read
                // here: service type first, then customer uid, vendor ref id, thread, group,
                // session, hello script, role and extras.
                mPresenter.startChatB2C(serviceType, customerUid, vendorRefId, threadId, groupId, sessionId, helloScript, role, extParams);
            } else if (paramType == ChatActivity.PARAM_TYPE_B2O) {
                String vendorRefId = getArguments().getString("vendorRefId");
                String groupTitle = getArguments().getString("groupTitle");
                String serviceType = getArguments().getString("serviceType");
                String threadId = getArguments().getString("threadId");
                String orderNo = getArguments().getString("orderNo");
                String pageCode = getArguments().getString("pageCode");
                String extParams = getArguments().getString("extParams");
                mPresenter.createChatB2O(vendorRefId, serviceType, threadId, orderNo, groupTitle, pageCode, extParams);
            } else if (paramType == ChatActivity.PARAM_TYPE_B2B) {
                String vendorRefId = getArguments().getString("vendorRefId");
                String groupTitle = getArguments().getString("groupTitle");
                String serviceType = getArguments().getString("serviceType");
                String threadId = getArguments().getString("threadId");
                String role = getArguments().getString("role");
                String pageCode = getArguments().getString("pageCode");
                String extParams = getArguments().getString("extParams");
                mPresenter.createChatB2B(vendorRefId, serviceType, threadId, role, groupTitle, pageCode, extParams);
            } else {
                // An unknown PARAM_TYPE is treated like a missing conversation.
                onConversationNotExist();
            }
        } else {
            // Initialisation failed, so the screen shows the no-data layout and starts no
            // conversation.
            showLoadingLayoutNoData();
        }
    }

    /**
     * Subclass toolbar buttons. A null or empty list leaves the menu without icons.
     */
    public abstract List<OptionButton> getOptionsButton();

    /**
     * Adds one icon per button to the toolbar menu. It is only called after a conversation is set,
     * because it reads its status.
     */
    private void initMenuItem() {
        List<OptionButton> menuButtons = getOptionsButton();
        if (menuButtons != null && menuButtons.size() != 0) {
            // Each icon takes 32 x 40 dp, is centred vertically and has 5 dp horizontal and 9 dp
            // vertical padding.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    DensityUtils.dp2px(getContext(), 32),
                    DensityUtils.dp2px(getContext(), 40));
            lp.gravity = Gravity.CENTER_VERTICAL;
            for (final OptionButton button :
                    menuButtons) {
                ImageView imageView = new ImageView(getContext());
                imageView.setPadding(DensityUtils.dp2px(getContext(), 5),
                        DensityUtils.dp2px(getContext(), 9),
                        DensityUtils.dp2px(getContext(), 5),
                        DensityUtils.dp2px(getContext(), 9));
                imageView.setImageResource(button.iconId);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the field at click time, so a click after onConversationRefresh
                        // passes the newer conversation.
                        button.onClick(getContext(), v, conversation);
                    }
                });
                menuView.addView(imageView, lp);
            }
            L.d("conversation status=" + conversation.getStatus());
            //会话已关闭
            if (conversation.getStatus() == ConversationStatus.FINISH) {
                menuView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the input bar once per view and refreshes it for the current conversation on every
     * call. The container is created lazily and shared with addExtendPanelAction and getContainer.
     */
    private void setupInputBar() {
        if (container == null) {
            // Both the fragment and the proxy are this fragment. The container keeps the
            // conversation it was built with and is not rebuilt when the conversation changes.
            container = new Container(this, conversation, this);
        }
        if (chatMessageInputBar == null || chatMessageInputBar != $(getView(), R.id.input_pan)) {
            // Listeners and more-panel actions are wired once per view; later calls only pass the
            // new conversation on.
            chatMessageInputBar = (ChatInputBar) $(getView(), R.id.input_pan);
            chatMessageInputBar.setBaseFragment(this);
            chatMessageInputBar.setOnSendMessageListener(this);
            chatMessageInputBar.setMorePanelActions(getActionList(), container);
            chatMessageInputBar.setOnExtAreaStatusChangedListener(this);
            chatMessageInputBar.setOnRestartChatBtnClickListener(this);
            chatMessageInputBar.setInputBarTextChangeListener(this);
            chatMessageInputBar.setReplyShowInDialog(isNeedShowFastReply());
        }
        // Runs on every call, so a new or refreshed conversation reaches an existing bar.
        chatMessageInputBar.onConChanged(conversation);
        checkAndSetInputBarState();
        //如果是系统通知，将输入框设为不可见
        if (conversation.getType() == ConversationType.SYSTEM_NOTIFY) {
            setInputBarVisible(View.GONE);
        }
    }

    /**
     * Passed to the bar once per view through setReplyShowInDialog; subclasses override it to
     * change how fast replies are shown.
     */
    public boolean isNeedShowFastReply() {
        return true;
    }

    /**
     * Open conversations enable the bar at once. Finished ones ask for agent info asynchronously,
     * and the bar can offer reactivation only when the call succeeds and the agent's allowed biz
     * types include this conversation's. Any failure or null data gives false.
     */
    protected void checkAndSetInputBarState() {
        if (conversation.getStatus() == ConversationStatus.FINISH) {
            IMPlusClient.getService(IMPlusAgentService.class).getAgentInfo(new ResultCallBack<AgentInfo>() {
                @Override
                public void onResult(StatusCode statusCode, AgentInfo agentInfo, String errMsg) {
                    boolean isCanActive = false;
                    if (statusCode == StatusCode.SUCCESS && agentInfo != null
                            && agentInfo.getBizTypesAllowActiveWhenClose() != null
                            && agentInfo.getBizTypesAllowActiveWhenClose().contains(conversation.getBizType())) {
                        isCanActive = true;
                    }
                    // A final copy is needed so the inner runnables can capture the result.
                    final boolean fIsCanActive = isCanActive;
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posting on the bar queues the change behind work already pending on
                            // that view, after the hop to the UI thread.
                            chatMessageInputBar.post(new Runnable() {
                                @Override
                                public void run() {
                                    setInputBarDisable(fIsCanActive);
                                }
                            });
                        }
                    });

                }
            });
        } else {
            setInputBarEnable();
        }
    }

    /**
     * Builds the list once per view. If the layout has no list view, the screen is treated as having
     * no conversation.
     */
    private void setupChatList() {
        if (chatList == null || chatList != $(getView(), R.id.rv_chat)) {
            chatList = $(getView(), R.id.rv_chat);
            if (chatList == null) {
                onConversationNotExist();
                return;
            }
            // With stackFromEnd and reverseLayout together, adapter position 0 is drawn at the
            // bottom. That is why scrollToBottom targets position 0 and why the load-more item at
            // the end of the list appears at the top.
            layoutManager = new LinearLayoutManager(getContext().getApplicationContext());
            layoutManager.setStackFromEnd(true);
            layoutManager.setReverseLayout(true);
            chatList.setLayoutManager(layoutManager);
            chatAdapter = new ChatAdapter(conversation);
            chatList.setAdapter(chatAdapter);
            chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // With the reversed layout, the last completely visible position is the
                    // topmost fully shown item. This check runs on each scroll callback while the
                    // loading item is fully visible.
                    int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    // view type -1 marks the load-more item
                    if (chatAdapter.getItemViewType(lastPosition) == MessageHolderFactory.TYPE_LOADING) {
                        mPresenter.loadMoreChatMessages();
                    }

                }
            });
            chatList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (chatMessageInputBar != null) {
                        // Touching the list returns the input bar to its rest position.
                        chatMessageInputBar.resetPosition();
                    }
                    // Returning false leaves the touch to the list, so scrolling still works.
                    return false;
                }
            });
            chatAdapter.setOnReSendClickedListener(new OnReSendClickedListener() {
                @Override
                public void onReSend(com.ctrip.implus.lib.model.message.Message message) {
                    // A failed message is sent again through the presenter when its resend control
                    // is tapped.
                    mPresenter.reSendMessage(message);
                }
            });
            // The presenter must also implement IAudioController, or this cast throws.
            chatAdapter.setAudioController((IAudioController) mPresenter);
        }
    }

    @Override
    public void onConversationReady(final Conversation conversation) {
        // May be called from any thread; all view work is moved to the UI thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (conversation == null) {
                    showToast(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_con_not_exists));
                    dismissSelf();
                } else {
                    // The field is stored first because every setup step below reads it.
                    BaseChatFragment.this.conversation = conversation;
                    updateTitle(conversation);
                    initMenuItem();
                    // The list is set up before the input bar; both setup methods rebuild only
                    // when the view has changed, so a repeated ready call mostly refreshes.
                    setupChatList();
                    setupInputBar();

                    // The receipt listener is keyed by partner id and is removed in onDestroyView
                    // with the conversation current at that point.
                    IMPlusClient.getService(IMPlusChatService.class).addOnReceiveMsgReceiptListener(conversation.getPartnerId(), BaseChatFragment.this);
                    isAllowShowReadStatus = IMPlusSettingManager.getInstance().isAllowShowReadStatus(conversation.getBizType());
                    isSupportRelativeQuestions = IMPlusSettingManager.getInstance().isSupportRelativeQuestions(conversation.getBizType());
                    // Marking messages read and loading them run off the UI thread; loaded
                    // messages come back through showMessages, which moves to the UI thread again.
                    ThreadUtils.runOnBackgroundThread(new Runnable() {
                        @Override
                        public void run() {
                            mPresenter.makeMessageAsRead();
                            mPresenter.loadMessages();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onConversationNotExist() {
        // Avoids a thread hop when already on the main thread. In both branches dismissSelf may be
        // absorbed by the input bar, leaving the screen open.
        if (ThreadUtils.isInMainThread()) {
            showToast(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_con_not_exists));
            dismissSelf();
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_con_not_exists));
                    dismissSelf();
                }
            });
        }
    }

    @Override
    public void onConversationRefresh(final Conversation conversation) {
        // A null refresh is ignored. Otherwise only the title, the menu visibility and the bar
        // state are updated; the list and the bar are not rebuilt.
        if (conversation != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseChatFragment.this.conversation = conversation;
                    updateTitle(conversation);
                    if (conversation.getStatus() == ConversationStatus.FINISH) {
                        menuView.setVisibility(View.GONE);
                    } else {
                        menuView.setVisibility(View.VISIBLE);
                    }
                    checkAndSetInputBarState();
                }
            });
        }
    }

    @Override
    public void updateTitle(final Conversation conversation) {
        // Does nothing when the toolbar has no title view.
        if (title != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String titleStr = null;
                    // With no title, the customer uid from the conversation is shown after passing
                    // through StringUtils.encryptUID.
                    if (StringUtils.isEmpty(conversation.getTitle())) {
                        titleStr = StringUtils.encryptUID(ConversationUtils.getConCustomerUid(conversation));
                    } else {
                        titleStr = conversation.getTitle();
                    }
                    //会话title超过一定长度，重新设置Size
                    if (StringUtils.isNotEmpty(titleStr) && titleStr.length() > 8) {
                        int screenWidth = DensityUtils.getDisplayWidthPixels(getAppContext());
                        int menuWidth = menuView.getWidth();

                        int titleWidth;
                        // The width is kept symmetric about the screen centre. On a 1080 px screen
                        // at density 3 with a narrow menu, the width is (540 - 201) * 2 = 678 px;
                        // with a 300 px menu it is (540 - 300 - 45) * 2 = 390 px.
                        if (menuWidth < DensityUtils.dp2px(getAppContext(), 47)) {
                            titleWidth = (screenWidth / 2 - DensityUtils.dp2px(getAppContext(), 67)) * 2;
                        } else {
                            titleWidth = (screenWidth / 2 - menuWidth - DensityUtils.dp2px(getAppContext(), 15)) * 2;
                        }

                        // A width of zero or less is skipped; the view is only narrowed when the
                        // measured text is wider than the computed width.
                        if (titleWidth > 0) {
                            float measureLength = title.getPaint().measureText(titleStr);
                            if (measureLength > titleWidth) {
                                title.setWidth(titleWidth);
                            }
                        }
                    }
                    title.setText(titleStr);
                }
            });
        }
    }

    /**
     * Default more-panel actions in display order: album, camera, location, file. Each call builds
     * new instances, and subclasses override this to change the set.
     */
    protected List<BaseAction> getActionList() {
        List<BaseAction> actions = new ArrayList<>();
        AlbumAction albumAction = new AlbumAction();
        actions.add(albumAction);
        CameraAction cameraAction = new CameraAction();
        actions.add(cameraAction);
        LocationAction locationAction = new LocationAction();
        actions.add(locationAction);
        FileAction fileAction = new FileAction();
        actions.add(fileAction);
        return actions;
    }

    @Override
    public void addExtendPanelAction(final BaseAction action) {
        // A null action is ignored. Otherwise the work moves to the UI thread, creates the
        // container if needed, and does nothing when the bar has not been built yet.
        if (action != null) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (container == null) {
                        container = new Container(BaseChatFragment.this, conversation, BaseChatFragment.this);
                    }
                    if (chatMessageInputBar != null) {
                        chatMessageInputBar.addExtendPanelAction(action, container);
                    }
                }
            });
        }
    }

    @Override
    public void showRelativeQuestion(List<AIQuestion> questionList) {
        // Receives the fast-reply results. A null list comes in when the lookup fails or returns
        // nothing.
        chatMessageInputBar.updateQuestionList(questionList);
    }

    /**
     * canActive tells the bar whether the finished conversation may be reactivated.
     */
    protected void setInputBarDisable(boolean canActive) {
        if (chatMessageInputBar != null) {
            chatMessageInputBar.setInputBarDisable(canActive);
        }
    }

    protected void setInputBarEnable() {
        if (chatMessageInputBar != null) {
            chatMessageInputBar.setInputBarEnable();
        }
    }

    protected void setInputBarVisible(int visible) {
        if (chatMessageInputBar != null) {
            chatMessageInputBar.setInputBarVisible(visible);
        }
    }

    @Override
    public void onSendText(String message) {
        // Empty text is never sent: a one-button notice is shown and the bar is reset.
        if (StringUtils.isEmpty(message)) {
            showSingleDialog(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_know),
                    SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_can_not_send_empty_msg));
            if (chatMessageInputBar != null) {
                chatMessageInputBar.resetPosition();
            }
        } else {
            // Text that MessageUtils marks for card transfer is resolved from its URL first, under
            // a progress dialog that is dismissed on either outcome.
            if (MessageUtils.isNeedTransferCard(message)) {
                showProgressDialog(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_link_in_parsing));
                IMPlusClient.getService(IMPlusChatService.class).requestCardMessageFromUrl(message, conversation.getPartnerId(), new ResultCallBack<CardMessageInfo>() {
                    @Override
                    public void onResult(StatusCode statusCode, CardMessageInfo cardMessageInfo, String errMsg) {
                        dismissProgressDialog();
                        // On success the message becomes a card built from the returned title,
                        // content, image and URL. Any failure falls back to sending the original
                        // text.
                        if (statusCode == StatusCode.SUCCESS) {
                            com.ctrip.implus.lib.model.message.Message cardMessage = MessageBuilder.createCardMessageWithImageUrl(conversation.getType(), conversation.getPartnerId()
                                    , cardMessageInfo.getTitle(), cardMessageInfo.getContent(), cardMessageInfo.getImageUrl(), cardMessageInfo.getUrl());
                            mPresenter.sendMessage(cardMessage);
                        } else {
                            com.ctrip.implus.lib.model.message.Message textMessage = MessageBuilder.createTextMessage(conversation.getType(), conversation.getPartnerId(), message);
                            textMessage.setBizType(conversation.getBizType());
                            textMessage.setThreadId(conversation.getThreadId());
                            mPresenter.sendMessage(textMessage);
                        }
                    }
                });

            } else {
                com.ctrip.implus.lib.model.message.Message textMessage = MessageBuilder.createTextMessage(conversation.getType(), conversation.getPartnerId(), message);
                textMessage.setBizType(conversation.getBizType());
                textMessage.setThreadId(conversation.getThreadId());
                mPresenter.sendMessage(textMessage);
            }
        }
    }

    @Override
    public void onSendAt(String message, Collection<String> atUids) {
    }

    @Override
    public void onSendAudio(float seconds, String filePath) {
        // Recordings shorter than one second or without a file path are dropped. The duration is
        // rounded, so 1.4 s is sent as 1 and 2.5 s as 3, and the text part is the localized voice
        // label in brackets.
        if (StringUtils.isNotEmpty(filePath) && seconds >= 1) {
            com.ctrip.implus.lib.model.message.Message audioMessage = MessageBuilder.creatAudioMessage(conversation.getType(), conversation.getPartnerId()
                    , "[" + SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_voice) + "]", filePath, "", Math.round(seconds));
            mPresenter.sendMessage(audioMessage);
        }
    }

    /**
     * Last known state of the extension area, so repeated reports of the same state are ignored.
     */
    protected boolean isExtAreaOpen = false;

    @Override
    public void onAreaStatusChanged(boolean isOpen) {
        if (isExtAreaOpen != isOpen) {
            isExtAreaOpen = isOpen;
            // Opening the area scrolls to the newest message, which keeps it visible above the
            // panel.
            if (isExtAreaOpen) {
                scrollToBottom();
            }
        }
    }

    @Override
    public void showMessages(final List<com.ctrip.implus.lib.model.message.Message> messages, final boolean needScrollToBottom, final List<GroupMember> chatMembers) {
        // Can be called from a background thread, so the update runs on the UI thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (chatAdapter != null) {
                    // Members are replaced only when the new list is non-empty, so an empty list
                    // keeps the previous members.
                    if (CollectionUtils.isNotEmpty(chatMembers)) {
                        chatAdapter.setMembers(chatMembers);
                    }
                    chatAdapter.setMessages(messages);
                }
                if (needScrollToBottom) {
                    scrollToBottom();
                }

                // Any open message operation window is closed because the list content has just
                // changed.
                ChatMessageManager.instance().dismissOperationWindow();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleanup mirrors setup: the operation window and the panel instance for this bar are
        // released, and the receipt listener for the current partner is removed.
        ChatMessageManager.instance().dismissOperationWindow();
        ActionsPanel.getInstance().release(chatMessageInputBar);
        if (conversation != null) {
            IMPlusClient.getService(IMPlusChatService.class).removeOnReceiveMsgReceiptListener(conversation.getPartnerId());
        }

        container = null;

        // Removing the pending message and nulling the handler keeps a late debounce from firing
        // after the view is gone; onCreateView restores it.
        if (mainHandler != null) {
            mainHandler.removeMessages(DELAY_REFRESH_FAST_REPLY_INPUT_TIP_LIST);
            mainHandler = null;
        }
    }

    /**
     * Position 0 with offset 0 is the bottom of the reversed list. Nothing happens before
     * setupChatList creates the layout manager.
     */
    private void scrollToBottom() {
        if (layoutManager != null) {
            if (ThreadUtils.isInMainThread()) {
                layoutManager.scrollToPositionWithOffset(0, 0);
            } else {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        layoutManager.scrollToPositionWithOffset(0, 0);
                    }
                });
            }
        }
    }

    @Override
    public void setLoadMoreEnabled(final boolean isEnable) {
        if (ThreadUtils.isInMainThread()) {
            chatAdapter.setLoadMoreEnabled(isEnable);
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chatAdapter.setLoadMoreEnabled(isEnable);
                }
            });
        }
    }

    @Override
    public boolean dismissSelf() {
        if (chatMessageInputBar != null) {
            if (chatMessageInputBar.interceptBackPress()) {
                return true;
            }
        }
        return super.dismissSelf();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the input bar, so the bar must already exist.
        chatMessageInputBar.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment closes the keyboard. Showing it again checks for a pending share and
        // marks messages as read.
        if (hidden) {
            InputMethodUtils.hideSoftKeyboard(chatMessageInputBar);
        } else {
            mPresenter.checkPreShareMessage();
            mPresenter.makeMessageAsRead();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void showSingleDialog(String singleText, String content) {
        // A null callback means the button only closes the dialog.
        showSingleDialogWithCallback(singleText, content, null);
    }

    @Override
    public void showSingleDialogWithCallback(String singleText, String content, DialogHandleEvent callback) {
        // A one-button dialog with no title that can be closed with back; the button calls the
        // given callback, which may be null.
        DialogModel.DialogModelBuilder builder = new DialogModel.DialogModelBuilder(DialogType.SINGLE, "aaa");
        builder.setSingleText(singleText);
        builder.setDialogContext(content);
        builder.setBackable(true).setSpaceable(true).setHasTitle(false);
        DialogModel exchangeModel = builder.creat();
        DialogCallBackContainer callBackContainer = new DialogCallBackContainer();
        callBackContainer.singleClickCallBack = callback;
        DialogManager.showDialogFragment(getAttachActivity().getSupportFragmentManager(),
                exchangeModel,
                callBackContainer, this, null);
    }

    @Override
    public void onChatFinished() {
    }

    @Override
    public void onMessageReceipt(String partnerId, String messageId, long timeStamp) {
        // Only receipts for the current partner count, compared without case, and the read tag
        // changes only when the biz-type setting allows it.
        if (!TextUtils.isEmpty(partnerId) && partnerId.equalsIgnoreCase(conversation.getPartnerId())) {
            if (chatAdapter != null && isAllowShowReadStatus) {
                chatAdapter.refreshReadTag(messageId, timeStamp, true);
            }
        }
    }

    @Override
    public void showAgentStateConfirmDialog(AgentState agentState) {
        //需要确保当前页面可见，才能够弹出确认框
        if (!isHidden() && getActivity() != null && PackageManagerUtil.isTopActivity(getActivity(), getActivity().getClass().getName())) {
            String str;
            switch (agentState) {
                // IDLE and NO_DISTURB share one label; any state not listed falls to the offline
                // label.
                case IDLE:
                case NO_DISTURB:
                    str = SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_idle);
                    break;
                case BUSY:
                    str = SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_busy);
                    break;
                case LEAVE:
                    str = SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_leave);
                    break;
                default:
                    str = SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_offline);
                    break;

            }
            DialogModel.DialogModelBuilder builder = new DialogModel.DialogModelBuilder(DialogType.SINGLE, "aaa");
            builder.setSingleText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_know));
            // The body is the "set state to" text plus the state label, then a new line and the
            // state-changed notice.
            builder.setDialogContext(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_set_state_to) + str + "\n"
                    + SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_state_changed))
                    .setBackable(true).setSpaceable(true).setHasTitle(true);
            DialogModel exchangeModel = builder.creat();
            DialogManager.showDialogFragment(getAttachActivity().getSupportFragmentManager(), exchangeModel, null, this, null);
        }
    }

    @Override
    public void showDropOutDialog() {
    }

    @Override
    public void onAvatarClick(boolean isSelfSender, String senderId) {
    }

    @Override
    protected String generatePageCode() {
        // Fixed page code for every chat screen built from this class.
        return "IMPlus_Vendor_chat";
    }

    @Override
    protected Map<String, Object> generatePageInfo() {
        Map<String, Object> param = null;
        // With no conversation the page info is null; otherwise it holds only the partner id under
        // the key written below.
        if (conversation == null) {
            return param;
        } else {
            param = new HashMap<>();
            param.put("panterId", conversation.getPartnerId());
        }
        return param;
    }

    @Override
    public void showScoreView(ScoreStatusInfo info, String user) {
    }

    public void onAvatarClickMoreInfo(String uid) {
    }

    @Override
    public void sendMessage(com.ctrip.implus.lib.model.message.Message msg) {
        // A null message is ignored; anything else goes to the presenter unchanged.
        if (msg != null) {
            mPresenter.sendMessage(msg);
        }
    }

    @Override
    public void setInputText(String inputText) {
        if (chatMessageInputBar != null) {
            // Appends to what is already typed instead of replacing it: "Hi" plus " there" gives
            // "Hi there".
            inputText = chatMessageInputBar.getInputText() + inputText;
            chatMessageInputBar.setInputText(inputText);
        }
    }

    @Override
    public void onRestartChatBtnClick() {
        // Confirm dialog for reopening. Its body is the conversation title or the encrypted
        // customer uid, and only the positive button acts.
        DialogModel.DialogModelBuilder builder = new DialogModel.DialogModelBuilder(DialogType.EXCUTE, "bbb");
        builder.setPostiveText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_start_up))
                .setNegativeText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_cancel));
        builder.setDialogContext(StringUtils.isEmpty(conversation.getTitle()) ?
                StringUtils.encryptUID(ConversationUtils.getConCustomerUid(conversation)) : conversation.getTitle())
                .setDialogTitle(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_restart_con)).setBackable(true)
                .setSpaceable(true).setHasTitle(true);
        final DialogModel exchangeModel = builder.creat();
        DialogCallBackContainer listenContainer = new DialogCallBackContainer();
        listenContainer.positiveClickCallBack = new DialogHandleEvent() {
            @Override
            public void callBack() {
                // The presenter is checked when the button is clicked, because the dialog can
                // outlive it.
                if (mPresenter != null) {
                    mPresenter.restartChat();
                }
            }
        };
        // The restart click is logged as soon as the dialog is shown, whether or not the user
        // confirms.
        DialogManager.showDialogFragment(getActivity().getSupportFragmentManager(), exchangeModel, listenContainer, this, null);
        // 埋点：重新接入点击
        LogTraceUtils.logRestartClick(conversation);
    }

    /**
     * Message code for the debounced fast-reply lookup, shared by onTextChange, the handler and
     * onDestroyView.
     */
    private final int DELAY_REFRESH_FAST_REPLY_INPUT_TIP_LIST = 1001;
    /**
     * Latest text from the bar. It is read when the lookup fires and again inside its callback.
     */
    protected String inputBarText;
    /**
     * Set from the settings for the conversation's biz type in onConversationReady.
     */
    protected boolean isSupportRelativeQuestions;
    /**
     * Start type taken from the arguments in onActivityCreated.
     */
    protected int paramType = ChatActivity.PARAM_TYPE_CON;
    /**
     * Bound to the looper of the thread that constructs the fragment. It handles only the debounce
     * code, and the lookup runs when that message arrives.
     */
    private final Handler fastReplyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELAY_REFRESH_FAST_REPLY_INPUT_TIP_LIST:
                    // Queries with an empty first argument and the latest typed text.
                    IMPlusClient.getService(IMPlusAgentService.class).requestFastReplyContent("", inputBarText, new ResultCallBack<List<FastReplyContent>>() {
                        @Override
                        public void onResult(StatusCode statusCode, List<FastReplyContent> fastReplyContents, String errMsg) {
                            // Each reply becomes a question whose keyword is the text held in
                            // inputBarText when the callback runs. An empty or failed result sends
                            // null so the view can clear its list.
                            if (statusCode == ResultCallBack.StatusCode.SUCCESS && fastReplyContents != null && fastReplyContents.size() > 0) {
                                List<AIQuestion> aiQuestions = new ArrayList<>();
                                for (FastReplyContent replyContent : fastReplyContents) {
                                    AIQuestion question = new AIQuestion();
                                    question.setKeyWord(inputBarText);
                                    question.setQuestion(replyContent.getContent());
                                    aiQuestions.add(question);
                                }
                                if (mView != null) {
                                    mView.showRelativeQuestion(aiQuestions);
                                }
                            } else {
                                if (mView != null) {
                                    mView.showRelativeQuestion(null);
                                }
                            }
                        }
                    });
                    break;
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Handler that onTextChange uses. onDestroyView sets it to null and onCreateView restores it,
     * so text changes are ignored only while no view exists.
     */
    private Handler mainHandler = fastReplyHandler;

    @Override
    public void onTextChange(String text) {
        if (mainHandler != null) {
            // Each change cancels the pending lookup and schedules a new one 300 ms later. Typing
            // "a", "ab" and "abc" within 300 ms therefore sends a single lookup for "abc".
            mainHandler.removeMessages(DELAY_REFRESH_FAST_REPLY_INPUT_TIP_LIST);
            inputBarText = text;
            mainHandler.sendEmptyMessageDelayed(DELAY_REFRESH_FAST_REPLY_INPUT_TIP_LIST, 300);
        }
    }

    @Override
    public void onQuickReplyClick() {
        // Fetches quick replies for the current conversation and hands the list to the bar on the
        // UI thread, whatever the status code.
        IMPlusClient.getService(IMPlusChatService.class).getQuickReply(conversation, new ResultCallBack<List<String>>() {
            @Override
            public void onResult(StatusCode statusCode, List<String> strings, String errMsg) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatMessageInputBar.updateQuickReplyList(strings);
                    }
                });
            }
        });
    }

    /**
     * Lazily creates the same container the input bar uses, with the current conversation.
     */
    public Container getContainer() {
        if (container == null) {
            container = new Container(this, conversation, this);
        }
        return container;
    }

}
