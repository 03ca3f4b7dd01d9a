/*
 * Shows a system message as one line of plain text, using the same system layout as
 * RevokeMessageHolder.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.SystemMessage;

import java.util.List;

//系统
public class SystemMessageHolder extends BaseNoticeMessageHolder<SystemMessage> {
    private TextView tvMessage;

    public SystemMessageHolder(Context context) {
        super(context);
        tvMessage = (TextView) FindViewUtils.findView(itemView, R.id.chat_text);
    }

    @Override
    protected int contentResId() {
        return R.layout.implus_recycle_item_chat_system;
    }

    @Override
    public void setData(Message message, SystemMessage messageContent, Conversation conversation, List<GroupMember> members) {
        // The text is replaced on every bind, so a recycled holder shows only the current
        // message's content.
        tvMessage.setText(messageContent.getContent());
    }

}
