/*
 * Renders a placeholder row for message types the list cannot display. It reuses the system-notice
 * layout and shows one fixed localized notice whatever message is bound.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.CustomSystemMessage;
import com.ctrip.implus.lib.model.message.Message;

import java.util.List;

public class UnSupportedMessageHolder extends BaseNoticeMessageHolder<CustomSystemMessage> {
    private TextView tvMessage;

    public UnSupportedMessageHolder(Context context) {
        super(context);
        tvMessage = FindViewUtils.findView(itemView, R.id.chat_text);
    }

    @Override
    protected int contentResId() {
        return R.layout.implus_recycle_item_chat_system;
    }

    @Override
    public void setData(Message message, CustomSystemMessage systemMessage, Conversation conversation, List<GroupMember> groupMembers) {
        // The message, its content and the conversation are ignored. Every bind shows the same
        // string, looked up by key through SharkI18NManager with null passed as the context.
        tvMessage.setText(SharkI18NManager.getInstance().getI18NString(null,R.string.key_implus_not_support_message_type));
    }
}
