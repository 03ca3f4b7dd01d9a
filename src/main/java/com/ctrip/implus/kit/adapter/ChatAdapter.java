/*
 * Feeds chat messages into a RecyclerView and adds one loading row after them once a full page is
 * held and load-more is enabled. Message holders come from MessageHolderFactory, and the adapter
 * registers itself as their resend listener so it can flag a message as sending before passing it
 * to the outer listener. Read-receipt state stored by refreshReadTag is applied during binding to
 * the one message whose id matches. The message list is only replaced on the main thread, where
 * RecyclerView reads it.
 */
package com.ctrip.implus.kit.adapter;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.chatholder.AudioMessageHolder;
import com.ctrip.implus.kit.adapter.chatholder.BaseChatHolder;
import com.ctrip.implus.kit.adapter.chatholder.BaseMessageHolder;
import com.ctrip.implus.kit.adapter.chatholder.LoadingHolder;
import com.ctrip.implus.kit.adapter.chatholder.MessageHolderFactory;
import com.ctrip.implus.kit.listener.IAudioController;
import com.ctrip.implus.kit.listener.OnReSendClickedListener;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.TimeUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter<BaseChatHolder> implements OnReSendClickedListener {

    /**
     * Adapter-owned list: callers' lists are copied into it, never kept.
     */
    private List<Message> messages;
    private Conversation mConversation;
    private OnReSendClickedListener onReSendClickedListener;
    private List<GroupMember> chatMembers;
    private IAudioController audioController;  //音频播放控制器
    /**
     * Page-size threshold: the loading row appears only once at least this many messages are held.
     */
    private int onePageMessageCount = 20;   //单页最大拉流数
    private boolean needLoadMore = true;
    //已读回执的数据状态
    private String lastReadMessageID;
    private long lastReadTime;

    public ChatAdapter(Conversation conversation) {
        this.mConversation = conversation;
        this.messages = new ArrayList<>();
        this.chatMembers = new ArrayList<>();
    }

    public void setOnReSendClickedListener(OnReSendClickedListener onReSendClickedListener) {
        this.onReSendClickedListener = onReSendClickedListener;
    }

    public void setMessages(List<Message> messages) {
        // Copied first so the posted runnable works on a snapshot, even if the caller changes its
        // list before the UI thread runs.
        final List<Message> copy = new ArrayList<>(messages);
        // On the main thread the swap happens at once; from any other thread it is posted, so the
        // list is never changed while RecyclerView may be reading it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.messages.clear();
            this.messages.addAll(copy);
            notifyDataSetChanged();
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ChatAdapter.this.messages.clear();
                    ChatAdapter.this.messages.addAll(copy);
                    notifyDataSetChanged();
                }
            });
        }
    }

    public void setMembers(List<GroupMember> members) {
        // Members go to every holder in setData; nothing is refreshed here, so new members appear
        // on the next bind.
        this.chatMembers.clear();
        this.chatMembers.addAll(members);
    }

    public void setAudioController(IAudioController audioController) {
        this.audioController = audioController;
    }

    @Override
    public BaseChatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseChatHolder holder = null;
        if (viewType == MessageHolderFactory.TYPE_LOADING) {
            holder = new LoadingHolder(parent.getContext());
        } else {
            holder = MessageHolderFactory.createChatHolder(parent.getContext(), viewType);
            if (holder instanceof BaseMessageHolder)
                ((BaseMessageHolder) holder).setOnReSendClickedListener(this);
            if (holder instanceof AudioMessageHolder) {
                ((AudioMessageHolder) holder).setAudioController(audioController);
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseChatHolder holder, int position) {
        // Skips the loading row, which sits at position messages.size() and has no message.
        if (position < messages.size()) {
            Message message = messages.get(position);
            holder.setData(message, message.getContent(), mConversation, chatMembers);
            if (holder instanceof BaseMessageHolder) {
                TextView readView = ((BaseMessageHolder) holder).readTag;
                if (readView != null) {
                    // Holders are recycled, so every branch that does not show the label must
                    // clear it.
                    if (!TextUtils.isEmpty(lastReadMessageID) && lastReadTime > 0) {
                        if (lastReadMessageID.equalsIgnoreCase(message.getMessageId())) {
                            // The time string is only checked for emptiness; the label shown is
                            // the localized read text, not the time.
                            String readTime = TimeUtils.buildSimpleTimeStringForChat(readView.getContext(), lastReadTime);
                            if (!TextUtils.isEmpty(readTime)) {
                                readView.setText(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_have_read));
                            } else {
                                readView.setText("");
                            }
                        } else {
                            readView.setText("");
                        }
                    } else {
                        readView.setText("");
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        int count = messages.size();
        // For example, 25 messages with load-more on give 26 rows, while 10 messages give 10
        // because they are below the page size of 20.
        return needLoading() ? count + 1 : count;
    }

    public void setLoadMoreEnabled(boolean isEnable) {
        this.needLoadMore = isEnable;
        notifyDataSetChanged();
    }

    public boolean needLoading() {
        return (messages.size() >= onePageMessageCount
                && messages.size() != 0 && needLoadMore);
    }

    @Override
    public int getItemViewType(int position) {
        // With load-more on, position messages.size() maps to the loading type; every other
        // position takes its message's view type from the factory.
        return position < 0 ? MessageHolderFactory.TYPE_LOADING
                : needLoadMore ?
                (position == messages.size() ?
                        MessageHolderFactory.TYPE_LOADING :
                        MessageHolderFactory.getViewType(messages.get(position)))
                : MessageHolderFactory.getViewType(messages.get(position));
    }

    @Override
    public void onReSend(Message message) {
        // The status is set and the list refreshed first, so the row shows as sending before the
        // outer listener starts the send.
        message.setSendStatus(MessageSendStatus.SENDING);
        notifyDataSetChanged();
        if (null != onReSendClickedListener)
            onReSendClickedListener.onReSend(message);
    }

    /**
     * 更新已读回执
     */
    public void refreshReadTag(String readMsgId, long readTime, boolean needNotify) {
        // An empty id or non-positive time is ignored and the previous receipt is kept.
        if (TextUtils.isEmpty(readMsgId) || readTime <= 0)
            return;
        lastReadMessageID = readMsgId;
        lastReadTime = readTime;
        // With needNotify false the receipt is only stored; it shows on the next refresh, such as
        // the one setMessages triggers.
        if (needNotify) {
            notifyDataSetChanged();
        }
    }

    public int getPositionByMessageId(String messageId) {
        for (int i = 0; i < messages.size(); i++) {
            // Case-insensitive linear search that returns -1 when nothing matches; messageId must
            // be non-null because equalsIgnoreCase is called on it.
            if (messageId.equalsIgnoreCase(messages.get(i).getMessageId()))
                return i;
        }
        return -1;
    }
}
