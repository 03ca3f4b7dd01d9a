/*
 * Shows a conversation's members as grid cells. updateMembers copies in a new list and redraws
 * everything. Two placeholder entries, FakeGroupMemberAdd and FakeGroupMemberDel, are drawn as
 * invite and delete buttons, and their taps go to ExtraClickListener. Real members show a display
 * name chosen by priority, a default avatar and a role badge that depends on whether they are the
 * main agent, an ordinary agent or a customer.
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
import com.ctrip.implus.lib.model.FakeGroupMemberAdd;
import com.ctrip.implus.lib.model.FakeGroupMemberDel;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.utils.GroupMembersUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看会话成员时，以网格展示会话成员。
 */

public class MemberGridAdapter extends RecyclerView.Adapter<MemberGridAdapter.MemberItemHolder> {

    /**
     * Receives taps on the invite and delete placeholder cells.
     */
    public interface ExtraClickListener {
        void onInviteMemberClick();
        void onDeleteMemberClick();
    }

    private Context mContext;
    /**
     * The adapter's own list. updateMembers copies the contents in, so later changes to the
     * caller's list do not reach the grid.
     */
    private List<GroupMember> members;
    private ExtraClickListener listener;

    public MemberGridAdapter(Context context) {
        mContext = context;
        members = new ArrayList<>();
    }

    /**
     * Replaces all entries and redraws the whole grid.
     */
    public void updateMembers(List<GroupMember> gridList) {
        members.clear();
        members.addAll(gridList);
        notifyDataSetChanged();
    }

    /**
     * Must be set before an invite or delete cell can be tapped, because those click handlers call
     * the listener without a null check.
     */
    public void setExtraClickListener(ExtraClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MemberItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.implus_grid_item_group_member, parent, false);
        return new MemberItemHolder(view);
    }

    @Override
    public void onBindViewHolder(MemberItemHolder holder, int position) {
        // A null entry is not bound at all, so its cell keeps whatever the recycled view last
        // showed.
        GroupMember member = members.get(position);
        if (member != null) {
            // The placeholders are checked before real members; each hides the role badge and sets
            // a fixed icon and label.
            if (member instanceof FakeGroupMemberAdd) {//"添加"模式，为表示给转入组会话的图标。
                holder.tvUserName.setText(SharkI18NManager.getInstance().getI18NString(mContext,R.string.key_implus_invite));
                holder.ivAvatar.setImageResource(R.drawable.implus_invite_member_icon);
                holder.tvIdentityTip.setVisibility(View.GONE);
                holder.itemContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onInviteMemberClick();
                    }
                });
            } else if (member instanceof FakeGroupMemberDel) {
                holder.tvUserName.setText(SharkI18NManager.getInstance().getI18NString(mContext,R.string.key_implus_delete));
                holder.ivAvatar.setImageResource(R.drawable.implus_delete_member_icon);
                holder.tvIdentityTip.setVisibility(View.GONE);
                holder.itemContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onDeleteMemberClick();
                    }
                });
            } else { //普通联系人的处理如下。
                // Clears a click handler that a recycled placeholder cell may have left, so
                // tapping a real member does nothing.
                holder.itemContentView.setOnClickListener(null);

                //如果有备注名显示，展示备注名，否则展示昵称，否则展示id。
                if (StringUtils.isNotEmpty(member.getRemarkName())) {
                    holder.tvUserName.setText(member.getRemarkName());
                } else if (StringUtils.isNotEmpty(member.getUserNickName())) {
                    holder.tvUserName.setText(member.getUserNickName());
                } else {
                    holder.tvUserName.setText(StringUtils.encryptUID(member.getUserId()));
                }
                // The main agent, from either side, gets the agent default avatar and the
                // owner-style badge.
                if (GroupMembersUtils.isMasterVendorAgent(member) || GroupMembersUtils.isMasterCtripAgent(member)) { //群主，待展示身份。
                    IMImageLoaderUtil.displayRoundImage(member.getUserAvatar(), holder.ivAvatar
                            , R.mipmap.implus_common_default_agent_avatar, R.mipmap.implus_common_default_agent_avatar);
                    holder.tvIdentityTip.setVisibility(View.VISIBLE);
                    holder.tvIdentityTip.setBackground(mContext.getResources().getDrawable(R.drawable.implus_shape_round_rect_owner));
                    holder.tvIdentityTip.setText(SharkI18NManager.getInstance().getI18NString(mContext,R.string.key_implus_main_customer_service));
                } else if (GroupMembersUtils.isOrdinaryVendorAgent(member) || GroupMembersUtils.isOrdinaryCtripAgent(member)) { //成员，待展示身份
                    IMImageLoaderUtil.displayRoundImage(member.getUserAvatar(), holder.ivAvatar
                            , R.mipmap.implus_common_default_agent_avatar, R.mipmap.implus_common_default_agent_avatar);
                    holder.tvIdentityTip.setVisibility(View.VISIBLE);
                    holder.tvIdentityTip.setBackground(mContext.getResources().getDrawable(R.drawable.implus_shape_round_rect));
                    holder.tvIdentityTip.setText(SharkI18NManager.getInstance().getI18NString(mContext,R.string.key_implus_customer_service));
                } else { //普通用户不需要展示身份。
                    IMImageLoaderUtil.displayRoundImage(member.getUserAvatar(), holder.ivAvatar
                            , R.mipmap.implus_common_default_customer_avatar, R.mipmap.implus_common_default_customer_avatar);
                    holder.tvIdentityTip.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * Holds the four views of a grid cell, looked up once.
     */
    static class MemberItemHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemContentView;
        private ImageView ivAvatar;
        private TextView tvUserName;
        private TextView tvIdentityTip;

        MemberItemHolder(View itemView) {
            super(itemView);
            itemContentView = (RelativeLayout) FindViewUtils.findView(itemView, R.id.rl_item_view);
            ivAvatar = (ImageView) FindViewUtils.findView(itemView, R.id.iv_avatar);
            tvUserName = (TextView) FindViewUtils.findView(itemView, R.id.tv_username);
            tvIdentityTip = (TextView) FindViewUtils.findView(itemView, R.id.tv_identity_tip);
        }
    }
}
