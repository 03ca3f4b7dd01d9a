/*
 * Bullet message row for chat history that reuses the parent holder's binding and then removes the
 * long-press handler from its content view.
 */
package com.ctrip.implus.kit.adapter.historychatholder;

import android.content.Context;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.chatholder.BulletMessageHolder;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.Message;

import java.util.List;

public class HistoryBulletMessageHolder extends BulletMessageHolder {
    public HistoryBulletMessageHolder(Context context, boolean right) {
        super(context, right);
    }

    @Override
    public void setData(Message uiMessage, final CustomMessage content, Conversation conversation, List<GroupMember> chatMembers) {
        // Runs after the parent binding on every setData call, so any long-click listener the
        // content view has once that binding finishes is dropped each time the row is rebound.
        super.setData(uiMessage, content, conversation, chatMembers);
        itemView.findViewById(R.id.content).setOnLongClickListener(null);
    }
}
