/*
 * Group chat screen for a customer-service agent, built on BaseChatFragment and driven by a
 * GroupChatPresenter. The toolbar offers invite, close and member buttons. Invite and some close
 * paths first refresh the group member list from the server, then read it locally and dispatch on
 * an operation code. The member check decides whether the agent owns the group and how many
 * ordinary agents remain, and the finish or transfer dialogs act on that. ordinaryServerSize and
 * theOnlyOneOrdinaryServerUid carry that result from the member check to the finish dialog's
 * callback. Presenter callbacks update the finished state, the title star and the score and
 * translation hints.
 */
package com.ctrip.implus.kit.view.fragment;

import android.common.lib.logcat.L;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.contract.ChatContact;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.presenter.GroupChatPresenter;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.activity.ChatActivity;
import com.ctrip.implus.kit.view.activity.InviteMemberActivity;
import com.ctrip.implus.kit.view.activity.TranslateGuidanceActivity;
import com.ctrip.implus.kit.view.widget.dialog.CustomerInfoDialog;
import com.ctrip.implus.kit.view.widget.dialog.DialogCallBackContainer;
import com.ctrip.implus.kit.view.widget.dialog.DialogHandleEvent;
import com.ctrip.implus.kit.view.widget.dialog.DialogManager;
import com.ctrip.implus.kit.view.widget.dialog.DialogModel;
import com.ctrip.implus.kit.view.widget.dialog.DialogType;
import com.ctrip.implus.kit.view.widget.dialog.ScoreDialog;
import com.ctrip.implus.kit.view.widget.toolbar.OptionButton;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.database.record.AgentRecord;
import com.ctrip.implus.lib.database.record.GroupMemberRecord;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.AgentInfo;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.ScoreStatusInfo;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.ConversationUtils;
import com.ctrip.implus.lib.utils.GroupMembersUtils;
import com.ctrip.implus.lib.utils.SharedPreferencesUtils;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊
 */

public class GroupChatFragment extends BaseChatFragment{
    /**
     * Operation codes passed from requestGroupMembersThenOperation through to loadGroupMembers,
     * which uses them to pick the branch that runs once the member list is available.
     */
    private static final int TRANSFER_MASTER_THEN_CLOSE_OPERATE = 0;
    private static final int INVITE_MEMBER_OPERATE = 1;
    private static final int B2B_CON_MASTER_TIP_OPERATE = 2;

    /**
     * Count of ordinary agents found by the last transferMasterThenClose or b2bCloseConversation
     * run on an owner; it starts at 0. The finish dialog's positive callback reads it together
     * with theOnlyOneOrdinaryServerUid.
     */
    private int ordinaryServerSize;
    /**
     * Assigned only in transferMasterThenClose when exactly one ordinary agent is present;
     * showFinishGroupDialog then transfers ownership to this uid before finishing.
     */
    private String theOnlyOneOrdinaryServerUid;

