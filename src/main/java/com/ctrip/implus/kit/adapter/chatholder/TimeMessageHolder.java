/*
 * Shows a time divider row in the chat list: the constructor finds the text view in the time
 * layout, and setData writes the system message's content into it.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.SystemMessage;

import java.util.List;

public class TimeMessageHolder extends BaseNoticeMessageHolder<SystemMessage> {
    private TextView tvTime;

    public TimeMessageHolder(Context context) {
        super(context);
        tvTime = (TextView) itemView.findViewById(R.id.chat_text);
    }

    @Override
    protected int contentResId() {
        return R.layout.implus_recycle_item_chat_time;
    }

    @Override
    public void setData(Message message, SystemMessage systemMessage, Conversation conversation, List<GroupMember> groupMembers) {
        // setData does not call super.setData, so binding only sets this text.
        tvTime.setText(systemMessage.getContent());
    }
}
