/*
 * Shows a group conversation's members in a sectioned list and gates the transfer-owner, invite
 * and delete-member actions on whether the current user is the group's master vendor agent.
 * loadGroupMembers fetches members on a background thread, then on the UI thread recomputes
 * isOwner, reorders members by identity, rebuilds sectionList and pushes the list to the adapter.
 * sectionList is index-aligned with the adapter's rows and is read by the section decoration to
 * draw headers. Every MemberOperationEvent triggers a fresh load, and the EventBus registration
 * made in onActivityCreated is undone in onDestroyView.
 */
package com.ctrip.implus.kit.view.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.GroupMemberAdapter;
import com.ctrip.implus.kit.events.MemberOperationEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.activity.InviteMemberActivity;
import com.ctrip.implus.kit.view.widget.SectionDecoration;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.utils.GroupMembersUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class GroupMembersFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read back from the fragment arguments under the "CONVERSATION" key that newInstance writes;
     * handlers dereference it, so it must be set before any click is handled.
     */
    private Conversation conversation;

    /**
     * One label per adapter row, same order as the list passed to updateMembers; entry i names the
     * section of row i.
     */
    private List<String> sectionList = new ArrayList<>();
    private GroupMemberAdapter memberAdapter;
    /**
     * Recomputed on every successful load and false until the first one finishes, so button taps
     * before then take the "only main customer" branches.
     */
    private boolean isOwner;


    public static GroupMembersFragment newInstance(Conversation conversation) {
        Bundle bundle = new Bundle();
        // The key must match the one read in onActivityCreated.
        bundle.putParcelable("CONVERSATION", conversation);
        GroupMembersFragment chatFragment = new GroupMembersFragment();
        chatFragment.setArguments(bundle);
        return chatFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.implus_fragment_group_members, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroyView, so a recreated view registers once again
        // rather than twice.
        EventBusManager.register(this);

        conversation = getArguments().getParcelable("CONVERSATION");

        initToolbar(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_group_members), true);

        RecyclerView recyclerView = (RecyclerView) $(getView(), R.id.rv_members);

        LinearLayout llBottomContainer = (LinearLayout) $(getView(), R.id.ll_bottom_container);
        // The bottom bar holding the three action buttons is revealed here; the same layout is
        // expected to hide it by default.
        llBottomContainer.setVisibility(View.VISIBLE);

        $(getView(), R.id.tv_transfer_owner).setOnClickListener(this);
        $(getView(), R.id.tv_invite_member).setOnClickListener(this);
        $(getView(), R.id.tv_delete_member).setOnClickListener(this);

        memberAdapter = new GroupMemberAdapter();
        memberAdapter.setShowIdentityTipView(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        initDecoration(recyclerView);

        memberAdapter.setSelectMode(GroupMemberAdapter.SelectMode.NONE);
        recyclerView.setAdapter(memberAdapter);

        initLoadingLayout(R.id.ll_loading);
        loadGroupMembers();
    }

    private void initDecoration(RecyclerView recyclerView) {
        // The decoration asks for a label and a header view by adapter position; both come from
        // sectionList, so positions outside its range (for example while it is empty before the
        // first load) give null and no header.
        SectionDecoration decoration = SectionDecoration.Builder.init(new SectionDecoration.GroupListener() {
            @Override
            public String getGroupName(int position) {
                //获取组名，用于判断是否是同一组
                if (position >= 0 && sectionList.size() > position) {
                    return sectionList.get(position);
                }
                return null;
            }

            @Override
            public View getGroupView(int position) {
                //获取自定定义的组View
                if (position >= 0 && sectionList.size() > position) {
                    // Inflated with no parent, and only the inner TextView is returned as the
                    // header view.
                    View view = getLayoutInflater().inflate(R.layout.implus_recycle_item_decoration, null, false);
                    TextView tvDecoration = FindViewUtils.findView(view, R.id.tv_decoration);
                    tvDecoration.setText(sectionList.get(position));
                    return tvDecoration;
                } else {
                    return null;
                }
            }

        }).setGroupHeight(DensityUtils.dp2px(getContext(), 40)).build();

        recyclerView.addItemDecoration(decoration);
    }

    public void updateTitle(int memberCount) {
        String title = SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_group_members);
        if (memberCount > 0) {
            // For example 12 members gives the localized title followed by "(12)"; a count of 0 or
            // less leaves the bare title.
            title = title + String.format("(%d)", memberCount);
        }
        super.updateTitle(title);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_transfer_owner) {//转移所有者
            handleTransferOwner();
        } else if (id == R.id.tv_invite_member) {//邀请成员
            handleInviteMember();
        } else if (id == R.id.tv_delete_member) {//移除成员
            handleDeleteMember();
        }
    }

    //处理事件
    @Subscribe
    public void onEvent(MemberOperationEvent operationEvent) {
        // Any member operation, whatever it was, causes a full reload from the contact service
        // rather than a local patch.
        loadGroupMembers();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusManager.unregister(this);
    }

    private void loadGroupMembers() {
        showLoadingLayoutLoading();
        // The service call starts off the main thread, and the callback's thread is not assumed,
        // so every view update below is posted back with runOnUiThread.
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                IMPlusContactService contactService = IMPlusClient.getService(IMPlusContactService.class);
                contactService.getGroupMembers(conversation.getPartnerId(), new ResultCallBack<List<GroupMember>>() {
                    @Override
                    public void onResult(ResultCallBack.StatusCode statusCode, final List<GroupMember> groupMembers, String message) {
                        // A failed call, a null list and an empty list all end in the same no-data
                        // state; isOwner, sectionList and the adapter keep their previous values
                        // then.
                        if (statusCode == ResultCallBack.StatusCode.SUCCESS && groupMembers != null && groupMembers.size() > 0) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoadingLayout();
                                    isOwner = isGroupOwner(groupMembers); //获取群主

                                    // Sorting must come before setSectionList so that label i is
                                    // computed from the same member that will sit at row i.
                                    List<GroupMember> groupMembers1 = sortByIdentity(groupMembers);//按照用户身份排序
                                    setSectionList(groupMembers1);    //设置Section 列表

                                    memberAdapter.updateMembers(groupMembers1);
                                    updateTitle(groupMembers1.size());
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
     * Returns true only if some member's userId equals the current account uid ignoring case and
     * that same member is a master vendor agent; a matching uid on an ordinary agent gives false.
     */
    private boolean isGroupOwner(List<GroupMember> groupMembers) {
        if (null != groupMembers && groupMembers.size() > 0) {
            for (GroupMember member : groupMembers) {
                //必须是供应商主账号才可以是群主
                if (IMPlusAccountManager.getInstance().getUid().equalsIgnoreCase(member.getUserId())
                        && GroupMembersUtils.isMasterVendorAgent(member)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Labels are assigned in the order of the sorted list: vendor or other agents get the
     * customer-service label, then customers the visitor label, robots the robot label, and
     * everything else the other label, so neighbouring rows with equal labels share one header.
     */
    private void setSectionList(List<GroupMember> groupMembers) {
        sectionList.clear();
        for (GroupMember member : groupMembers) {
            if (GroupMembersUtils.isVendorAgent(member) || GroupMembersUtils.isCtripAgent(member)) {
                sectionList.add(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_customer_service));
            } else if (GroupMembersUtils.isCustomer(member)) {
                sectionList.add(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_visitor));
            } else if (GroupMembersUtils.isRobot(member)) {
                sectionList.add(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_rebot));
            } else {
                sectionList.add(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_other));
            }
        }
    }

    /**
     * Builds a new list in five passes: master agents, ordinary agents, customers, robots, then
     * every member not yet added, keeping the original relative order inside each pass. For
     * example [robot R, customer C, master M, unknown X] becomes [M, C, R, X].
     */
    private List<GroupMember> sortByIdentity(List<GroupMember> groupMembers) {
        List<GroupMember> temp = new ArrayList<>();
        for (GroupMember member : groupMembers) {
            if (GroupMembersUtils.isMasterVendorAgent(member) || GroupMembersUtils.isMasterCtripAgent(member)) {
                temp.add(member);
            }
        }
        for (GroupMember member : groupMembers) {
            if (GroupMembersUtils.isOrdinaryVendorAgent(member) || GroupMembersUtils.isOrdinaryCtripAgent(member)) {
                temp.add(member);
            }
        }
        for (GroupMember member : groupMembers) {
            if (GroupMembersUtils.isCustomer(member)) {
                temp.add(member);
            }
        }
        for (GroupMember member : groupMembers) {
            if (GroupMembersUtils.isRobot(member)) {
                temp.add(member);
            }
        }
        for (GroupMember member : groupMembers) {
            // Catches members that matched none of the four identity checks; contains relies on
            // GroupMember equality.
            if (!temp.contains(member)) {
                temp.add(member);
            }
        }
        return temp;
    }

    /**
     * 处理转移所有者:
     * 1. O2B不支持转移
     * 2. 是主供应商才可转交群
     */
    private void handleTransferOwner() {
        // Direction is checked before ownership, so an O2B conversation always gets the
        // not-supported tip even for the owner.
        if (conversation.getDirection() != ConversationDirection.O2B) {
            if (isOwner) {
                // The transfer screen is added on top of this fragment with a bottom-in animation
                // rather than replacing it.
                addFragmentWithBottomInAnim(TransferOwnerFragment.newInstance(conversation, false), this);
            } else {
                String tip = SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_only_main_customer_can_transfer);
                ToastUtils.showShortToast(getContext(), tip);
            }
        } else {
            String tip = SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_not_support_show_transfer);
            ToastUtils.showShortToast(getContext(), tip);
        }
        // The click is logged whatever branch ran above, together with the current isOwner value.
        LogTraceUtils.logTransferClick(conversation, isOwner, "group_member");
    }

    /**
     * 处理删除成员
     * 1. O2B不支持删除
     * 2. 是主供应商才能删除
     * 3. 否则给予提示
     */
    private void handleDeleteMember() {
        if (conversation.getDirection() != ConversationDirection.O2B) {
            if (isOwner) {
                // Opens the delete screen over this fragment; a successful removal there is
                // expected to come back as a MemberOperationEvent that reloads this list.
                addFragmentWithBottomInAnim(DeleteMemberFragment.newInstance(conversation), this);
            } else {
                ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_only_main_customer_can_remove));
            }
        } else {
            String tip = SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_not_support_show_delete);
            ToastUtils.showShortToast(getContext(), tip);
        }
        // Logged after every tap, including the rejected ones.
        LogTraceUtils.logDeleteMemberClick(conversation, isOwner, "group_member");
    }

    private void handleInviteMember() {
        // Unlike transfer and delete, invite is gated by a per-bizType setting instead of the
        // conversation direction.
        if (IMPlusSettingManager.getInstance().isSupportShowInvitePage(conversation.getBizType())) {
            if (isOwner) {
                InviteMemberActivity.startInviteActivity(getActivity(), conversation);
            } else {
                ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_only_main_customer_can_invite));
            }
        } else {
            String tip = SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_not_support_show_invite);
            ToastUtils.showShortToast(getContext(), tip);
        }
        // This log call takes no ownership flag, unlike the transfer and delete logs.
        LogTraceUtils.logInviteClick(conversation, "group_member");
    }
}
