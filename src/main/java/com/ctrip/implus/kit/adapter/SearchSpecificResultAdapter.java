/*
 * Binds conversation search results through CustomRecyclerViewAdapter, which owns the data list
 * and the item layout. This class supplies the holder and fills each row in initItemView. Rows
 * show an avatar, a title, a second line that depends on the mode, and the last message time, with
 * the query from updateServiceTypes highlighted. Clicking a row stamps only the search mode on the
 * conversation before calling the listener.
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
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.TimeUtils;
import com.ctrip.implus.kit.view.activity.SearchSpecificActivity;
import com.ctrip.implus.kit.view.widget.customrecyclerview.CustomRecyclerViewAdapter;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.ConversationUtils;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.List;

public class SearchSpecificResultAdapter extends CustomRecyclerViewAdapter<Conversation> {
    /**
     * Search mode fixed at construction, compared against SearchSpecificActivity's mode constants.
     */
    private int type;
    /**
     * Query used for highlighting; null until updateServiceTypes is first called.
     */
    private String value;
    private OnRecyclerViewItemClickListener<Conversation> listener;

    /**
     * The layout id and the context go to the base adapter; this class never inflates views
     * itself.
     */
    public SearchSpecificResultAdapter(int itemLayoutId, Context context,int type) {
        super(itemLayoutId, context);
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder setItemViewHolder(View itemView) {
        return new SearchResultItemHolder(itemView);
    }

    @Override
    public boolean isPullRefreshHeader() {
        return false;
    }

    @Override
    public void initItemView(RecyclerView.ViewHolder itemHolder, final int position, final Conversation entity) {
        SearchResultItemHolder holder = (SearchResultItemHolder) itemHolder;
        // Null entries are skipped. Avatar options match SearchResultAdapter: 30dp rounding and
        // the default customer avatar for an empty URL, a failure or while loading.
        if (entity != null) {
            String avatarUrl = entity.getAvatarUrl();
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .setRoundParams(new RoundParams(DensityUtils.dp2px(ContextHolder.getContext(), 30), 0, 0))
                    .showImageForEmptyUri(R.mipmap.implus_common_default_customer_avatar)
                    .showImageOnFail(R.mipmap.implus_common_default_customer_avatar)
                    .showImageOnLoading(R.mipmap.implus_common_default_customer_avatar)
                    .build();
            ImageLoaderManager.getInstance().displayImage(avatarUrl, holder.ivAvatar, options);

            // User search keeps the encrypted uid in the title so a match on it is highlighted,
            // preferring the remark over the display name.
            if (type == SearchSpecificActivity.SEARCH_MODE_USER) {
                if (StringUtils.isNotEmpty(entity.getRemark())) {
                    String uname = String.format("%s (%s)", entity.getRemark(), StringUtils.encryptUID(entity.getDisplayUid()));
                    holder.tvServerType.setText(StringUtils.getSpannableString(uname, value, 0xFF2C7AFF));
                } else if (StringUtils.isNotEmpty(entity.getDisplayName())) {
                    String uname = String.format("%s (%s)", entity.getDisplayName(), StringUtils.encryptUID(entity.getDisplayUid()));
                    holder.tvServerType.setText(StringUtils.getSpannableString(uname, value, 0xFF2C7AFF));
                } else {
                    String uname = StringUtils.encryptUID(entity.getDisplayUid());
                    holder.tvServerType.setText(StringUtils.getSpannableString(uname, value, 0xFF2C7AFF));
                }
            } else {
                // Other modes take the first non-empty value of remark, display name and encrypted
                // uid, otherwise the conversation title, with no highlight.
                if (StringUtils.isNotEmpty(entity.getRemark())) {
                    holder.tvServerType.setText(entity.getRemark());
                } else if (StringUtils.isNotEmpty(entity.getDisplayName())) {
                    holder.tvServerType.setText(entity.getDisplayName());
                } else if (StringUtils.isNotEmpty(entity.getDisplayUid())) {
                    holder.tvServerType.setText(StringUtils.encryptUID(entity.getDisplayUid()));
                } else {
                    holder.tvServerType.setText(ConversationUtils.getConTitle(entity));
                }
            }

            Message message = entity.getLastMsg();
            String msg = MessageUtils.generateMsgConTitle(message);
            // Chat search highlights the query inside the last message summary.
            if (type == SearchSpecificActivity.SEARCH_MODE_CHAT) {
                holder.tvLastMsg.setVisibility(View.VISIBLE);
                holder.tvLastMsg.setText(StringUtils.getSpannableString(msg, value, 0xFF2C7AFF));
            } else if (type == SearchSpecificActivity.SEARCH_MODE_ORDER) {
                holder.tvLastMsg.setVisibility(View.VISIBLE);
                String title = SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_order) + "：" + value;
                holder.tvLastMsg.setText(StringUtils.getSpannableString(title, value, 0xFF2C7AFF));
            } else {
                if (StringUtils.isNotEmpty(entity.getRemark()) && StringUtils.isNotEmpty(entity.getTitle())) {
                    holder.tvLastMsg.setVisibility(View.VISIBLE);
                    String string = String.format("%s : %s", SharkI18NManager.getInstance().getI18NString(ContextHolder.getContext(), R.string.key_implus_nickname), entity.getDisplayName());
                    holder.tvLastMsg.setText(StringUtils.getSpannableString(string, value, 0xFF2C7AFF));
                } else {
                    holder.tvLastMsg.setVisibility(View.GONE);
                }
            }
            //最后一条消息时间 和最后一条消息
            if (type == SearchSpecificActivity.SEARCH_MODE_USER || message == null) {
                holder.tvMsgTime.setVisibility(View.GONE);
            } else {
                String time;
                if (message.getMessageDirection() == MessageDirection.SEND) {
                    time = TimeUtils.getConversationTimeStr(ContextHolder.getContext(), message.getSendTime());
                } else {
                    time = TimeUtils.getConversationTimeStr(ContextHolder.getContext(), message.getReceivedTime());
                }
                holder.tvMsgTime.setVisibility(View.VISIBLE);
                holder.tvMsgTime.setText(time);
            }

            // Captures the entity and its bind-time position. Unlike SearchResultAdapter, only the
            // mode is stamped, not the query.
            holder.itemContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        entity.setExtraInt1(type);
                        listener.onItemClick(v, position, entity);
                    }
                }
            });

        }
    }

    /**
     * Hands the list to the base adapter through setDataList, then stores the query. Rows bound
     * after this call read the new value.
     */
    public void updateServiceTypes(List<Conversation> conversations, String value) {
        setDataList(conversations);
        this.value = value;
    }

    public void setListener(OnRecyclerViewItemClickListener<Conversation> listener) {
        this.listener = listener;
    }

    /**
     * Makes the same view lookups, against the same ids, as SearchResultAdapter's holder, but as
     * its own nested type.
     */
    public static class SearchResultItemHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemContentView;
        private TextView tvServerType;
        private ImageView ivAvatar;
        private TextView tvLastMsg;
        private TextView tvMsgTime;

        public SearchResultItemHolder(View itemView) {
            super(itemView);
            itemContentView = FindViewUtils.findView(itemView, R.id.rl_item_view);
            tvServerType = FindViewUtils.findView(itemView, R.id.tv_username);
            ivAvatar = FindViewUtils.findView(itemView, R.id.iv_avatar);
            tvLastMsg = FindViewUtils.findView(itemView, R.id.tv_last_msg);
            tvMsgTime = FindViewUtils.findView(itemView, R.id.tv_msg_time);
        }
    }
}
