/*
 * Shows the settings screen of a group conversation: a member grid, the member count, a star
 * switch, and the transfer-owner and exit actions. onActivityCreated reads the Conversation from
 * the arguments and wires the views. requestGroupMembers then asks the contact service for
 * members, and its callback runs loadGroupMembers, which computes the owner flag and sorts members
 * for the grid on the UI thread. sortByIdentity fills the shared fields ordinaryServerSize and
 * theOnlyOneOrdinaryServerUid, which handleExitGroup and the exit dialog read, so exit decisions
 * rely on a finished load. MemberOperationEvent, received over EventBus between onActivityCreated
 * and onDestroyView, either reloads members or closes the screen.
 */
package com.ctrip.implus.kit.view.fragment;

import android.common.lib.logcat.L;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.MemberGridAdapter;
import com.ctrip.implus.kit.events.FinishChatEvent;
import com.ctrip.implus.kit.events.MemberOperationEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.activity.InviteMemberActivity;
import com.ctrip.implus.kit.view.widget.ImkitSwitch;
import com.ctrip.implus.kit.view.widget.dialog.DialogCallBackContainer;
import com.ctrip.implus.kit.view.widget.dialog.DialogHandleEvent;
import com.ctrip.implus.kit.view.widget.dialog.DialogManager;
import com.ctrip.implus.kit.view.widget.dialog.DialogModel;
import com.ctrip.implus.kit.view.widget.dialog.DialogType;
import com.ctrip.implus.kit.view.widget.loadinglayout.LoadingLayout;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.database.record.AgentRecord;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.AgentInfo;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.FakeGroupMemberAdd;
import com.ctrip.implus.lib.model.FakeGroupMemberDel;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.GroupMembersUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class GroupConSettingFragment extends BaseFragment implements View.OnClickListener, MemberGridAdapter.ExtraClickListener {

    /**
     * Column count for the member grid. It is read only when the GridLayoutManager is built in
     * onActivityCreated, so changing it later does not reflow the grid.
     */
    protected int ITEMS_NUM_ROW = 4;

    private LoadingLayout loadingLayout;
    private LinearLayout llNumberView;
    private RecyclerView recyclerView;
    private TextView membersNumberView;
    private ImkitSwitch switchStarView;
    private TextView exitGroupView;

    private MemberGridAdapter memberAdapter;
    private Conversation conversation;
    /**
     * Stays false until a member load succeeds, so owner-only actions show the refusal toast until
     * then.
     */
    private boolean isOwner;        // 区分是否是会话的创建者（只有创建者才可以将成员删除）
    /**
     * Counted by sortByIdentity over the full member list, before the grid is cut to six, so it
     * can exceed the number of agents shown.
     */
    private int ordinaryServerSize; // 判断当前会话的普通客服的个数
    /**
     * Reset to an empty string on each sort and set only when exactly one ordinary agent exists.
     * The exit dialog tests its emptiness to decide whether to hand over ownership before closing.
     */
    private String theOnlyOneOrdinaryServerUid;

    /**
     * Stores the conversation under the "CONVERSATION" key that onActivityCreated reads back.
     * Passing it through arguments lets the framework restore it when it recreates the fragment.
     */
    public static GroupConSettingFragment newInstance(Conversation conversation) {
        Bundle args = new Bundle();
        args.putParcelable("CONVERSATION", conversation);

        GroupConSettingFragment fragment = new GroupConSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.implus_fragment_group_con_setting, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration here is paired with unregistration in onDestroyView, so events are received
        // only while the view exists.
        EventBusManager.register(this);
        initToolbar(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_conversation_setting), true);

        // Assumes the fragment was built through newInstance. Without those arguments,
        // getArguments() would be null here.
        this.conversation = getArguments().getParcelable("CONVERSATION");
        loadingLayout = (LoadingLayout) $(getView(), R.id.ll_loading);
        recyclerView = (RecyclerView) $(getView(), R.id.gv_members);
        llNumberView = (LinearLayout) $(getView(), R.id.ll_members_num);
        membersNumberView = (TextView) $(getView(), R.id.tv_members_num);
        switchStarView = (ImkitSwitch) $(getView(), R.id.switch_open_star);
        exitGroupView = (TextView) $(getView(), R.id.tv_exit_group);

        $(getView(), R.id.rl_transfer_owner).setOnClickListener(this);
        llNumberView.setOnClickListener(this);
        switchStarView.setOnClickListener(this);
        exitGroupView.setOnClickListener(this);

        memberAdapter = new MemberGridAdapter(getContext());
        memberAdapter.setExtraClickListener(this);

        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), ITEMS_NUM_ROW));
        recyclerView.setAdapter(memberAdapter);

        // The switch starts from the stored flag. setConversationStar later keeps the model and
        // the switch in step.
        switchStarView.setChecked(conversation.isStar());
        requestGroupMembers();
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.ll_members_num) {
            addFragment(GroupMembersFragment.newInstance(conversation), this);
            LogTraceUtils.logGroupMemberClick(conversation);
        } else if (resId == R.id.rl_transfer_owner) {
            handleTransferOwner();
        } else if (resId == R.id.switch_open_star) {
            setConversationStar();
        } else if (resId == R.id.tv_exit_group) {
            handleExitGroup();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusManager.unregister(this);
    }

    /**
     * Shows the loading state, then after a 500 ms delay asks the service on a background thread
     * to fetch members, for group conversations only. The callback ignores the status code and
     * always calls loadGroupMembers, so members already held locally are still read when the fetch
     * fails.
     */
    private void requestGroupMembers() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.hideError();
        loadingLayout.showLoading();

        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if (conversation != null && conversation.getType() == ConversationType.GROUP) {//请求群组成员
                    IMPlusClient.getService(IMPlusContactService.class).requestGroupMembers(conversation.getPartnerId(), 1L, 100, new ResultCallBack() {
                        @Override
                        public void onResult(StatusCode statusCode, Object o, String reason) {
                            loadGroupMembers();
                        }
                    });
                }
            }
        }, 500L);
    }

    /**
     * Reads the members the service holds and switches to the UI thread before touching views. A
     * failed status, a null list or an empty list all lead to the same error state. Success hides
     * the loading layout and recomputes everything derived from the member list.
     */
    private void loadGroupMembers() {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                IMPlusClient.getService(IMPlusContactService.class).getGroupMembers(conversation.getPartnerId(), new ResultCallBack<List<GroupMember>>() {
                    @Override
                    public void onResult(StatusCode statusCode, final List<GroupMember> groupMembers, String reason) {
                        if (statusCode == StatusCode.SUCCESS && groupMembers != null && groupMembers.size() > 0) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.hideLoading();
                                    loadingLayout.setVisibility(View.GONE);
                                    // The count uses the full list size. With 9 members the label
                                    // shows 9, while the grid shows 6 members plus the two extra
                                    // tiles.
                                    updateNumberView(groupMembers.size());
                                    // isOwner must be set before any click handler runs, since
                                    // transfer, invite, delete and exit all branch on it.
                                    isOwner = isGroupOwner(groupMembers);
                                    List<GroupMember> groupMembers1 = sortByIdentity(groupMembers);
                                    memberAdapter.updateMembers(groupMembers1);
                                }
                            });
                        } else {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingLayout.showError(2);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns true only if the entry whose user id matches the logged-in uid (ignoring case)
     * passes isMasterVendorAgent. A match that passes only isMasterCtripAgent leaves the result
     * false.
     */
    private boolean isGroupOwner(List<GroupMember> groupMembers) {
        if (groupMembers == null || groupMembers.size() <= 0) {
            return false;
        }
        for (GroupMember member : groupMembers) {
            if (IMPlusAccountManager.getInstance().getUid().equalsIgnoreCase(member.getUserId())) {
                if (GroupMembersUtils.isMasterVendorAgent(member)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 按照群组中不同身份的人（主客服，普通客服，客户，机器人）的顺序排列群组成员，
     * 身份相同的人排列顺序不变
     *
     * @param members
     * @return
     */
    private List<GroupMember> sortByIdentity(List<GroupMember> members) {

        // Each pass below walks the original list in order, so members of the same group keep
        // their relative order.
        List<GroupMember> tempMembers = new ArrayList<>();
        ordinaryServerSize = 0;
        theOnlyOneOrdinaryServerUid = "";
        for (GroupMember member : members) {
            if (GroupMembersUtils.isMasterVendorAgent(member) || GroupMembersUtils.isMasterCtripAgent(member)) {
                tempMembers.add(member);
            }
        }
        for (GroupMember member : members) {
            if (GroupMembersUtils.isOrdinaryVendorAgent(member) || GroupMembersUtils.isOrdinaryCtripAgent(member)) {
                tempMembers.add(member);
                ordinaryServerSize++;
            }
        }
        // 如果当前会话只有一个普通客服，则记录下该客服的uid，当主客服选择转移主客服身份时，将uid的角色转为主客服。
        if (ordinaryServerSize == 1) {
            // Right after the ordinary pass, the last element is the one ordinary agent it just
            // appended. This relies on the ordinary pass running before customers and robots are
            // added.
            theOnlyOneOrdinaryServerUid = tempMembers.get(tempMembers.size() - 1).getUserId();
        }
        for (GroupMember member : members) {
            if (GroupMembersUtils.isCustomer(member)) {
                tempMembers.add(member);
            }
        }
        for (GroupMember member : members) {
            if (GroupMembersUtils.isRobot(member)) {
                tempMembers.add(member);
            }
        }

        // 以防tempMembers中接纳的members比原members还要少，在这里将没有装载到tempMembers的members补上。
        for (GroupMember member : members) {
            if (!tempMembers.contains(member)) {
                tempMembers.add(member);
            }
        }

        // 群成员大于6时只展示前6个
        List<GroupMember> groupMemberList = new ArrayList<>();
        // For example, 9 sorted members give the first 6 plus the two placeholder entries, for 8
        // grid items.
        if (tempMembers.size() > 6) {
            groupMemberList.addAll(tempMembers.subList(0, 6));
        } else {
            groupMemberList.addAll(tempMembers);
        }

        // The two placeholder entries always end the list, after at most six real members.
        groupMemberList.add(new FakeGroupMemberAdd());
        groupMemberList.add(new FakeGroupMemberDel());

        return groupMemberList;
    }

    private void updateNumberView(int grouMemberCount) {
        String numberText;
        // A positive count fills the formatted total-members string. Zero falls back to the plain
        // label.
        if (grouMemberCount > 0) {
            numberText = String.format(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_total_members), grouMemberCount);
        } else {
            numberText = SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_group_members);
        }
        membersNumberView.setText(numberText);
    }

    @Override
    public void onInviteMemberClick() {
        handleInviteMember();
    }

    @Override
    public void onDeleteMemberClick() {
        handleDeleteMember();
    }

    @Subscribe
    public void onEvent(MemberOperationEvent event) {

        // FINISH_CONV tells the chat screen to finish and closes this one. Any other operation
        // reloads members directly, without the delay or the loading state, so the count, owner
        // flag and agent counts are recomputed.
        if (MemberOperationEvent.Operation.FINISH_CONV == event.getOperation()) {
            EventBusManager.postOnUiThread(new FinishChatEvent());
            dismissSelf();
        } else {
            loadGroupMembers();
        }
    }

    private void handleTransferOwner() {

        // O2B conversations never allow transfer. For other directions only the owner opens the
        // transfer screen, with false as the second argument, whereas the exit path passes true.
        if (conversation.getDirection() != ConversationDirection.O2B) {
            if (isOwner) {
                addFragment(TransferOwnerFragment.newInstance(conversation, false), this);
            } else {
                ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_only_main_customer_can_transfer));
            }
        } else {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_not_support_show_transfer));
        }
        // Logged on every click, whichever branch ran, together with the owner flag.
        LogTraceUtils.logTransferClick(conversation, isOwner, "chat_setting");
    }

    private void handleInviteMember() {
        // The business-type setting is checked first, so non-owners only see the owner-only toast
        // when the invite page is supported.
        if (IMPlusSettingManager.getInstance().isSupportShowInvitePage(conversation.getBizType())) {
            if (isOwner) {
                InviteMemberActivity.startInviteActivity(getActivity(), conversation);
            } else {
                ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_only_main_customer_can_invite));
            }
        } else {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_not_support_show_invite));
        }
        LogTraceUtils.logInviteClick(conversation, "chat_setting");
    }

    private void handleDeleteMember() {
        // Follows the same gate as transfer: O2B is refused, and among the rest only the owner
        // opens the delete screen.
        if (conversation.getDirection() != ConversationDirection.O2B) {
            if (isOwner) {
                addFragmentWithBottomInAnim(DeleteMemberFragment.newInstance(conversation), this);
            } else {
                ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_only_main_customer_can_remove));
            }
        } else {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_not_support_show_delete));
        }
        LogTraceUtils.logDeleteMemberClick(conversation, isOwner, "chat_setting");
    }

    private void handleExitGroup() {
        L.d("conversation bizType=" + conversation.getBizType() + ";direction=" + conversation.getDirection());

        // A null agent record skips both list checks and falls through to the plain exit dialog.
        AgentInfo agentInfo = AgentRecord.getInstance().queryAgent(IMPlusAccountManager.getInstance().getUid());
        // 业务类型在客服的O2B不允许关闭列表中时，不能关闭会话
        if (agentInfo != null && agentInfo.getO2BNotAllowCloseBizTypes().contains(conversation.getBizType())) {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_con_can_not_finish));

            // 方向为C2B或B2C的业务，判断业务和当前用户的角色
        } else if (agentInfo != null && agentInfo.getC2BCloseTransferMasterAgentBizTypes().contains(conversation.getBizType())
                && (conversation.getDirection() == ConversationDirection.C2B
                || conversation.getDirection() == ConversationDirection.B2C)) {

            // 当前登陆账号为主客服 且 普通客服超过1人 则转让主客服权限
            if (isOwner && ordinaryServerSize > 1) {
                ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_transfer_master_exit_group));
                addFragment(TransferOwnerFragment.newInstance(conversation, true), this);
            } else {
                showExitGroupDialog();
            }

        } else {
            LogTraceUtils.logFinishClick(conversation,"chat_setting");
            // The dialog callback applies the same single-agent transfer rule here too, since it
            // checks only isOwner and the stored uid, not which branch opened it.
            showExitGroupDialog();
        }
    }

    private void showExitGroupDialog() {

        // Builds an EXCUTE-type dialog whose body text is the conversation title, with exit and
        // cancel buttons. The title comes from localized strings.
        DialogModel.DialogModelBuilder builder = new DialogModel.DialogModelBuilder(DialogType.EXCUTE, "aaa");
        builder.setPostiveText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_exit))
                .setNegativeText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_cancel));
        builder.setDialogContext(conversation.getTitle());
        builder.setDialogTitle(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_exit_group))
                .setBackable(true)
                .setSpaceable(true)
                .setHasTitle(true);
        DialogModel exchangeModel = builder.creat();

        DialogCallBackContainer listenContainer = new DialogCallBackContainer();
        // Only the positive button has a callback, so cancel just dismisses the dialog.
        listenContainer.positiveClickCallBack = new DialogHandleEvent() {
            @Override
            public void callBack() {
                // 如果为主客服并且只有一个普通客服，则将转让主客服权限给普通客服后自己关闭
                if (isOwner && !TextUtils.isEmpty(theOnlyOneOrdinaryServerUid)) {
                    transferOwnerThenClose();
                } else {
                    closeConversation();
                }
            }
        };

        DialogManager.showDialogFragment(getActivity().getSupportFragmentManager(), exchangeModel, listenContainer, this, null);

    }

    /**
     * Runs the transfer on a background thread and closes the conversation only after the service
     * reports success. On failure the conversation stays open and the exit-failed toast is shown.
     */
    private void transferOwnerThenClose() {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                IMPlusClient.getService(IMPlusConversationService.class).transferOwner(conversation, theOnlyOneOrdinaryServerUid, new ResultCallBack() {
                    @Override
                    public void onResult(StatusCode statusCode, Object o, String reason) {
                        if (statusCode == StatusCode.SUCCESS) {
                            closeConversation();
                        } else {
                            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_exit_group_failed));
                        }
                    }
                });
            }
        });
    }

    private void closeConversation() {
        // Finishes using the conversation's session id, with null as the third argument. The
        // result is handled on the UI thread because it touches toasts and the fragment stack.
        IMPlusClient.getService(IMPlusConversationService.class).finishConversation(conversation, conversation.getSessionId(), null, new ResultCallBack() {
            @Override
            public void onResult(final StatusCode statusCode, Object o, String reason) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (statusCode == StatusCode.SUCCESS) {
                            // On success, a FinishChatEvent is posted so the chat screen can
                            // finish as well, and then this fragment dismisses itself.
                            EventBusManager.postOnUiThread(new FinishChatEvent());
                            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_exit_group_success));
                            dismissSelf();
                        } else {
                            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_exit_group_failed));
                        }
                    }
                });
            }
        });
    }

    private void setConversationStar() {
        if (conversation != null) {
            // The target state is the inverse of the model's flag, not the switch's, and the model
            // changes only on success. Example: stored false means true is requested; if that
            // fails, the switch is reset to false and the open-star-failed message is shown, so
            // the next tap again requests true.
            final boolean isStar = !conversation.isStar();
            LogTraceUtils.logConStarClick(conversation,"chat_setting");
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    IMPlusClient.getService(IMPlusConversationService.class).starConversation(conversation, isStar, new ResultCallBack() {
                        @Override
                        public void onResult(StatusCode statusCode, Object o, String reason) {
                            if (statusCode == StatusCode.SUCCESS) {
                                conversation.setStar(isStar);
                                switchStarView.setChecked(isStar);
                            } else {
                                switchStarView.setChecked(!isStar);
                                ToastUtils.showShortToast(getContext(), isStar ?
                                        SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_open_star_failed)
                                        : SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_close_star_failed));
                            }
                        }
                    });
                }
            });
        }
    }
}
