/*
 * Feeds a RecyclerView with one conversation's messages in search view, optionally framed by a
 * refresh row before the messages and a loading row after them. The two flags and messages.size()
 * together define one position mapping. getItemCount, getItemViewType and onBindViewHolder each
 * recompute that mapping on their own, so the list and the flags must change together and then be
 * followed by a notify. Holders come from MessageHolderFactory, and audio holders receive the
 * controller when they are created.
 */
package com.ctrip.implus.kit.adapter;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.ctrip.implus.kit.adapter.chatholder.AudioMessageHolder;
import com.ctrip.implus.kit.adapter.chatholder.BaseChatHolder;
import com.ctrip.implus.kit.adapter.chatholder.LoadingHolder;
import com.ctrip.implus.kit.adapter.chatholder.MessageHolderFactory;
import com.ctrip.implus.kit.listener.IAudioController;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchChatAdapter extends RecyclerView.Adapter<BaseChatHolder> {
    private List<Message> messages;
    private IAudioController audioController;
    private Conversation mConversation;
    /**
     * Passed to every bound holder; holds the last non-empty list given to setChatMembers.
     */
    private List<GroupMember> chatMembers;
    /**
     * Both flags start true, so a new adapter reserves the loading row at once, and the refresh
     * row as soon as messages exist.
     */
    private boolean needLoadMore = true;
    private boolean needRefresh = true;

    public SearchChatAdapter(Conversation conversation) {
        this.mConversation = conversation;
        messages = new ArrayList<>();
        chatMembers = new ArrayList<>();
    }

    /**
     * Copies m into the adapter's own list, so later changes to m are not seen here. RecyclerView
     * must be notified on the main thread, so calls from other threads post the update and notify there.
     */
    public void setMessages(List<Message> m) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            messages.clear();
            messages.addAll(m);
            notifyDataSetChanged();
        } else {
            final List<Message> copy = new ArrayList<>(m);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messages.clear();
                    messages.addAll(copy);
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * A null or empty list keeps the previous members. No notify is sent, so rows already on
     * screen only see new members when they are next bound.
     */
    public void setChatMembers(List<GroupMember> list) {
        if (CollectionUtils.isNotEmpty(list)) {
            chatMembers.clear();
            chatMembers.addAll(list);
        }
    }

    /**
     * Also sets both row flags. On a background thread the flags are assigned inside the posted
     * runnable, so the data, the flags and the item count all change in the same notify, never the
     * flags early while the messages are still old.
     */
    public void setMessages(List<Message> m, final boolean needRefresh, final boolean needLoadMore) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            messages.clear();
            messages.addAll(m);
            this.needRefresh = needRefresh;
            this.needLoadMore = needLoadMore;
            notifyDataSetChanged();
        } else {
            final List<Message> copy = new ArrayList<>(m);
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messages.clear();
                    messages.addAll(copy);
                    SearchChatAdapter.this.needRefresh = needRefresh;
                    SearchChatAdapter.this.needLoadMore = needLoadMore;
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Read only in onCreateViewHolder, so holders created before this call keep the controller
     * they were given then.
     */
    public void setAudioController(IAudioController controller) {
        audioController = controller;
    }

    @Override
    public BaseChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseChatHolder holder;
        // -1 marks the loading row
        if (viewType == MessageHolderFactory.TYPE_LOADING) {
            holder = new LoadingHolder(parent.getContext());
        } else {
            holder = MessageHolderFactory.createHistoryChatHolder(parent.getContext(), viewType);
            // The controller is handed over at creation rather than at bind, so a recycled audio
            // holder keeps it across rebinds.
            if (holder instanceof AudioMessageHolder) {
                ((AudioMessageHolder) holder).setAudioController(audioController);
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseChatHolder holder, int position) {
        if (position < 0) {
            return;
        }

        // With both rows, position 0 is the refresh row and size+1 is the loading row, and
        // messages sit at 1..size, hence the -1 offset. Example: with 3 messages there are 5
        // items, positions 0 and 4 return without binding, and position 2 binds messages.get(1).
        if (needLoading() && needRefreshing()) {
            if (position > messages.size() + 1 || position == 0 || position == messages.size() + 1) {
                return;
            }

            Message message = messages.get(position - 1);
            holder.setData(message, message.getContent(), mConversation, chatMembers);
        } else if (needLoading()) {
            if (position > messages.size() || position == messages.size()) {
                return;
            }

            Message message = messages.get(position);
            holder.setData(message, message.getContent(), mConversation, chatMembers);
        } else if (needRefreshing()) {
            if (position > messages.size() || position == 0) {
                return;
            }

            Message message = messages.get(position - 1);
            holder.setData(message, message.getContent(), mConversation, chatMembers);
        } else {
            Message message = messages.get(position);
            holder.setData(message, message.getContent(), mConversation, chatMembers);
        }
    }

    @Override
    public int getItemCount() {
        // The refresh row is counted only when messages exist, while the loading row is counted
        // whenever it is enabled. Example: refresh on, load-more off and no messages give 0 items;
        // both on with no messages give 1.
        int extraItemCount = 0;
        if (needRefreshing() && this.messages.size() != 0) {
            ++extraItemCount;
        }

        if (needLoading()) {
            ++extraItemCount;
        }

        return this.messages.size() + extraItemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Starting from TYPE_LOADING gives every position outside the message range, both the
        // header and the footer, a LoadingHolder.
        int viewType = MessageHolderFactory.TYPE_LOADING;
        if (position < 0) {
            return viewType;
        }

        // Uses the same mapping as onBindViewHolder. The two must stay in step, or a holder made
        // for one message type would be bound to a message of another.
        if (needLoading() && needRefreshing()) {
            if (position > messages.size() + 1 || position == 0 || position == messages.size() + 1) {
                return viewType;
            }

            viewType = MessageHolderFactory.getViewType(messages.get(position - 1));
        } else if (needLoading()) {
            if (position > messages.size() || position == messages.size()) {
                return viewType;
            }

            viewType = MessageHolderFactory.getViewType(messages.get(position));
        } else if (needRefreshing()) {
            if (position > messages.size() || position == 0) {
                return viewType;
            }

            viewType = MessageHolderFactory.getViewType(messages.get(position - 1));
        } else {
            viewType = MessageHolderFactory.getViewType(messages.get(position));
        }
        return viewType;
    }

    /**
     * Changing the flag changes the item count, so a full notify follows at once, with no switch
     * to the main thread as setMessages makes.
     */
    public void setRefreshEnabled(boolean isEnable) {
        this.needRefresh = isEnable;
        notifyDataSetChanged();
    }

    public void setLoadMoreEnabled(boolean isEnable) {
        this.needLoadMore = isEnable;
        notifyDataSetChanged();
    }

    public boolean needRefreshing() {
        return needRefresh;
    }

    public boolean needLoading() {
        return needLoadMore;
    }
}
