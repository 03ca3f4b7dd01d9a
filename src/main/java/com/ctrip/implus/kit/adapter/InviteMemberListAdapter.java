/*
 * Shows the contacts that can be invited into a conversation, in two kinds of row: skill-group
 * rows for entries that carry a SkillGroup, and contact rows for the rest. A contact row shows the
 * avatar, name, state icon, work status, job position and skill group, and colours any text that
 * matches the search keyword. Tapping a selectable contact row adds or removes its id in
 * selectMembers and its object in selectContact, then reports both to the listener. A contact
 * cannot be selected while it is offline or already matches an entry in groupMembers. The keyword,
 * group members, skill-group prefix and selection are plain fields read on every bind, so a change
 * shows only after the rows are rebound.
 */
package com.ctrip.implus.kit.adapter;

import android.common.lib.imageloader.ImageLoaderManager;
import android.common.lib.imageloader.core.DisplayImageOptions;
import android.common.lib.imageloader.fresco.RoundParams;
import android.common.lib.logcat.L;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.customrecyclerview.CustomRecyclerViewAdapter;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.InviteContact;
import com.ctrip.implus.lib.network.model.SkillGroup;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.AgentWorkStatus;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 转入组会话，邀请成员，以及选择会话成员的方法
 */

public class InviteMemberListAdapter extends CustomRecyclerViewAdapter<InviteContact> {

    /**
     * Callbacks to the host screen. On a row tap, onSelectChanged receives the adapter's own
     * selectMembers list. From updateSelectMembers it receives the list the caller passed in.
     */
    public interface OnItemClickListener {
        void onSelectChanged(List<String> memebers);//已经选择了的回调

        void onWorkStatusClick(InviteContact contact);//点击了工作状态的回调

        void onInviteMemberClick(InviteContact contact);
    }


    /**
     * Contact ids of the selected rows; selectContact below holds the matching objects. Row taps
     * change both lists together, but updateSelectMembers and updateSelectContact each replace
     * only one, so callers must keep them in step.
     */
    private List<String> selectMembers = new ArrayList<>();//返回选中的联系人
    private List<InviteContact> selectContact = new ArrayList<>();//返回选中的联系人
    private OnItemClickListener selectChangedListener;

    /**
     * Members already in the conversation. A contact whose id equals a member's userId, ignoring
     * case, is shown as not selectable. Null or empty means no contact is excluded.
     */
    private List<GroupMember> groupMembers;
    /**
     * When non-empty, every contact row shows this label instead of the contact's own skill group.
     */
    private String skillGroupFullName;
    /**
     * Search text. When non-empty, matching parts of the name, job position, skill group and
     * skill-group name are coloured.
     */
    private String keyword;

    /**
     * View type that onCreateViewHolder checks to tell skill-group rows apart from the base
     * adapter's own types.
     */
    private final static int TYPE_SKILL_GROUP = 12313;

    public InviteMemberListAdapter(int layoutId, Context context) {
        super(layoutId, context);

    }

    public void setSelectChangedListener(OnItemClickListener selectChangedListener) {
        this.selectChangedListener = selectChangedListener;

    }

    public void setGroupMembers(List<GroupMember> groupMembers) {
        this.groupMembers = groupMembers;
    }

    /**
     * Returns the live list, not a copy, so a caller that edits it also changes which rows show as
     * selected.
     */
    public List<String> getSelectMembers() {
        return selectMembers;
    }

    public List<InviteContact> getSelectContact() {
        return selectContact;
    }

    public void setSkillGroupFullName(String skillGroupFullName) {
        this.skillGroupFullName = skillGroupFullName;
    }

    /**
     * Replaces the selected ids. Only when isExecuteListener is true are the rows redrawn and the
     * listener told. Otherwise the new selection shows only on the next bind.
     */
    public void updateSelectMembers(List<String> members, boolean isExecuteListener) {
        this.selectMembers.clear();
        this.selectMembers.addAll(members);

        if (isExecuteListener) {
            notifyDataSetChanged();
            if (selectChangedListener != null) {
                selectChangedListener.onSelectChanged(members);
            }
        }

    }

    /**
     * Replaces the selected contact objects with no redraw and no callback; selectMembers is left
     * as it is.
     */
    public void updateSelectContact(List<InviteContact> contact) {
        this.selectContact.clear();
        this.selectContact.addAll(contact);
    }

