/*
 * Binds Conversation items into rows of a CustomRecyclerViewAdapter. setItemViewHolder wraps each
 * row in a GroupItemHolder that looks up its views once, and initItemView fills those views for
 * one item; updateConversations passes a new list to the base adapter through setDataList. Because
 * rows are recycled, each badge, star and state icon has its visibility set on every path, so a
 * row never keeps one from the item it showed before.
 */
package com.ctrip.implus.kit.adapter;

import android.common.lib.imageloader.ImageLoaderManager;
import android.common.lib.imageloader.core.DisplayImageOptions;
import android.common.lib.imageloader.fresco.RoundParams;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.TimeUtils;
import com.ctrip.implus.kit.view.widget.customrecyclerview.CustomRecyclerViewAdapter;
import com.ctrip.implus.kit.view.widget.customrecyclerview.HeaderLayout;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.List;

/**
 * Group conversation list. Each row shows avatar, title, time, unread badge, last message, the
 * star mark and the Ctrip agent's state when the presenter filled it in. The first row is the
 * pull-down header with the all/star/search buttons.
 */
public class GroupConListAdapter extends CustomRecyclerViewAdapter<Conversation> {

    public GroupConListAdapter(int layoutId, Context context) {
        super(layoutId, context);
    }

    public void updateConversations(List<Conversation> conversations) {
        setDataList(conversations);
    }

    @Override
    public RecyclerView.ViewHolder setItemViewHolder(View itemView) {
        return new GroupItemHolder(itemView);
    }

    @Override
    public void initItemView(RecyclerView.ViewHolder itemHolder, int position, Conversation item) {
        // A null item leaves the row as it was bound before.
        if (item == null) {
            return;
        }
        GroupItemHolder holder = (GroupItemHolder) itemHolder;
        //头像
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .setRoundParams(new RoundParams(DensityUtils.dp2px(ContextHolder.getContext(), 30.0F), 0.0F, 0))
                .showImageForEmptyUri(R.mipmap.implus_common_default_customer_avatar)
                .showImageOnFail(R.mipmap.implus_common_default_customer_avatar)
                .showImageOnLoading(R.mipmap.implus_common_default_customer_avatar)
                .build();
        // The rounding radius is 30 dp converted to px, with no border. The same default avatar
        // stands in while loading, on failure and for an empty url.
        ImageLoaderManager.getInstance().displayImage(item.getAvatarUrl(), holder.avatar, options);
        //会话名称
        String title = item.getTitle();
        if (StringUtils.isEmpty(title)) {
            // Without a title, the partner id passed through StringUtils.encryptUID is shown
            // instead.
            title = StringUtils.encryptUID(item.getPartnerId());
        }
        holder.username.setText(title);
        //最后活跃时间，没有聊天时取会话创建时间
        long activeTime = item.getLastActiveTime();
        // A last active time of 0 falls back to the creation time for the time label.
        if (activeTime == 0) {
            activeTime = item.getCreateTime();
        }
        holder.activeTime.setText(TimeUtils.getConversationTimeStr(ContextHolder.getContext(), activeTime));
        //未读消息数
        int unReadCount = item.getUnReadCount();
        // Counts above 99 show 99+ (150, for example), 1 to 99 show the number, and 0 or a
        // negative count hides the badge.
        if (unReadCount > 99) {
            holder.unReadMsgCount.setVisibility(View.VISIBLE);
            holder.unReadMsgCount.setText("99+");
        } else if (unReadCount > 0) {
            holder.unReadMsgCount.setVisibility(View.VISIBLE);
            holder.unReadMsgCount.setText(String.valueOf(unReadCount));
        } else {
            holder.unReadMsgCount.setVisibility(View.GONE);
        }
        holder.latestMsg.setText(MessageUtils.generateMsgConTitle(item.getLastMsg()));
        //保存标记
        if (holder.star != null) {
            // Runs only when the holder found a star view.
            holder.star.setVisibility(item.isStar() ? View.VISIBLE : View.GONE);
        }
        //携程客服状态
        if (holder.agentState != null) {
            AgentState agentState = item.getAgentState();
            // A null state hides the icon. IDLE and NO_DISTURB share the idle icon, BUSY and LEAVE
            // have their own, and any other value gets the off-work icon.
            if (agentState == null) {
                holder.agentState.setVisibility(View.GONE);
            } else {
                int drawableId;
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
                    default:
                        drawableId = R.mipmap.implus_icon_agent_state_off_work;
                        break;
                }
                holder.agentState.setVisibility(View.VISIBLE);
                holder.agentState.setImageResource(drawableId);
            }
        }
    }

    @Override
    public boolean isPullRefreshHeader() {
        // Always true; the header view itself comes from getHeaderView.
        return true;
    }

    @Override
    protected View getHeaderView(Context context) {
        // Each call builds a new HeaderLayout from the given context.
        return new HeaderLayout(context);
    }

    /**
     * Caches the row's views, found once in the constructor, so binding does not search the view
     * tree each time.
     */
    public static class GroupItemHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemContentView;
        private ImageView avatar;
        private TextView activeTime;
        private TextView username;
        private TextView unReadMsgCount;
        private TextView latestMsg;
        private ImageView agentState;
        private ImageView star;

        public GroupItemHolder(View itemView) {
            super(itemView);
            // Each lookup casts to the expected widget type, so a view with a matching id but
            // another type would throw ClassCastException here.
            itemContentView = (RelativeLayout) FindViewUtils.findView(itemView, R.id.rl_item_view);
            avatar = (ImageView) FindViewUtils.findView(itemView, R.id.iv_avatar);
            activeTime = (TextView) FindViewUtils.findView(itemView, R.id.tv_message_time);
            unReadMsgCount = (TextView) FindViewUtils.findView(itemView, R.id.tv_unread_msg_count);
            username = (TextView) FindViewUtils.findView(itemView, R.id.tv_username);
            latestMsg = (TextView) FindViewUtils.findView(itemView, R.id.tv_last_msg);
            agentState = (ImageView) FindViewUtils.findView(itemView, R.id.iv_agent_state);
            star = (ImageView) FindViewUtils.findView(itemView, R.id.iv_star);
        }
    }
}
