/*
 * A placeholder row that shows the chat loading layout and binds no message data.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.view.LayoutInflater;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageContent;

import java.util.List;

public class LoadingHolder extends BaseChatHolder<MessageContent> {

    public LoadingHolder(Context context) {
        // The view is inflated here with no parent and passed straight to the base constructor.
        super(LayoutInflater.from(context).inflate(R.layout.implus_recycle_item_chat_loading, null));
    }

    @Override
    public void setData(Message message, MessageContent content, Conversation conversation, List<GroupMember> chatMembers) {
        // 无需执行
    }
}
