/*
 * Base RecyclerView holder for chat rows, typed by the message content it shows; setData is an
 * empty hook that subclasses override to bind a message, its content, the conversation and the
 * member list.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageContent;

import java.util.List;

public abstract class BaseChatHolder<T extends MessageContent> extends RecyclerView.ViewHolder {

    public BaseChatHolder(View itemView) {
        super(itemView);
        // Sets the row width to the screen width in pixels with wrapped height; subclasses may
        // replace these params.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(itemView.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(lp);
    }

    public void setData(Message baseMessage, T baseMessageContent, Conversation conversation, List<GroupMember> chatMembers) {

    }

}
