/*
 * Binds conversation records to the rows of a notification conversation list, through the
 * setItemViewHolder and initItemView hooks of CustomRecyclerViewAdapter. Each row shows a rounded
 * avatar with one fallback drawable, a title that falls back to a value built from the partner id,
 * a time, an unread badge and a latest-message preview. SingleItemHolder looks up the row views
 * once, so binding only has to set their content.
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
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.List;

public class NotifyConListAdapter extends CustomRecyclerViewAdapter<Conversation> {
    public NotifyConListAdapter(int layoutId, Context context) {
        super(layoutId, context);
    }

    /**
     * Replaces the data through the base adapter's setDataList and does no other processing.
     */
    public void refershData(List<Conversation> list) {
        setDataList(list);
    }

    @Override
    public RecyclerView.ViewHolder setItemViewHolder(View itemView) {
        return new SingleItemHolder(itemView);
    }

    @Override
    public void initItemView(RecyclerView.ViewHolder itemHolder, int posion, Conversation item) {
        // A null entry leaves the recycled row showing whatever it was last bound with.
        if (item == null) {
            return;
        }
        SingleItemHolder holder = (SingleItemHolder) itemHolder;
        //头像
        String avatarUrl = item.getAvatarUrl();
        // The options are rebuilt on every bind. One drawable covers an empty URL, a failed load
        // and the loading state. The first RoundParams argument is 30 dp converted to pixels for
        // the current screen density.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .setRoundParams(new RoundParams(DensityUtils.dp2px(ContextHolder.getContext(), 30.0F), 0.0F, 0))
                .showImageForEmptyUri(R.drawable.implus_bg_system_notify_avatar_new)
                .showImageOnFail(R.drawable.implus_bg_system_notify_avatar_new)
                .showImageOnLoading(R.drawable.implus_bg_system_notify_avatar_new)
                .build();
        ImageLoaderManager.getInstance().displayImage(avatarUrl, holder.avatar, options);
        //会话名称
        String username = item.getTitle();
        // An empty title falls back to StringUtils.encryptUID applied to the partner id.
        if (StringUtils.isEmpty(username)) {
            username = StringUtils.encryptUID(item.getPartnerId());
        }
        holder.username.setText(username);
        //latest message time
        long activeTime = item.getLastActiveTime();
        //如果是没有聊天情况下，找出会话创建时间
        if (activeTime == 0) {
            // A zero last-active time is treated as a conversation with no chat yet, so the
            // creation time is shown instead. If both are zero, 0 is passed to TimeUtils.
            activeTime = item.getCreateTime();
        }
        holder.activeTime.setText(TimeUtils.getConversationTimeStr(ContextHolder.getContext(), activeTime));
        //未读消息数目的显示
        int unReadCount = item.getUnReadCount();
        // Badge rule: above 99 shows "99+" (for example 150), 1 to 99 shows the number itself (for
        // example 5), and zero or a negative count hides the badge with GONE so it takes no space.
        // Every branch sets visibility because holders are recycled.
        if (unReadCount > 99) {
            holder.unReadMsgCount.setVisibility(View.VISIBLE);
            holder.unReadMsgCount.setText("99+");
        } else if (unReadCount > 0) {
            holder.unReadMsgCount.setVisibility(View.VISIBLE);
            holder.unReadMsgCount.setText(String.valueOf(unReadCount));
        } else {
            holder.unReadMsgCount.setVisibility(View.GONE);
        }

        String latestMsg = MessageUtils.generateMsgConTitle(item.getLastMsg());
        holder.latestMsg.setText(latestMsg);
    }

    @Override
    public boolean isPullRefreshHeader() {
        return false;
    }

    /**
     * Looks up every child view once in the constructor, so initItemView only assigns content.
     */
    public static class SingleItemHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemContentView;
        private ImageView avatar;
        private TextView activeTime;
        private TextView username;
        private TextView unReadMsgCount;
        private TextView latestMsg;
        private TextView agentTag;
        private ImageView agentState;

        public SingleItemHolder(View itemView) {
            super(itemView);
            itemContentView = (RelativeLayout) FindViewUtils.findView(itemView, R.id.rl_item_view);
            avatar = (ImageView) FindViewUtils.findView(itemView, R.id.iv_avatar);
            activeTime = (TextView) FindViewUtils.findView(itemView, R.id.tv_message_time);
            unReadMsgCount = (TextView) FindViewUtils.findView(itemView, R.id.tv_unread_msg_count);
            username = (TextView) FindViewUtils.findView(itemView, R.id.tv_username);
            latestMsg = (TextView) FindViewUtils.findView(itemView, R.id.tv_last_msg);
            agentState = (ImageView) FindViewUtils.findView(itemView, R.id.iv_agent_state);
            agentTag = (TextView) FindViewUtils.findView(itemView, R.id.tv_agent_tag);
        }
    }
}