    /**
     * Has no effect on visible rows until the caller refreshes the adapter.
     */
    public void setSearchKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh;
        // Skill-group rows are inflated here from their own layout; every other view type is built
        // by the base adapter.
        if (viewType == TYPE_SKILL_GROUP) {
            View itemViewGroup = LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.implus_recycle_item_skill_group, viewGroup, false);
            vh = new SkillGroupVH(itemViewGroup);
        } else {
            vh = super.onCreateViewHolder(viewGroup, viewType);
        }
        return vh;
    }

    @Override
    public RecyclerView.ViewHolder setItemViewHolder(View view) {
        return new ContentVH(view);
    }

    @Override
    public void initItemView(final RecyclerView.ViewHolder holder,
                             int posion,
                             final InviteContact entity) {
        // This cast holds only for holders made by setItemViewHolder; skill-group holders never
        // reach this method through onBindViewHolder below.
        final ContentVH vh = (ContentVH) holder;

        if (entity != null) {

            //备注：监听事件设置，与状态显示。

            //处理可是状态的回调
            boolean isAllowSelectClick;
            // The offline check runs first. An offline contact gets the not-allowed icon even if
            // its id is still in selectMembers.
            if (entity.getAgentState() == AgentState.OFFLINE) { //该联系人下线
                isAllowSelectClick = false;
                ((ContentVH) holder).ivCheckedState.setBackgroundResource(R.drawable.implus_select_not_allow);
            } else if (isContactInGroupMember(entity.getContactId())) {  //该联系人在群里
                isAllowSelectClick = false;
                ((ContentVH) holder).ivCheckedState.setBackgroundResource(R.drawable.implus_select_not_allow);
            } else { //该联系人不在群里

                // For example, a contact that is busy, not in the group and whose id is in
                // selectMembers gets the selected icon and a working click handler.
                isAllowSelectClick = true;

                //根据选中工作人员的list，展示选择状态
                if (selectMembers.contains(entity.getContactId())) {  //如果已经选中了
                    ((ContentVH) holder).ivCheckedState.setBackgroundResource(R.drawable.implus_ic_select);
                } else {  //如果没有选中
                    ((ContentVH) holder).ivCheckedState.setBackgroundResource(R.drawable.implus_select_none);
                }

            }

            //处理用户头像
            String avatarUrl = entity.getAvatar(); //控件的显示
            // The default agent avatar is used when the URL is empty, while the image loads and
            // when loading fails.
            DisplayImageOptions avatarOption = new DisplayImageOptions.Builder()
                    .setRoundParams(new RoundParams(DensityUtils.dp2px(ContextHolder.getContext(), 30f), 0, 0))
                    .showImageForEmptyUri(R.mipmap.implus_common_default_agent_avatar)
                    .showImageOnFail(R.mipmap.implus_common_default_agent_avatar)
                    .showImageOnLoading(R.mipmap.implus_common_default_agent_avatar)
                    .build();
            ImageLoaderManager.getInstance().displayImage(avatarUrl, ((ContentVH) holder).ivAvatar, avatarOption);

            //处理联系人名词，展示联系人或者id,加密操作
            if (StringUtils.isNotEmpty(entity.getNick())) {
                if (StringUtils.isNotEmpty(keyword)) {
                    ((ContentVH) holder).tvName.setText(getSpannableString(entity.getNick(), keyword));
                } else {
                    ((ContentVH) holder).tvName.setText(entity.getNick());
                }

            } else {
                ((ContentVH) holder).tvName.setText(StringUtils.encryptUID(entity.getContactId()));
            }

            //处理联系人状态
            AgentState agentState = entity.getAgentState();
            // A missing state is drawn with the off-work icon.
            if (agentState == null) {
                agentState = AgentState.OFF_WORK;
            }
            // The off-work icon is also the value kept for any state the switch does not list.
            int drawableId = R.mipmap.implus_icon_agent_state_off_work;
            switch (agentState) {
                case IDLE:
                case NO_DISTURB:
                    drawableId = R.mipmap.implus_icon_agent_state_idle;
                    break;
                case BUSY:
                    drawableId = R.mipmap.implus_icon_agent_state_busy;
                    break;
                case LEAVE:
                    drawableId = R.mipmap.implus_icon_agent_state_leave;
                    break;
                case OFF_WORK:
                case OFFLINE:
                case LOGOUT:
                    drawableId = R.mipmap.implus_icon_agent_state_off_work;
                    break;
            }
            ((ContentVH) holder).ivAgentState.setImageResource(drawableId);

            //进行选择的点击监听
            if (isAllowSelectClick) {
                // A click handler is attached only to selectable rows. Otherwise the listener is
                // cleared below, so a recycled view that last held a selectable contact cannot
                // toggle this one.
                if (selectMembers.contains(entity.getContactId())) {
                    ((ContentVH) holder).ivCheckedState.setBackgroundResource(R.drawable.implus_ic_select);
                } else {
                    ((ContentVH) holder).ivCheckedState.setBackgroundResource(R.drawable.implus_select_none);
                }

                //点击事件
                ((ContentVH) holder).itemContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Toggles the selection in both lists and swaps the icon at once, without
                        // notifyDataSetChanged. Removing from selectContact depends on how
                        // InviteContact defines equality. After the toggle, onSelectChanged and
                        // then onInviteMemberClick are called.
                        if (selectMembers.contains(entity.getContactId())) {
                            selectMembers.remove(entity.getContactId());
                            selectContact.remove(entity);

                            ((ContentVH) holder).ivCheckedState.setBackgroundResource(R.drawable.implus_select_none);
                        } else {
                            selectMembers.add(entity.getContactId());
                            selectContact.add(entity);

                            ((ContentVH) holder).ivCheckedState.setBackgroundResource(R.drawable.implus_ic_select);
                        }

                        //回调处理。
                        if (selectChangedListener != null) {
                            selectChangedListener.onSelectChanged(selectMembers);
                            selectChangedListener.onInviteMemberClick(entity);
                        }

                    }
                });

            } else {
                ((ContentVH) holder).itemContentView.setOnClickListener(null);
            }

            // OFF shows grey text and WORK dark text. Any other value, null included, clears the
            // text and leaves the colour the recycled view last had.
            if (entity.getWorkStatus() == AgentWorkStatus.OFF) {
                vh.workStatusView.setTextColor(Color.parseColor("#AAAAAA"));
                vh.workStatusView.setText(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_off_work));
            } else if (entity.getWorkStatus() == AgentWorkStatus.WORK) {
                vh.workStatusView.setTextColor(Color.parseColor("#111111"));
                vh.workStatusView.setText(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_on_work));
            } else {
                vh.workStatusView.setText("");
            }

            // The work-status area reports taps for every contact, whether or not it can be
            // selected.
            vh.workStatusContainerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectChangedListener != null) {
                        selectChangedListener.onWorkStatusClick(entity);
                    }
                }
            });

            //处理联系人职级
            if (StringUtils.isNotEmpty(entity.getJobPosition())) { //职级不为空
                ((ContentVH) holder).dividerView.setVisibility(View.VISIBLE);
                ((ContentVH) holder).tvJobPosition.setVisibility(View.VISIBLE); //展示职级

                // The job position and its divider are shown or hidden together, depending on
                // whether the position is empty.
                if (StringUtils.isNotEmpty(keyword)) {
                    ((ContentVH) holder).tvJobPosition.setText(getSpannableString(entity.getJobPosition(), keyword));
                } else {
                    ((ContentVH) holder).tvJobPosition.setText(entity.getJobPosition());
                }
            } else {
                ((ContentVH) holder).dividerView.setVisibility(View.GONE);
                ((ContentVH) holder).tvJobPosition.setVisibility(View.GONE); //不展示职级
            }

            //处理联系人技能组
            String skillGroupName = "";
            // For example, with skillGroupFullName set to "A", a contact whose own skill group is
            // "B" still shows "A". When it is empty, each contact shows its own.
            if (StringUtils.isNotEmpty(this.skillGroupFullName)) { //外面设置的前缀技能组
                skillGroupName = this.skillGroupFullName;
            } else {
                skillGroupName = entity.getSkillGroupFullName();
            }
            if (StringUtils.isNotEmpty(skillGroupName)) {
                ((ContentVH) holder).tvSkillGroup.setVisibility(View.VISIBLE);
                if (StringUtils.isNotEmpty(keyword)) {
                    ((ContentVH) holder).tvSkillGroup.setText(getSpannableString(skillGroupName, keyword));
                } else {
                    ((ContentVH) holder).tvSkillGroup.setText(skillGroupName);
                }
            } else {
                ((ContentVH) holder).tvSkillGroup.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int posion) {
        // Skill-group rows are bound here without calling the base method. The department label is
        // shown only while a keyword is set.
        if (holder instanceof SkillGroupVH) {
            SkillGroup entity = getDataList().get(posion).getSkillGroup();
            if (entity != null) {
                if (StringUtils.isNotEmpty(keyword)) {
                    SpannableString string = getSpannableString(entity.getSkillGroupName(), keyword);
                    ((SkillGroupVH) holder).tvDepartment.setVisibility(View.VISIBLE);
                    ((SkillGroupVH) holder).tvContent.setText(string);
                } else {
                    ((SkillGroupVH) holder).tvDepartment.setVisibility(View.GONE);
                    ((SkillGroupVH) holder).tvContent.setText(entity.getSkillGroupName());
                }

                // The click handler is attached only if a listener exists at bind time. Inside it,
                // getAdapterPosition gives the row's current position, so a row that has moved
                // since binding reports the right item.
                if (getOnRecyclerViewItemClickListener() != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (getOnRecyclerViewItemClickListener() != null) {
                                final int pos = holder.getAdapterPosition();
                                getOnRecyclerViewItemClickListener().onItemClick(v, pos, getObject(pos));
                            }
                        }
                    });
                }
            }
        } else {
            super.onBindViewHolder(holder, posion);
        }
    }

    @Override
    public boolean isPullRefreshHeader() {
        return false;
    }

    @Override
    public int getItemViewType(int positionStart) {
        // Any row with a SkillGroup is a skill-group row, whatever else the contact holds. The
        // load-more footer row lies past the data and is typed by the base adapter.
        return positionStart < getDataList().size() && getDataList().get(positionStart).getSkillGroup() != null ? TYPE_SKILL_GROUP : super.getItemViewType(positionStart);
    }

    /**
     * Holds the contact-row views, looked up once when the holder is created.
     */
    private class ContentVH extends RecyclerView.ViewHolder {

        TextView tvName; //联系人的名称
        ImageView ivCheckedState;//联系人是否可以选择
        ImageView ivAgentState;  //联系人状态
        ImageView ivAvatar;      //联系人头像
        RelativeLayout itemContentView;
        LinearLayout workStatusContainerView;
        TextView workStatusView;  //工作状态
        TextView tvJobPosition;   //职级
        TextView tvSkillGroup;    //技能组
        View dividerView;  //分割线


        ContentVH(View itemView) {
            super(itemView);

            tvName = (TextView) FindViewUtils.findView(itemView, R.id.tv_username);
            ivCheckedState = (ImageView) FindViewUtils.findView(itemView, R.id.iv_check_state);
            ivAgentState = (ImageView) FindViewUtils.findView(itemView, R.id.iv_agent_state);
            ivAvatar = (ImageView) FindViewUtils.findView(itemView, R.id.iv_avatar);
            itemContentView = (RelativeLayout) FindViewUtils.findView(itemView, R.id.rl_item_view);
            workStatusContainerView = (LinearLayout)FindViewUtils.findView(itemView, R.id.ll_work_status_container);
            workStatusView = (TextView) FindViewUtils.findView(itemView, R.id.tv_work_status);
            tvJobPosition = (TextView) FindViewUtils.findView(itemView, R.id.tv_job_position);
            tvSkillGroup = (TextView) FindViewUtils.findView(itemView, R.id.tv_skill_group);
            dividerView = FindViewUtils.findView(itemView, R.id.divider_name_job);
        }
    }

    /**
     * Holds the two text views of a skill-group row.
     */
    private class SkillGroupVH extends RecyclerView.ViewHolder {
        TextView tvContent;
        TextView tvDepartment;

        SkillGroupVH(View view) {
            super(view);
            tvContent = (TextView) FindViewUtils.findView(view, R.id.tv_skill_group_name);
            tvDepartment = (TextView) FindViewUtils.findView(view, R.id.tv_department);
        }
    }

    /**
     * A lowercase contains check decides whether any matching is needed. If so, every literal
     * occurrence of the keyword is found with case ignored and given a fixed foreground colour.
     * For example, content "Lily Li" with keyword "li" colours positions 0–2 and 5–7. Any
     * exception is logged and the text is returned with whatever spans were already added.
     */
    private SpannableString getSpannableString(String content, String keyWord) {
        SpannableString sp = new SpannableString(content);
        String strTemp = content.toLowerCase();
        String keyTemp = keyWord.toLowerCase();
        if (strTemp.contains(keyTemp)) {
            try {
                // 关键字按字面匹配，不作为正则表达式
                Pattern p = Pattern.compile(Pattern.quote(keyTemp), Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(sp);
                while (m.find()) {
                    int start = m.start();
                    int end = m.end();
                    sp.setSpan(new ForegroundColorSpan(0xFF2C7AFF), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                L.exception(e);
            }
        }
        return sp;
    }

    /**
     * Returns false when the member list is null or empty, or when the id is empty. Otherwise it
     * scans the members and compares each userId with the id, ignoring case.
     */
    private boolean isContactInGroupMember(String id) {
        if (groupMembers == null || groupMembers.size() == 0) {
            return false;
        }
        if (StringUtils.isEmpty(id)) {
            return false;
        }
        for (GroupMember member : groupMembers) {
            if (id.equalsIgnoreCase(member.getUserId())) {
                return true;
            }
        }
        return false;
    }
}
