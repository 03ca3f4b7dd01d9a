/*
 * Card message row for chat history that keeps the parent card binding but turns off long presses
 * on the content view.
 */
package com.ctrip.implus.kit.adapter.historychatholder;

import android.content.Context;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.chatholder.CardMessageHolder;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.CardMessage;
import com.ctrip.implus.lib.model.message.Message;

import java.util.List;

/**
 * 卡片消息MessageHolder
 */
public class HistoryCardMessageHolder extends CardMessageHolder {

    public HistoryCardMessageHolder(Context context, boolean right) {
        super(context, right);
    }

    @Override
    public void setData(Message uiMessage, final CardMessage content, Conversation conversation, List<GroupMember> chatMembers) {
        // The parent binding runs first and the listener is cleared afterwards, on every bind, so
        // whatever long-click handler the content view holds after super.setData does not survive.
        super.setData(uiMessage, content, conversation, chatMembers);
        itemView.findViewById(R.id.content).setOnLongClickListener(null);
    }
}
