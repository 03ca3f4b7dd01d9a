/*
 * Shows the members of a group conversation in a multi-select list and removes the chosen ones.
 * onActivityCreated builds the toolbar, confirm button and list, then loadGroupMembers fetches
 * members on a background thread and fills the adapter and the section labels on the UI thread.
 * The adapter reports each selection change through onChanged, which stores the selected ids and
 * turns the confirm button on or off. Tapping confirm first finishes the conversation for those
 * ids, and only on success deletes them from the group; on that success it posts a delete event
 * and closes the fragment.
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
import com.ctrip.implus.kit.view.widget.SectionDecoration;
import com.ctrip.implus.kit.view.widget.dialog.DialogCallBackContainer;
import com.ctrip.implus.kit.view.widget.dialog.DialogHandleEvent;
import com.ctrip.implus.kit.view.widget.dialog.DialogManager;
import com.ctrip.implus.kit.view.widget.dialog.DialogModel;
import com.ctrip.implus.kit.view.widget.dialog.DialogType;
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

public class DeleteMemberFragment extends BaseFragment implements GroupMemberAdapter.OnGroupMemberSelectChangedListener, View.OnClickListener{

	/**
	 * Bundle key under which newInstance stores the conversation and onActivityCreated reads it
	 * back.
	 */
	private static final String CONVERSATION = "CONVERSATION";
	private GroupMemberAdapter memberAdapter;
	/**
	 * One label per member, in the same order as the sorted list given to the adapter, so the
	 * decoration can look up a label by adapter position.
	 */
	private List<String> sectionList = new ArrayList<>();
	private Conversation conversation;
	private TextView deleteConfirmView;
	/**
	 * Latest selection reported by the adapter; null until the first onChanged call, and it is the
	 * list sent to both server calls.
	 */
	private List<String> selectMembers;

	public static DeleteMemberFragment newInstance(Conversation conversation){
		Bundle bundle = new Bundle();
		bundle.putParcelable(CONVERSATION,conversation);
		DeleteMemberFragment fragment = new DeleteMemberFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.implus_fragment_group_members, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The conversation must be read before loadGroupMembers runs, because the background
		// request uses its partner id.
		conversation = getArguments().getParcelable(CONVERSATION);
		// 初始化Toolbar
		initToolbar(SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_delete_members),true);
		initMenuItem();
		RecyclerView recyclerView = (RecyclerView) $(getView(),R.id.rv_members);
		LinearLayout llBottomLayout = (LinearLayout) $(getView(),R.id.ll_bottom_container);
		initLoadingLayout(R.id.ll_loading);
		llBottomLayout.setVisibility(View.GONE);
		$(getView(),R.id.member_group_divider).setVisibility(View.GONE);
		memberAdapter = new GroupMemberAdapter();
		memberAdapter.setShowIdentityTipView(true);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
		recyclerView.setLayoutManager(linearLayoutManager);
		initDecoration(recyclerView);
		memberAdapter.setSelectChangedListener(this);
		memberAdapter.setSelectMode(GroupMemberAdapter.SelectMode.MULTI);
		recyclerView.setAdapter(memberAdapter);
		loadGroupMembers();
	}

	/**
	 * Inflates the menu layout into the toolbar's menuView, then finds the confirm button inside
	 * it; the button starts disabled so nothing can be deleted before a selection exists.
	 */
	private void initMenuItem(){
		LayoutInflater layoutInflater = LayoutInflater.from(ContextHolder.getContext());
		layoutInflater.inflate(R.layout.implus_menu_group_members,menuView);
		deleteConfirmView = (TextView) $(getView(),R.id.tv_confirm);
		deleteConfirmView.setEnabled(false);
		deleteConfirmView.setOnClickListener(this);
	}

	private void initDecoration(RecyclerView recyclerView){
		SectionDecoration decoration = SectionDecoration.Builder.init(new SectionDecoration.GroupListener() {
			@Override
			public String getGroupName(int position) {
				// Out-of-range positions give null rather than throwing.
				if(position < 0 || sectionList.size() <= position)
					return null;
				return sectionList.get(position);
			}

			@Override
			public View getGroupView(int position) {
				if(position < 0 || sectionList.size() <= position)
					return null;
				// A fresh header view is inflated for each call, and the label's TextView is
				// returned instead of the inflated root.
				View view = getLayoutInflater().inflate(R.layout.implus_recycle_item_decoration, null, false);
				TextView title = (TextView) FindViewUtils.findView(view,R.id.tv_decoration);
				title.setText(sectionList.get(position));
				return title;
			}
		}).setGroupHeight(DensityUtils.dp2px(getContext(),40.0F)).build();
		recyclerView.addItemDecoration(decoration);
	}

	@Override
	public void onChanged(List<String> selectMembers) {
		this.selectMembers = selectMembers;
		if (selectMembers != null && selectMembers.size() > 0){
			deleteConfirmView.setEnabled(true);
			deleteConfirmView.setText(SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_ok) + "(" + selectMembers.size() + ")");
		} else {
			deleteConfirmView.setEnabled(false);
			deleteConfirmView.setText(SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_ok));
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Confirm goes straight to deletion; showDeleteMemberDialog is not called on this path.
		if (id == R.id.tv_confirm) {
			deleteGroupMembers();
		}
	}

	private void loadGroupMembers(){
		showLoadingLayoutLoading();
		ThreadUtils.runOnBackgroundThread(new Runnable() {
			@Override
			public void run() {
				// The request starts from a background thread, and the callback's results are
				// posted back to the UI thread before any view or adapter is touched.
				IMPlusClient.getService(IMPlusContactService.class).getGroupMembers(conversation.getPartnerId(),new ResultCallBack<List<GroupMember>>() {
					@Override
					public void onResult(StatusCode statusCode, final List<GroupMember> groupMembers, String reason) {
						// A null or empty member list is handled the same as a failed status and
						// shows the no-data state.
						if(statusCode == StatusCode.SUCCESS && groupMembers != null && groupMembers.size() > 0) {
							ThreadUtils.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hideLoadingLayout();
									// The section labels and the adapter are both built from the
									// same sorted list, which keeps label positions aligned with
									// list rows.
									List<GroupMember> sortedGroupMembers = sortByIdentity(groupMembers);
									setSectionList(sortedGroupMembers);
									memberAdapter.updateMembers(sortedGroupMembers);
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
	 * Clears and rebuilds the labels so a reload does not append to old ones; each member gets the
	 * first matching label, checked in the order vendor agent, customer, robot, other.
	 */
	private void setSectionList(List<GroupMember> groupMembers){
		sectionList.clear();
		for (GroupMember groupMember : groupMembers) {
			if (GroupMembersUtils.isVendorAgent(groupMember))
				sectionList.add(SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_customer_service));
			else if (GroupMembersUtils.isCustomer(groupMember))
				sectionList.add(SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_visitor));
			else if (GroupMembersUtils.isRobot(groupMember))
				sectionList.add(SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_rebot));
			else
				sectionList.add(SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_other));
		}
	}

	/**
	 * Orders members into groups: master vendor agents, then ordinary vendor agents, customers,
	 * robots, then every member not yet added. For input [customer C, robot R, master agent M,
	 * other X] the result is [M, C, R, X]. Within a group the input order is kept.
	 */
	private List<GroupMember> sortByIdentity(List<GroupMember> groupMembers){
		List<GroupMember> temp = new ArrayList<>();
		for (GroupMember groupMember : groupMembers) {
			if (GroupMembersUtils.isMasterVendorAgent(groupMember))
				temp.add(groupMember);
		}
		for (GroupMember groupMember : groupMembers) {
			if (GroupMembersUtils.isOrdinaryVendorAgent(groupMember))
				temp.add(groupMember);
		}

		for (GroupMember groupMember : groupMembers) {
			if (GroupMembersUtils.isCustomer(groupMember))
				temp.add(groupMember);
		}
		for (GroupMember groupMember : groupMembers) {
			if (GroupMembersUtils.isRobot(groupMember))
				temp.add(groupMember);
		}
		for (GroupMember groupMember : groupMembers) {
			// Membership is checked with contains, so this final pass depends on GroupMember
			// equality and runs in quadratic time.
			if (!temp.contains(groupMember))
				temp.add(groupMember);
		}
		return temp;
	}

	private void showDeleteMemberDialog(){
		DialogModel.DialogModelBuilder builder = new DialogModel.DialogModelBuilder(DialogType.EXCUTE,"bbb");
		builder.setPostiveText(SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_delete))
				.setNegativeText(SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_cancel));
		builder.setDialogContext(conversation.getTitle());
		builder.setDialogTitle(SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_delete_confirm)).setBackable(true).setSpaceable(true).setHasTitle(true);
		DialogModel exchangeModel = builder.creat();
		DialogCallBackContainer listenContainer = new DialogCallBackContainer();
		// Only the positive button gets a callback; cancel just closes the dialog.
		listenContainer.positiveClickCallBack = new DialogHandleEvent() {
			@Override
			public void callBack() {
				deleteGroupMembers();
			}
		};
		DialogManager.showDialogFragment(getActivity().getSupportFragmentManager(), exchangeModel, listenContainer, this, null);
	}

	private void deleteGroupMembers(){
		// The progress dialog stays up across both server calls and is dismissed by whichever step
		// ends the chain.
		showProgressDialog(SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_deleting));
		// Finishing the conversation for the selected members must succeed before they are removed
		// from the group; on success the second request is started directly from this callback's
		// thread.
		IMPlusClient.getService(IMPlusConversationService.class).finishConversation(conversation,conversation.getSessionId(), selectMembers, new ResultCallBack() {
			@Override
			public void onResult(StatusCode statusCode, Object o, String s) {
				if (statusCode == StatusCode.SUCCESS)
					realDeleteGroupMembers();
				else {
					// On failure the toast is posted to the UI thread, and the members stay in the
					// group.
					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
							ToastUtils.showCustomImgToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_delete_failed), R.drawable.implus_fail_emoji);
						}
					});
				}
			}
		});
	}

	private void realDeleteGroupMembers(){
		// Removes the selected members from the group identified by the conversation's partner id,
		// using the same selection that was passed to finishConversation.
		IMPlusClient.getService(IMPlusContactService.class).deleteGroupMembers(conversation.getPartnerId(), selectMembers, new ResultCallBack() {
			@Override
			public void onResult(final StatusCode statusCode, Object o, String s) {
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						// Only success shows the toast, notifies other screens through the event
						// bus and closes the fragment; on any other status just the progress
						// dialog is dismissed and the list stays open.
						if (statusCode == StatusCode.SUCCESS) {
							ToastUtils.showCustomImgToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(),R.string.key_implus_delete_success), R.drawable.implus_success_icon);
							EventBusManager.post(new MemberOperationEvent(MemberOperationEvent.Operation.DELETE));
							dismissSelf();
						}
					}
				});
			}
		});
	}
}
