/*
 * Bottom dialog listing the contacts already chosen for an invite, with a running count and a
 * confirm button. Toggling a row edits the static selection lists in InviteMemberFragment, which
 * this dialog shares with that fragment. The adapter is refreshed from those lists, and the dialog
 * closes once they are empty. Confirm hands the adapter's selected member ids to
 * OnConfirmClickListener. Tapping a work-status row fetches the agent's schedule and shows it in
 * WorkScheduleShowDialog.
 */
package com.ctrip.implus.kit.view.widget.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.InviteMemberListAdapter;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.fragment.InviteMemberFragment;
import com.ctrip.implus.kit.view.widget.RecyclerViewDecoration;
import com.ctrip.implus.kit.view.widget.customrecyclerview.CustomRecyclerView;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.InviteContact;
import com.ctrip.implus.lib.network.model.WorkingScheduleInfo;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.List;

/**
 * function:已选联系人列表弹窗
 */
public class InviteSelectedDialog extends BaseBottomDialog implements InviteMemberListAdapter.OnItemClickListener, View.OnClickListener {
    private OnConfirmClickListener clickListener;
    private TextView tvSelectedNum;
    private InviteMemberListAdapter adapter;
    private Context context;
    /**
     * Optional. When set, its biz type is passed to the schedule dialog.
     */
    private Conversation conversation;
    private View dialogView;
    
    public InviteSelectedDialog(@NonNull Context context) {
        super(context);
        getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        // Kept for the failure toast in showWorkSchedule.
        this.context = context;
    }
    
    /**
     * Override of the BaseBottomDialog view hook. It assigns tvSelectedNum and adapter, which
     * updateContacts and the click handlers rely on.
     */
    @Override
    View getDialogView(Context context) {
        dialogView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.implus_dialog_invite_selected, null);
        CustomRecyclerView rvInviteSelected = FindViewUtils.findView(dialogView, R.id.rv_invite_selected);
        tvSelectedNum = FindViewUtils.findView(dialogView, R.id.tv_selected_number);
        tvSelectedNum.setOnClickListener(this);
        TextView tvConfirm = FindViewUtils.findView(dialogView, R.id.tv_selected_confirm);
        tvConfirm.setOnClickListener(this);
        RecyclerViewDecoration decoration = new RecyclerViewDecoration();
        // Draws a divider of size 1 in colour 0xFFDDDDDD between rows.
        decoration.setSize(1);
        decoration.setColor(0XFFDDDDDD);
        rvInviteSelected.setLayoutManager(new LinearLayoutManager(getContext()));
        rvInviteSelected.addItemDecoration(decoration);
        // The list is capped at 80% of the display height, e.g. 1600 px on a 2000 px display, so a
        // long selection scrolls.
        rvInviteSelected.setMaxHeight((int) (0.8 * DensityUtils.getDisplayHeightPixelsNew(context)));
        adapter = new InviteMemberListAdapter(R.layout.implus_recycle_item_invite_member, getContext());
        // This dialog is registered for both selection changes and row clicks from the adapter.
        adapter.setSelectChangedListener(this);
        rvInviteSelected.setAdapter(adapter);
        return dialogView;
    }

    public InviteMemberListAdapter getAdapter() {
        return adapter;
    }

    /**
     * datas must not be null, since its size fills the count label after it is handed to the
     * adapter.
     */
    public void updateContacts(List<InviteContact> datas) {
        adapter.setDataList(datas);
        tvSelectedNum.setText(String.format(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_select_people), datas.size()));
    }
    
    public void setInviteClickListener(OnConfirmClickListener listener) {
        this.clickListener = listener;
    }
    
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }
    
    @Override
    public void onSelectChanged(List<String> contactIds) {
        // Keeps the count label in step with the adapter's selection. A null list leaves the label
        // unchanged.
        if (contactIds != null) {
            tvSelectedNum.setText(
                    String.format(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_select_people), contactIds.size()));
        }
    }
    
    @Override
    public void onInviteMemberClick(InviteContact agentContent) {
        // A tap toggles membership. An already-selected contact is removed, otherwise it is added.
        // The id list changes only when the contact has a non-empty id.
        if (agentContent != null) {
            if (InviteMemberFragment.selectedInviteContacts.contains(agentContent)) {
                InviteMemberFragment.selectedInviteContacts.remove(agentContent);
            } else {
                InviteMemberFragment.selectedInviteContacts.add(agentContent);
            }

            String contactId = agentContent.getContactId();
            if (StringUtils.isNotEmpty(contactId)) {
                if (InviteMemberFragment.selectedMemberIds.contains(contactId)) {
                    InviteMemberFragment.selectedMemberIds.remove(contactId);
                } else {
                    InviteMemberFragment.selectedMemberIds.add(contactId);
                }
            }

            // Once the last contact is removed the dialog closes instead of showing an empty list.
            // Otherwise the adapter is reloaded from the shared list.
            if (InviteMemberFragment.selectedInviteContacts.size() > 0) {
                adapter.setDataList(InviteMemberFragment.selectedInviteContacts);
            } else {
                dismiss();
            }
        }
    }
    
    @Override
    public void onWorkStatusClick(InviteContact contact) {
        if (contact != null) {
            showWorkSchedule(contact);
        }
    }
    
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Tapping the count label doubles as a close button.
        if (id == R.id.tv_selected_number) {
            dismiss();
        } else if (id == R.id.tv_selected_confirm) {
            // Confirm needs at least one member selected in the adapter; with none it shows a
            // toast and stays open.
            if (adapter.getSelectMembers().size() > 0) {
                if (clickListener != null) {
                    clickListener.onConfirmClick(adapter.getSelectMembers());
                }
                dismiss();
            } else {
                ToastUtils.showShortToast(view.getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_choose_customer_service));
            }
        }
    }
    
    private void showWorkSchedule(final InviteContact contact){
        // The schedule arrives through an asynchronous callback, so the handling is posted to the
        // UI thread before any dialog or toast is shown.
        IMPlusClient.getService(IMPlusAgentService.class).getAgentWorkingSchedule(contact.getContactId(), new ResultCallBack<WorkingScheduleInfo>() {
            @Override
            public void onResult(final StatusCode statusCode, final WorkingScheduleInfo workingScheduleInfo, final String reason) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success the schedule dialog gets the contact, the schedule, the
                        // conversation's biz type if one was set, and the job position. Any other
                        // status shows a failure toast.
                        if(statusCode == StatusCode.SUCCESS){
                            WorkScheduleShowDialog dialog = new WorkScheduleShowDialog(getContext());
                            dialog.updateAgentInfo(contact);
                            dialog.updateWorkSchedule(workingScheduleInfo);
                            if(conversation != null) {
                                dialog.setBizType(conversation.getBizType());
                            }
                            dialog.setJobPosition(contact.getJobPosition());
                            dialog.show();
                        } else {
                            ToastUtils.showShortToast(context, SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_get_work_time_failed));
                        }
                    }
                });
            }
        });
    }
    
    public interface OnConfirmClickListener {
        void onConfirmClick(List<String> ids);
    }
}
