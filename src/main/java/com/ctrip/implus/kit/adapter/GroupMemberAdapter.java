/*
 * Shows group members in a RecyclerView and, outside NONE mode, keeps a list of checked member
 * uids. updateMembers copies the given list into members and prunes the selection to uids still
 * present. onBindViewHolder picks each row's name, placeholder avatar and identity tip, then
 * either disables taps or attaches a handler that toggles the row's uid. The selection lives only
 * in this adapter and is kept when setSelectMode changes the mode. Each toggle rebinds every row
 * and hands the listener a copy of the selection.
 */
package com.ctrip.implus.kit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.utils.GroupMembersUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Group member list. Rows show avatar, name (remark name, then nick name, then the masked uid)
 * and optionally the agent identity tip. In SINGLE or MULTI mode a tap selects the member and the
 * listener gets the uids of all selected members.
 */
public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.MemberItemHolder> {

    /**
     * In SINGLE mode, tapping an unselected row replaces the selection; in MULTI mode, it adds to
     * the selection.
     */
    public enum SelectMode {
        NONE, SINGLE, MULTI
    }

    /**
     * Gets a fresh copy of the selected uids after each tap, so keeping or changing that list
     * never alters the adapter's selection.
     */
    public interface OnGroupMemberSelectChangedListener {
        void onChanged(List<String> selectMembers);
    }

    private final List<GroupMember> members = new ArrayList<>();
    /**
     * Uids of checked members in tap order; updateMembers keeps only those still among the current
     * members.
     */
    private final List<String> selectMembers = new ArrayList<>();
    private SelectMode selectMode = SelectMode.NONE;
    private boolean showIdentityTipView;
    private OnGroupMemberSelectChangedListener selectChangedListener;

    public void setSelectMode(SelectMode selectMode) {
        // A null mode is stored as NONE, so the binding code never sees null.
        this.selectMode = selectMode == null ? SelectMode.NONE : selectMode;
        // Every row is rebound because the mode decides whether check icons show and whether rows
        // react to taps.
        notifyDataSetChanged();
    }

    public void setShowIdentityTipView(boolean showIdentityTipView) {
        // No refresh is triggered here, so the new value shows only on rows bound afterwards.
        this.showIdentityTipView = showIdentityTipView;
    }

    public void setSelectChangedListener(OnGroupMemberSelectChangedListener listener) {
        this.selectChangedListener = listener;
    }

    /**
     * Replaces the rows; selections of members no longer listed are dropped.
     */
    public void updateMembers(List<GroupMember> groupMembers) {
        members.clear();
        if (groupMembers != null) {
            members.addAll(groupMembers);
        }
        // Current uids let retainAll drop choices for members who left; e.g. selected [a, b] with
        // new members [b, c] leaves [b].
        List<String> uids = new ArrayList<>();
        for (GroupMember member : members) {
            uids.add(member.getUserId());
        }
        selectMembers.retainAll(uids);
        notifyDataSetChanged();
    }

    @Override
    public MemberItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.implus_recycle_item_group_member, parent, false);
        return new MemberItemHolder(view);
    }

    @Override
    public void onBindViewHolder(MemberItemHolder holder, int position) {
        final GroupMember member = members.get(position);
        Context context = holder.itemView.getContext();
        // The remark name wins over the nick name; the uid goes through StringUtils.encryptUID
        // only when both are empty.
        if (StringUtils.isNotEmpty(member.getRemarkName())) {
            holder.tvUserName.setText(member.getRemarkName());
        } else if (StringUtils.isNotEmpty(member.getUserNickName())) {
            holder.tvUserName.setText(member.getUserNickName());
        } else {
            holder.tvUserName.setText(StringUtils.encryptUID(member.getUserId()));
        }
        // isAgent includes both master kinds, so every master also gets the agent placeholder
        // avatar.
        boolean isMaster = GroupMembersUtils.isMasterVendorAgent(member) || GroupMembersUtils.isMasterCtripAgent(member);
        boolean isAgent = isMaster || GroupMembersUtils.isOrdinaryVendorAgent(member) || GroupMembersUtils.isOrdinaryCtripAgent(member);
        int defaultAvatar = isAgent ? R.mipmap.implus_common_default_agent_avatar : R.mipmap.implus_common_default_customer_avatar;
        IMImageLoaderUtil.displayRoundImage(member.getUserAvatar(), holder.ivAvatar, defaultAvatar, defaultAvatar);
        // Skipped when the tip view was not found in the row, so binding still works without it.
        if (holder.tvIdentityTip != null) {
            if (showIdentityTipView && isAgent) {
                holder.tvIdentityTip.setVisibility(View.VISIBLE);
                // Master agents get the owner background and the main customer service label;
                // other agents get the plain ones.
                holder.tvIdentityTip.setBackground(context.getResources().getDrawable(isMaster ? R.drawable.implus_shape_round_rect_owner : R.drawable.implus_shape_round_rect));
                holder.tvIdentityTip.setText(SharkI18NManager.getInstance().getI18NString(context, isMaster ? R.string.key_implus_main_customer_service : R.string.key_implus_customer_service));
            } else {
                holder.tvIdentityTip.setVisibility(View.GONE);
            }
        }
        if (selectMode == SelectMode.NONE) {
            holder.ivCheckState.setVisibility(View.GONE);
            // Holders are recycled, so the listener must be cleared; otherwise a row bound earlier
            // in select mode would still toggle selection.
            holder.itemContentView.setOnClickListener(null);
            return;
        }
        holder.ivCheckState.setVisibility(View.VISIBLE);
        // The icon shows checked exactly when this member's uid is in selectMembers.
        holder.ivCheckState.setBackgroundResource(selectMembers.contains(member.getUserId()) ? R.drawable.implus_ic_select : R.drawable.implus_select_none);
        holder.itemContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The uid comes from the member captured at bind time; tapping an already selected
                // row removes it.
                String uid = member.getUserId();
                if (selectMembers.contains(uid)) {
                    selectMembers.remove(uid);
                } else {
                    // The earlier choice is cleared first, so after this tap the list holds only
                    // the new uid.
                    if (selectMode == SelectMode.SINGLE) {
                        selectMembers.clear();
                    }
                    selectMembers.add(uid);
                }
                // A full refresh also redraws the row that lost its check in SINGLE mode.
                notifyDataSetChanged();
                if (selectChangedListener != null) {
                    selectChangedListener.onChanged(new ArrayList<>(selectMembers));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * Holds the row's views, looked up once when the holder is created and reused on every bind.
     */
    static class MemberItemHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemContentView;
        private ImageView ivAvatar;
        private TextView tvUserName;
        private TextView tvIdentityTip;
        private ImageView ivCheckState;

        MemberItemHolder(View itemView) {
            super(itemView);
            itemContentView = (RelativeLayout) FindViewUtils.findView(itemView, R.id.rl_item_view);
            ivAvatar = (ImageView) FindViewUtils.findView(itemView, R.id.iv_avatar);
            tvUserName = (TextView) FindViewUtils.findView(itemView, R.id.tv_username);
            tvIdentityTip = (TextView) FindViewUtils.findView(itemView, R.id.tv_identity_tip);
            ivCheckState = (ImageView) FindViewUtils.findView(itemView, R.id.iv_check_state);
        }
    }
}
