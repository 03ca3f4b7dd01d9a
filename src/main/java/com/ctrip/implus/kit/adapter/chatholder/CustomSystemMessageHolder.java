/*
 * Displays a custom system message as a notice line that shows only the content's title.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.CustomSystemMessage;
import com.ctrip.implus.lib.model.message.Message;

import java.util.List;

/**
 * 自定义系统消息
 */
public class CustomSystemMessageHolder extends BaseNoticeMessageHolder<CustomSystemMessage> {

    private TextView tvMessage;

    public CustomSystemMessageHolder(Context context) {
        super(context);
        tvMessage = FindViewUtils.findView(itemView, R.id.chat_text);
    }

    @Override
    protected int contentResId() {
        return R.layout.implus_recycle_item_chat_system;
    }

    /**
     * Only content.getTitle() is used, so content must be non-null. The message, conversation and
     * members are ignored, and the base setData is not called.
     */
    @Override
    public void setData(Message message, CustomSystemMessage content, Conversation conversation, List<GroupMember> chatMembers) {
        tvMessage.setText(content.getTitle());
    }
}
