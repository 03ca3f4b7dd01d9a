/*
 * Shows conversation search results as rows, each with an avatar, a title, a second line and a
 * time, styled by the search mode fixed at construction. updateConversations stores the query
 * together with the list, and each bind highlights that query inside the texts it builds. Clicking
 * a row stamps the conversation with the query and the mode before handing it to the listener, so
 * the receiver can tell which search produced it.
 */
package com.ctrip.implus.kit.adapter;

import android.common.lib.imageloader.ImageLoaderManager;
import android.common.lib.imageloader.core.DisplayImageOptions;
import android.common.lib.imageloader.fresco.RoundParams;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.utils.TimeUtils;
import com.ctrip.implus.kit.view.activity.SearchSpecificActivity;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.MessageDirection;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.ConversationUtils;
import com.ctrip.implus.lib.utils.MessageUtils;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultItemHolder> {
    private List<Conversation> conversations = new ArrayList<>();
    private OnRecyclerViewItemClickListener<Conversation> listener;
    /**
     * Query of the latest update, used for highlighting and stamped onto clicked conversations.
     */
    private String value;
    /**
     * Search mode, compared against SearchSpecificActivity's SEARCH_MODE constants; it never
     * changes after construction.
     */
    private int type;

    public SearchResultAdapter(int type) {
        this.type = type;
    }

    /**
     * Replaces the rows with the entries of the given list, and null just clears them. The query
     * is stored before the notify, so the rebound rows highlight the new value.
     */
    public void updateConversations(String value, List<Conversation> conversationList) {
        this.value = value;
        conversations.clear();
        if (conversationList != null) {
            conversations.addAll(conversationList);
        }
        notifyDataSetChanged();
    }

    public void setListener(OnRecyclerViewItemClickListener<Conversation> listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public SearchResultItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent with attachToRoot false: the parent supplies the layout params,
        // and RecyclerView attaches the view itself.
        View itemView = LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.implus_recycle_item_search_result, parent, false);
        SearchResultItemHolder holder = new SearchResultItemHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SearchResultItemHolder holder, final int position) {
        final Conversation conversation = conversations.get(position);
        // Null entries are skipped and bind nothing.
        if (conversation != null) {
            String avatarUrl = conversation.getAvatarUrl();
            // The avatar is rounded using 30dp converted to pixels, and it shows the default
            // customer avatar while loading, on failure and for an empty URL.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .setRoundParams(new RoundParams(DensityUtils.dp2px(ContextHolder.getContext(), 30), 0, 0))
                    .showImageForEmptyUri(R.mipmap.implus_common_default_customer_avatar)
                    .showImageOnFail(R.mipmap.implus_common_default_customer_avatar)
                    .showImageOnLoading(R.mipmap.implus_common_default_customer_avatar)
                    .build();
            ImageLoaderManager.getInstance().displayImage(avatarUrl, holder.ivAvatar, options);

            // In user search the title always carries the encrypted display uid, so a match on it
            // can be highlighted. A remark wins over the display name: a remark "Amy" gives "Amy
            // (<encrypted uid>)". With neither, the uid stands alone.
            if (type == SearchSpecificActivity.SEARCH_MODE_USER) {
                if (StringUtils.isNotEmpty(conversation.getRemark())) {
                    String uname = String.format("%s (%s)", conversation.getRemark(), StringUtils.encryptUID(conversation.getDisplayUid()));
                    holder.tvServerType.setText(StringUtils.getSpannableString(uname, value, 0xFF2C7AFF));
                } else if (StringUtils.isNotEmpty(conversation.getDisplayName())) {
                    String uname = String.format("%s (%s)", conversation.getDisplayName(), StringUtils.encryptUID(conversation.getDisplayUid()));
                    holder.tvServerType.setText(StringUtils.getSpannableString(uname, value, 0xFF2C7AFF));
                } else {
                    String uname = StringUtils.encryptUID(conversation.getDisplayUid());
                    holder.tvServerType.setText(StringUtils.getSpannableString(uname, value, 0xFF2C7AFF));
                }
            } else {
                // Other modes show the first non-empty value of remark, display name and encrypted
                // uid, otherwise the conversation title, with no highlighting.
                if (StringUtils.isNotEmpty(conversation.getRemark())) {
                    holder.tvServerType.setText(conversation.getRemark());
                } else if (StringUtils.isNotEmpty(conversation.getDisplayName())) {
                    holder.tvServerType.setText(conversation.getDisplayName());
                } else if (StringUtils.isNotEmpty(conversation.getDisplayUid())) {
                    holder.tvServerType.setText(StringUtils.encryptUID(conversation.getDisplayUid()));
                } else {
                    holder.tvServerType.setText(ConversationUtils.getConTitle(conversation));
                }
            }

            Message message = conversation.getLastMsg();
            String msg = MessageUtils.generateMsgConTitle(message);
            // Chat search shows the last message summary with the query highlighted in it.
            if (type == SearchSpecificActivity.SEARCH_MODE_CHAT) {
                holder.tvLastMsg.setVisibility(View.VISIBLE);
                holder.tvLastMsg.setText(StringUtils.getSpannableString(msg, value, 0xFF2C7AFF));
            } else if (type == SearchSpecificActivity.SEARCH_MODE_ORDER) {
                holder.tvLastMsg.setVisibility(View.VISIBLE);
                String title = SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_order_no) + "：" + value;
                holder.tvLastMsg.setText(StringUtils.getSpannableString(title, value, 0xFF2C7AFF));
            } else if (type == SearchSpecificActivity.SEARCH_MODE_USER) {
                // The nickname line appears only when both remark and display name are set.
                // Without a remark, the display name is already the title.
                if (StringUtils.isNotEmpty(conversation.getRemark()) && StringUtils.isNotEmpty(conversation.getDisplayName())) {
                    holder.tvLastMsg.setVisibility(View.VISIBLE);
                    String string = String.format("%s : %s", SharkI18NManager.getInstance().getI18NString(ContextHolder.getContext(), R.string.key_implus_nickname), conversation.getDisplayName());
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

            // A new click listener is set on every bind, capturing this row's conversation and its
            // position at bind time.
            holder.itemContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Writes to the Conversation object itself, so the listener can read the
                        // query and mode from the item it receives.
                        conversation.setExtraStr1(value);
                        conversation.setExtraInt1(type);
                        listener.onItemClick(v, position, conversation);
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return conversations.size();
    }

    /**
     * Looks up the row's views once per inflated layout, so binds reuse them.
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