    /**
     * The bundle keys pair up: PARAM_TYPE_CON goes with CONVERSATION here, and PARAM_TYPE_ID goes
     * with PARTNER_ID in the other factory.
     */
    public static GroupChatFragment newInstance(Conversation conversation) {
        Bundle args = new Bundle();
        args.putInt("PARAM_TYPE", ChatActivity.PARAM_TYPE_CON);
        args.putParcelable("CONVERSATION", conversation);
        GroupChatFragment fragment = new GroupChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static GroupChatFragment newInstance(String partnerId) {
        Bundle args = new Bundle();
        args.putInt("PARAM_TYPE", ChatActivity.PARAM_TYPE_ID);
        args.putString("PARTNER_ID", partnerId);
        GroupChatFragment fragment = new GroupChatFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The presenter created here is the mPresenter that the dialogs and score button below call
     * into.
     */
    @Override
    protected ChatContact.IChatPresenter createPresenter() {
        return new GroupChatPresenter();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host activity's options menu.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Builds the finish-confirmation dialog. Its body is the conversation title, or the encrypted
     * customer uid when the title is empty. Confirming finishes the chat, but first hands
     * ownership to the single remaining ordinary agent when one was recorded. The dialog is only
     * shown while an activity is attached.
     */
    private void showFinishGroupDialog() {
        DialogModel.DialogModelBuilder builder = new DialogModel.DialogModelBuilder(DialogType.EXCUTE, "aaa");
        builder.setPostiveText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_finish)).setNegativeText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_cancel));
        builder.setDialogContext(StringUtils.isEmpty(conversation.getTitle())?StringUtils.encryptUID(ConversationUtils.getConCustomerUid(conversation)):conversation.getTitle());
        builder.setDialogTitle(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_sure_finish_con)).setBackable(true).setSpaceable(true)
                .setHasTitle(true);
        final DialogModel exchangeModel = builder.creat();
        DialogCallBackContainer listenContainer = new DialogCallBackContainer();
        listenContainer.positiveClickCallBack = new DialogHandleEvent() {
            @Override
            public void callBack() {
                // Example: transferMasterThenClose found one ordinary agent with uid "u1", so the
                // size is 1 and the uid is set, and the transfer runs first. With a size of 0, or
                // with no uid recorded, finishChat is called directly.
                if(ordinaryServerSize ==1&& !TextUtils.isEmpty(theOnlyOneOrdinaryServerUid)){
                    transferOwnerThenClose();
                }else{
                    mPresenter.finishChat();
                }
            }
        };
        if (getAttachActivity() != null) {
            DialogManager.showDialogFragment(getAttachActivity().getSupportFragmentManager(), exchangeModel,
                    listenContainer, this, null);
        }
    }

    @Override
    public void onChatFinished() {
        super.onChatFinished();
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_con_is_finish));
                conversation.setStatus(ConversationStatus.FINISH);
                menuView.setVisibility(View.GONE);
                checkAndSetInputBarState();
            }
        });
    }

    @Override
    public void updateTitle(Conversation conversation) {
        // Returns before calling super when the title view does not exist yet, so nothing is
        // updated in that case.
        if (title == null) {
            return;
        }
        super.updateTitle(conversation);
        // The parameter shadows the field, so a final copy is captured for the runnable, which
        // writes the star flag back to the field via GroupChatFragment.this.
        final Conversation _conversation = conversation;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GroupChatFragment.this.conversation.setStar(_conversation.isStar());
                if(_conversation.isStar()){
                    Drawable drawable = ContextCompat.getDrawable(getContext(),R.drawable.implus_star_icon_fill);
                    // setCompoundDrawables uses the drawable's bounds, so they are set to 15dp
                    // square before it is attached at the title's right end with 3dp padding. The
                    // unstarred branch clears all four compound drawables.
                    drawable.setBounds(0, 0, DensityUtils.dp2px(getContext(), 15), DensityUtils.dp2px(getContext(), 15));
                    title.setCompoundDrawables(null, null, drawable, null);
                    title.setCompoundDrawablePadding(DensityUtils.dp2px(getContext(), 3));
                }else{
                    title.setCompoundDrawables(null, null, null, null);
                }
            }
        });

    }

    @Override
    public void onConversationReady(final Conversation conversation) {
        super.onConversationReady(conversation);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (conversation != null) {
                    setupTranslateGuidanceView();
                    setupScoreView();
                }
            }
        });
    }

    /**
     * The preference defaults to true when it is absent, so the guidance shows unless something
     * has stored false. The biz type must also support translation. Start is delayed 1500 ms, and
     * the attached activity is re-read when it runs because the fragment may have been detached in
     * the meantime.
     */
    private void setupTranslateGuidanceView() {
        boolean needShowTip = SharedPreferencesUtils.get(getContext(), "show_translate_tip_key", true);
        if (needShowTip && IMPlusSettingManager.getInstance().isSupportTranslate(conversation.getBizType())
                ) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Context context = getAttachActivity();
                    if(context!=null) {
                        TranslateGuidanceActivity.start(context);
                    }
                }
            },1500);
        }
    }
    /**
     * The score icon is only wired for conversations that are not finished, have direction B2O or
     * O2B, and whose biz type supports scoring. ivScore is looked up from the fragment's view on
     * each call.
     */
    private void setupScoreView() {
        if(conversation.getStatus() != ConversationStatus.FINISH){
            ivScore = (ImageView)FindViewUtils.findView(getView(), R.id.iv_score);
            if (conversation != null
                    &&( conversation.getDirection() == ConversationDirection.B2O
                    ||conversation.getDirection() == ConversationDirection.O2B
            )) {
                boolean isSupport = IMPlusSettingManager.getInstance().isSupportScore(conversation.getBizType());
                if (isSupport) {
                    ivScore.setVisibility(View.VISIBLE);
                    ivScore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Status is checked again at click time because the conversation can
                            // finish after the button was set up, for example through
                            // onChatFinished.
                            if(conversation.getStatus() == ConversationStatus.FINISH){
                                showToast(SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_con_is_finish));
                            }else {
                                if (mPresenter != null) {
                                    mPresenter.checkScoreStatus(null);
                                }
                            }
                        }
                    });
                }
            }
        }
    }
    @Override
    public List<OptionButton> getOptionsButton() {
        List<OptionButton> optionButtons = new ArrayList<>();
        OptionButton ivInvite = new OptionButton(R.drawable.implus_selector_ic_invite) {
            @Override
            public void onClick(Context context, View view, Conversation conversation) {
                // When interceptBackPress returns true the click does nothing else. Otherwise the
                // invite goes through a member refresh so ownership can be checked.
                if (!chatMessageInputBar.interceptBackPress()) {
                    requestGroupMembersThenOperation(INVITE_MEMBER_OPERATE);
                    LogTraceUtils.logInviteClick(conversation,"chat");
                }
            }
        };
        if(IMPlusSettingManager.getInstance().isSupportShowInvitePage(conversation.getBizType())) {
            optionButtons.add(ivInvite);
        }
        if(conversation != null && (conversation.getDirection() == ConversationDirection.B2C
                || conversation.getDirection() == ConversationDirection.C2B
                || conversation.getDirection() == ConversationDirection.B2B
                || conversation.getDirection() == ConversationDirection.B2O
                || conversation.getDirection() == ConversationDirection.O2B
        )){
            OptionButton ivClose = new OptionButton(R.drawable.implus_selector_ic_close) {
                @Override
                public void onClick(Context context, View view, Conversation conversation) {
                    // Close does not check interceptBackPress, unlike the other two buttons.
                    handleCloseConversation();
                    LogTraceUtils.logFinishClick(conversation,"chat");
                }
            };
            optionButtons.add(ivClose);
        }
        OptionButton ivMembers = new OptionButton(R.drawable.implus_group_icon) {
            @Override
            public void onClick(Context context, View view, Conversation conversation) {
                if (!chatMessageInputBar.interceptBackPress()) {
                    addFragment(GroupConSettingFragment.newInstance(conversation), GroupChatFragment.this);
                    LogTraceUtils.logConSettingClick(conversation);
                }
            }
        };
        optionButtons.add(ivMembers);
        return optionButtons;
    }

    /**
     * Policy comes from the local agent record for the current uid. The "not allowed" check runs
     * first and applies whatever the direction, so a biz type listed in both sets only gets the
     * toast. The transfer-before-close path needs a listed biz type and a C2B or B2C direction.
     * Example: a listed biz type with direction B2B goes straight to the finish dialog.
     */
    protected void handleCloseConversation() {
        L.d("conversation bizType=" + conversation.getBizType()+";direction="+conversation.getDirection());
        AgentInfo agentInfo = AgentRecord.getInstance().queryAgent(IMPlusAccountManager.getInstance().getUid());

        /*-
         *  对运营后台不允许主动结束操作
         */
        if(agentInfo!=null&&agentInfo.getO2BNotAllowCloseBizTypes().contains(conversation.getBizType())){
            ToastUtils.showShortToast(getContext(),SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_con_can_not_finish));
            return;
        }

        if (agentInfo != null
                && agentInfo.getC2BCloseTransferMasterAgentBizTypes().contains(conversation.getBizType())
                && (conversation.getDirection() == ConversationDirection.C2B
                || conversation.getDirection() == ConversationDirection.B2C)) {
            //直接主动结束之前传递群主状态
            requestGroupMembersThenOperation(TRANSFER_MASTER_THEN_CLOSE_OPERATE);
        } else {
            showFinishGroupDialog();
        }
    }

    /**
     * The progress dialog is shown on the caller's thread and the server request runs on a
     * background thread. It is only made for GROUP conversations, with the fixed arguments 1 and
     * 100. On success, loadGroupMembers reads the list and dismisses the progress dialog. On
     * failure it is dismissed here and a retry toast is shown.
     */
    private void requestGroupMembersThenOperation(final int operation) {
        showProgressDialog(SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_loading));

        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if (conversation != null && conversation.getType() == ConversationType.GROUP) {
                    IMPlusClient.getService(IMPlusContactService.class).requestGroupMembers(conversation.getPartnerId(), 1, 100, new ResultCallBack() {
                        @Override
                        public void onResult(StatusCode statusCode, Object o, String extra) {
                            if (statusCode == StatusCode.SUCCESS) {
                                loadGroupMembers(operation);
                            } else {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_operation_failed_retry));
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the member list for the group and switches to the UI thread. The progress dialog is
     * dismissed whatever the result. The chosen operation runs only when the status is SUCCESS and
     * the list is non-empty; otherwise nothing further happens.
     */
    private void loadGroupMembers(final int operation) {
        IMPlusClient.getService(IMPlusContactService.class).getGroupMembers(conversation.getPartnerId(), new ResultCallBack<List<GroupMember>>() {
            @Override
            public void onResult(final StatusCode statusCode, final List<GroupMember> groupMembers, String extra) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (statusCode == StatusCode.SUCCESS && groupMembers != null && groupMembers.size() > 0) {
                            if (operation == TRANSFER_MASTER_THEN_CLOSE_OPERATE) {
                                transferMasterThenClose(groupMembers);
                            } else if (operation == INVITE_MEMBER_OPERATE) {
                                inviteGroupMember(groupMembers);
                            } else if(operation == B2B_CON_MASTER_TIP_OPERATE){
                                b2bCloseConversation(groupMembers);
                            }
                        }
                    }
                });
            }
        });
    }


    /**
     * Only the group owner, as decided by isGroupOwner, may open the invite screen; other users
     * get a toast.
     */
    private void inviteGroupMember(List<GroupMember> groupMembers) {
        if (isGroupOwner(groupMembers)) {
            InviteMemberActivity.startInviteActivity(getAttachActivity(), conversation);
        } else {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_only_main_customer_can_invite));
        }
    }

    /**
     * For an owner: more than one ordinary agent opens TransferOwnerFragment so the user picks a
     * new owner; exactly one records that agent's uid so the finish dialog transfers
     * automatically; zero goes to the plain finish dialog. A non-owner goes straight to the finish
     * dialog and leaves both fields as they were.
     */
    private void transferMasterThenClose(List<GroupMember> groupMembers) {
        if (isGroupOwner(groupMembers)) {
            List<GroupMember> ordinaryServer = getOrdinaryServer(groupMembers);
            ordinaryServerSize = ordinaryServer.size();
            if (ordinaryServerSize > 1) {
                ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_transfer_master_exit_group));
                addFragmentWithBottomInAnim(TransferOwnerFragment.newInstance(conversation, true), this);
            } else if (ordinaryServerSize == 1) {
                theOnlyOneOrdinaryServerUid = ordinaryServer.get(0).getUserId();
                showFinishGroupDialog();
            } else {
                showFinishGroupDialog();
            }
        } else {
            showFinishGroupDialog();
        }
    }

    /**
     * Ownership must move before the chat is finished. The transfer runs on a background thread,
     * and its result is handled on the UI thread. Only SUCCESS leads to finishChat; on failure a
     * toast is shown and the conversation stays open.
     */
    private void transferOwnerThenClose(){
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                IMPlusClient.getService(IMPlusConversationService.class).transferOwner(conversation, theOnlyOneOrdinaryServerUid, new ResultCallBack() {
                    @Override
                    public void onResult(final StatusCode statusCode, Object data, String extra) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(statusCode == StatusCode.SUCCESS){
                                    mPresenter.finishChat();
                                }else{
                                    ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_finish_con_failed));
                                }
                            }
                        });
                    }
                });
            }
        });
    }
    /**
     * b2b会话关闭操作：
     * 群主关闭会话时如果存在普通客服则弹出转让提示，否则弹出结束确认
     */
    private void b2bCloseConversation(List<GroupMember> groupMembers) {
        // Unlike transferMasterThenClose, any count above zero, including one, leads to the
        // transfer prompt rather than an automatic transfer. theOnlyOneOrdinaryServerUid is not
        // touched here.
        if(isGroupOwner(groupMembers)){
            List<GroupMember> ordinaryServer = getOrdinaryServer(groupMembers);
            ordinaryServerSize = ordinaryServer.size();
            if(ordinaryServerSize>0){
                showTipFinishDialog();
            }else{
                showFinishGroupDialog();
            }
        }else{
            showFinishGroupDialog();
        }
    }

    /**
     * True only if some member has the current account uid, compared without case, and
     * GroupMembersUtils classes that member as master vendor agent. A null or empty list gives
     * false.
     */
    private boolean isGroupOwner(List<GroupMember> groupMembers) {
        if (groupMembers != null && groupMembers.size() > 0) {
            for (GroupMember groupMember : groupMembers) {
                if (IMPlusAccountManager.getInstance().getUid().equalsIgnoreCase(groupMember.getUserId())
                        && GroupMembersUtils.isMasterVendorAgent(groupMember)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps members in list order. Callers only reach it through loadGroupMembers, which has
     * already checked that the list is non-null and non-empty.
     */
    private List<GroupMember> getOrdinaryServer(List<GroupMember> groupMembers) {
        List<GroupMember> ordinaryServer = new ArrayList<>();
        for (GroupMember groupMember : groupMembers) {
            if (GroupMembersUtils.isOrdinaryVendorAgent(groupMember)) {
                ordinaryServer.add(groupMember);
            }
        }
        return ordinaryServer;
    }
    @Override
    public void showDropOutDialog() {
        DialogModel.DialogModelBuilder builder = new DialogModel.DialogModelBuilder(DialogType.EXCUTE, "aaa");
        builder.setPostiveText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_ok)).setNegativeText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_cancel));
        builder.setDialogTitle(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_sure_exit_queue)).setBackable(true).setSpaceable(true)
                .setHasTitle(true);
        final DialogModel exchangeModel = builder.creat();
        DialogCallBackContainer listenContainer = new DialogCallBackContainer();

        listenContainer.positiveClickCallBack = new DialogHandleEvent() {
            @Override
            public void callBack() {
                if (mPresenter != null) {
                    mPresenter.dropOutManual();
                }
            }
        };

        DialogManager.showDialogFragment(getAttachActivity().getSupportFragmentManager(), exchangeModel,
                listenContainer, this, null);
    }

    @Override
    public void showScoreView(final ScoreStatusInfo info,final String agentUid) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String sessionMode = "INSERVICE";
                if(mPresenter!=null) {
                    sessionMode = mPresenter.getSessionMode();
                }
                ScoreDialog dialog = new ScoreDialog(getContext(),
                        GroupChatFragment.this.conversation,sessionMode,agentUid);
                dialog.initData(info);
                dialog.requestScoreTags();
                dialog.show();
            }
        });
    }
    /**
     * Transfer prompt used by b2bCloseConversation. Confirming opens TransferOwnerFragment, while
     * declining still finishes the chat without any transfer. The dialog body follows the same
     * title-or-encrypted-uid rule as showFinishGroupDialog.
     */
    private void showTipFinishDialog() {
        DialogModel.DialogModelBuilder builder = new DialogModel.DialogModelBuilder(DialogType.EXCUTE, "aaa");
        builder.setPostiveText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_transfer)).setNegativeText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_not_transfer));
        builder.setDialogContext(StringUtils.isEmpty(conversation.getTitle())?StringUtils.encryptUID(ConversationUtils.getConCustomerUid(conversation)):conversation.getTitle());
        builder.setDialogTitle(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_sure_transfer_exit_con)).setBackable(true).setSpaceable(true)
                .setHasTitle(true);
        final DialogModel exchangeModel = builder.creat();
        DialogCallBackContainer listenContainer = new DialogCallBackContainer();

        listenContainer.positiveClickCallBack = new DialogHandleEvent() {
            @Override
            public void callBack() {
                addFragmentWithBottomInAnim(TransferOwnerFragment.newInstance(conversation,true),GroupChatFragment.this);
            }
        };
        listenContainer.negativeClickCallBack = new DialogHandleEvent() {
            @Override
            public void callBack() {
               mPresenter.finishChat();
            }
        };
        DialogManager.showDialogFragment(getAttachActivity().getSupportFragmentManager(), exchangeModel,
                listenContainer, this, null);
    }
    @Override
    public void onAvatarClick(boolean isSelf, final String senderId) {
        if(!isSelf){
            GroupMember groupMember = GroupMemberRecord.getInstance().getGrogupMember(conversation.getPartnerId(),senderId);
            if(groupMember!=null) {
                CustomerInfoDialog dialog = new CustomerInfoDialog(getContext());
                dialog.setBtnClickListener(new CustomerInfoDialog.OnBtnClickListener() {
                    @Override
                    public void onSetRemarkClick(final String currentRemarkName) {
                        addFragment(NameEditFragment.newInstance(currentRemarkName,senderId), GroupChatFragment.this);
                    }

                    @Override
                    public void onMoreInfoClick(String currentUid) {
                        onAvatarClickMoreInfo(senderId);
                    }
                });
                dialog.setCustomerInfo(groupMember);
                dialog.show();
            }
        }
    }
}
