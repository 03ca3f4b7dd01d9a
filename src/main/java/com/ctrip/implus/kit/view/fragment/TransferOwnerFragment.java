/*
 * Shows a screen for picking one group member to become the new owner of the conversation's group.
 * When the activity is created, it reads the conversation and a finish flag from the arguments,
 * builds a single-select member list, and loads members in the background, keeping only those that
 * GroupMembersUtils.isOrdinaryVendorAgent accepts. Selection changes record the chosen uid and
 * enable the confirm button. Confirming calls transferOwner, and on success re-requests the group
 * members before showing a success toast, posting a MemberOperationEvent and closing the screen.
 * Service calls start on background threads, and list and loading updates are posted back through
 * ThreadUtils.runOnUiThread.
 */
package com.ctrip.implus.kit.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.GroupMemberAdapter;
import com.ctrip.implus.kit.events.MemberOperationEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.RecyclerViewDecoration;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.GroupMembersUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 转让群主
 */

public class TransferOwnerFragment extends BaseFragment implements View.OnClickListener,
        GroupMemberAdapter.OnGroupMemberSelectChangedListener {

    /**
     * Argument key for the finish flag, written in newInstance and read back in onActivityCreated.
     */
    private static final String FINISH_TAG = "finish_tag";
    private Conversation conversation;
    private GroupMemberAdapter memberAdapter;
    /**
     * Written only when onChanged receives a non-empty selection. An emptied selection disables
     * the confirm button rather than clearing this value.
     */
    private String selectMemberUid;
    /**
     * Chooses the confirm button label and which event is posted after success: FINISH_CONV when
     * true, TRANSFER when false.
     */
    private boolean needFinish;
    private TextView transferConfirmView;

    /**
     * The "CONVERSATION" key and FINISH_TAG must match the reads in onActivityCreated, which
     * expects these arguments to be present.
     */
    public static TransferOwnerFragment newInstance(Conversation conversation, boolean needFinish) {
        Bundle args = new Bundle();
        args.putParcelable("CONVERSATION", conversation);
        args.putBoolean(FINISH_TAG, needFinish);
        TransferOwnerFragment transferOwnerFragment = new TransferOwnerFragment();
        transferOwnerFragment.setArguments(args);
        return transferOwnerFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.implus_fragment_owner_master, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initToolbar(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_choose_main_customer_service), true);
        Bundle bundle = getArguments();
        // Arguments must be set, as newInstance does, or the bundle lookups here fail on a null
        // bundle.
        conversation = bundle.getParcelable("CONVERSATION");
        needFinish = bundle.getBoolean(FINISH_TAG);
        // Must run after needFinish is read, because the confirm label depends on it.
        initMenuItem();
        initLoadingLayout(R.id.ll_loading);
        RecyclerView recyclerView = (RecyclerView) $(getView(), R.id.rv_members_transfer);
        memberAdapter = new GroupMemberAdapter();
        initRecyclerView(recyclerView, memberAdapter);
        memberAdapter.setShowIdentityTipView(false);
        // Single-select mode pairs with onChanged, which only reads the first selected uid.
        memberAdapter.setSelectMode(GroupMemberAdapter.SelectMode.SINGLE);
        loadGroupMembers();
    }

    private void initMenuItem() {
        LayoutInflater layoutInflater = LayoutInflater.from(ContextHolder.getContext());
        layoutInflater.inflate(R.layout.implus_menu_group_members, menuView);
        transferConfirmView = (TextView) $(getView(), R.id.tv_confirm);
        if (needFinish) {
            transferConfirmView.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_confirm_finish));
        } else {
            transferConfirmView.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_confirm));
        }
        // Stays disabled until onChanged reports a non-empty selection, so a confirm click
        // normally carries a chosen uid.
        transferConfirmView.setEnabled(false);
        transferConfirmView.setOnClickListener(this);
    }

    private void initRecyclerView(RecyclerView recyclerView, GroupMemberAdapter memberAdapter) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        //添加分割线
        RecyclerViewDecoration decoration = new RecyclerViewDecoration();
        decoration.setSize(1);
        // Opaque ARGB colour for the one-unit divider drawn between member rows.
        decoration.setColor(0xffdddddd);
        recyclerView.addItemDecoration(decoration);
        // Registers this fragment so selection changes in the adapter reach onChanged.
        memberAdapter.setSelectChangedListener(this);
        recyclerView.setAdapter(memberAdapter);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_confirm) {
            // Passes the stored uid on; transferMaster still checks it for emptiness before
            // calling the service.
            transferMaster(selectMemberUid);
        }
    }

    @Override
    public void onChanged(List<String> selectMembers) {
        // The label is set again on every selection change, using the same needFinish rule as
        // initMenuItem.
        if (needFinish) {
            transferConfirmView.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_confirm_finish));
        } else {
            transferConfirmView.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_confirm));
        }
        // For example, ["u1"] stores "u1" and enables confirm, while null or [] only disables it.
        if (selectMembers != null && selectMembers.size() > 0) {
            selectMemberUid = selectMembers.get(0);
            transferConfirmView.setEnabled(true);
        } else {
            transferConfirmView.setEnabled(false);
        }
    }

    private void loadGroupMembers() {
        showLoadingLayoutLoading();
        // The service call starts off the main thread, and each result branch posts its UI work
        // back with runOnUiThread.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                IMPlusClient.getService(IMPlusContactService.class).getGroupMembers(conversation.getPartnerId(), new ResultCallBack<List<GroupMember>>() {
                    @Override
                    public void onResult(StatusCode code, List<GroupMember> members, String reason) {
                        // Success needs a SUCCESS code and a non-empty list. An empty or failed
                        // result falls to the else branch and shows the no-data state.
                        if (code == StatusCode.SUCCESS && members != null && members.size() > 0) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Filtering can leave nothing, for example 4 members with none
                                    // passing. In that case no-data is shown, but the adapter
                                    // still gets the empty list.
                                    List<GroupMember> groupMembers = filterOrdinary(members);
                                    hideLoadingLayout();
                                    if (groupMembers.size() == 0) {
                                        showLoadingLayoutNoData();
                                    }
                                    memberAdapter.updateMembers(groupMembers);
                                }
                            });
                        } else {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoadingLayout();
                                    showLoadingLayoutNoData();
                                }
                            });
                        }
                    }
                });

            }
        });
    }

    /**
     * 过滤群成员
     *
     * @param members 成员
     */
    private List<GroupMember> filterOrdinary(List<GroupMember> members) {
        // Builds a new list and leaves the input unchanged. For example, 5 members with 2 passing
        // the check return those 2 in their original order.
        List<GroupMember> tempMembers = new ArrayList<>();
        for (GroupMember member : members) {
            if (GroupMembersUtils.isOrdinaryVendorAgent(member)) {
                tempMembers.add(member);
            }
        }
        return tempMembers;
    }

    /**
     * 转让群主
     *
     * @param targetUid 被转让群主的UID
     */
    private void transferMaster(final String targetUid) {
        // A null or empty uid shows a prompt to choose a target and makes no service call.
        if (TextUtils.isEmpty(targetUid)) {
            ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_choose_target_customer_service));
        } else {
            // The dialog stays up through transferOwner and the following member refresh. It is
            // dismissed either on transfer failure or in updateGroupMembers.
            showProgressDialog(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_transfer_master));
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    IMPlusClient.getService(IMPlusConversationService.class).transferOwner(conversation, targetUid, new ResultCallBack() {
                        @Override
                        public void onResult(StatusCode statusCode, Object data, String reason) {
                            if (statusCode == StatusCode.SUCCESS) {
                                // Success does not dismiss the dialog here; the member refresh
                                // runs first and finishes the flow.
                                updateGroupMembers();
                            } else {
                                dismissProgressDialog();
                                // Failure leaves the screen open, so the user can pick again and
                                // retry.
                                ToastUtils.showCustomImgToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_transfer_failed), R.drawable.implus_fail_emoji);
                            }
                        }
                    });
                }
            });
        }
    }

    private void updateGroupMembers() {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // Re-requests the group's members by partner id. Only the status code of the
                // result is used; the returned data is ignored.
                IMPlusClient.getService(IMPlusContactService.class).requestGroupMembers(conversation.getPartnerId(), 1L, 100, new ResultCallBack() {
                    @Override
                    public void onResult(final StatusCode statusCode, Object data, String reason) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only a SUCCESS status leads to the toast, the event and closing
                                // the screen. Any other status just removes the dialog and leaves
                                // the screen open, even though transferOwner already succeeded.
                                if (statusCode == StatusCode.SUCCESS) {
                                    dismissProgressDialog();
                                    ToastUtils.showCustomImgToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_transfer_success), R.drawable.implus_success_icon);
                                    // Listeners receive FINISH_CONV when the screen was opened to
                                    // finish the conversation, and TRANSFER otherwise.
                                    if (needFinish) {
                                        EventBusManager.post(new MemberOperationEvent(MemberOperationEvent.Operation.FINISH_CONV));
                                    } else {
                                        EventBusManager.post(new MemberOperationEvent(MemberOperationEvent.Operation.TRANSFER));
                                    }
                                    // Runs after the event is posted, so the event is sent before
                                    // this screen closes.
                                    dismissSelf();
                                } else {
                                    dismissProgressDialog();
                                }
                            }
                        });
                    }
                });
            }
        });
    }
}
