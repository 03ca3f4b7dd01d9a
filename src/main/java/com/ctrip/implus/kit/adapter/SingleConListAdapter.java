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

public class SingleConListAdapter extends CustomRecyclerViewAdapter<Conversation> {
    public SingleConListAdapter(int resource, Context context) {
        super(resource, context);
    }

    @Override
    public RecyclerView.ViewHolder setItemViewHolder(View itemView) {
        return new ConversationItemHolder(itemView);
    }

    @Override
    public void initItemView(RecyclerView.ViewHolder itemHolder, int posion, final Conversation conversation) {
        if (conversation == null) return;
        ConversationItemHolder holder = (ConversationItemHolder) itemHolder;

        //显示头像
        String avatarUrl = conversation.getAvatarUrl();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .setRoundParams(new RoundParams(DensityUtils.dp2px(ContextHolder.getContext(), 30.0F), 0.0F, 0)).showImageForEmptyUri(R.mipmap.implus_common_default_customer_avatar)
                .showImageOnFail(R.mipmap.implus_common_default_customer_avatar)
                .showImageOnLoading(R.mipmap.implus_common_default_customer_avatar)
                .build();

        ImageLoaderManager.getInstance().displayImage(avatarUrl, holder.avatar, options);
        //显示名字
        String title = conversation.getTitle();

        if (StringUtils.isEmpty(title)) {
            title = conversation.getCustomerUid();
        }

        holder.username.setText(title);

        //显示最后活跃时间
        long lastActiveTime = conversation.getLastActiveTime();
        if (lastActiveTime == 0) {
            lastActiveTime = conversation.getCreateTime();
        }

        holder.activeTime.setText(TimeUtils.getConversationTimeStr(ContextHolder.getContext(), lastActiveTime));


        //未读消息数
        int unReadCount = conversation.getUnReadCount();

        if (unReadCount > 99) {
            holder.unReadMsgCount.setVisibility(View.VISIBLE);
            holder.unReadMsgCount.setText("99+");
        } else if (unReadCount > 0) {
            holder.unReadMsgCount.setVisibility(View.VISIBLE);
            holder.unReadMsgCount.setText(String.valueOf(unReadCount));
        } else {
            holder.unReadMsgCount.setVisibility(View.GONE);
        }
        //最后消息
        String msgContent = MessageUtils.generateMsgConTitle(conversation.getLastMsg());
        holder.latestMsg.setText(msgContent);



    }

    @Override
    public boolean isPullRefreshHeader() {
        return false;
    }

    public void updateConversations(List<Conversation> conversationInfos) {
        setDataList(conversationInfos);
    }

    /**
     * 刷新适配器数据
     */
    public void refreshListData(List<Conversation> tasks, boolean isNeedReplace, boolean needNotify) {
        if (isNeedReplace) getDataList().clear();

        if (tasks == null || tasks.size() <= 0) {
            return;
        }

        getDataList().addAll(tasks);

        if (needNotify) {
            notifyDataSetChanged();
        }
    }

    public List<Conversation> getConversationInfos() {
        return getDataList();
    }

    /**
     * 添加数据,不做其他处理,加入即返回
     */
    public void addData(int position, Conversation conversationInfo) {
        getDataList().add(position, conversationInfo);
        notifyItemInserted(position);
    }

    /**
     * 根据index 删除会话
     */
    public void removeData(int position) {
        getDataList().remove(position);
        notifyItemRemoved(position);
    }

    /**
     * 获取指定index 的会话
     */
    public Conversation getItem(int position) {
        return getObject(position);
    }


    public static class ConversationItemHolder extends RecyclerView.ViewHolder {

        private RelativeLayout itemContentView;

        private ImageView avatar;
        private TextView activeTime;
        private TextView unReadMsgCount;
        private TextView username;
        private TextView latestMsg;
        public ConversationItemHolder(View itemView) {
            super(itemView);
            itemContentView = (RelativeLayout) FindViewUtils.findView(itemView, R.id.rl_item_view);
            avatar = (ImageView) FindViewUtils.findView(itemView, R.id.iv_avatar);
            activeTime = (TextView) FindViewUtils.findView(itemView, R.id.tv_message_time);
            unReadMsgCount = (TextView) FindViewUtils.findView(itemView, R.id.tv_unread_msg_count);
            username = (TextView) FindViewUtils.findView(itemView, R.id.tv_username);
            latestMsg = (TextView) FindViewUtils.findView(itemView, R.id.tv_last_msg);

        }
    }
}
