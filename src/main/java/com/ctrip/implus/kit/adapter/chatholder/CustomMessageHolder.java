/*
 * Shows a custom message as a plain text bubble with no long-press actions. Its text comes from a
 * JSON "title" field; if the content fails to parse, the raw content is shown, and if the result
 * is empty, a localized not-supported notice is shown.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.manager.SharkI18NManagerLib;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.Message;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class CustomMessageHolder extends BaseMessageHolder<CustomMessage> {

    protected TextView messageText;
    /**
     * Holds the text last shown by setData; it is protected so subclasses can read it.
     */
    protected String title;

    public CustomMessageHolder(Context context, boolean mine) {
        super(context, mine);
        messageText = FindViewUtils.findView(itemView, R.id.chat_text);
        messageText.setOnLongClickListener(onPopWindowLongClickListener);
    }

    @Override
    public void setData(Message message, CustomMessage messageContent, Conversation conversation, List<GroupMember> chatMembers) {
        super.setData(message, messageContent, conversation, chatMembers);

        // For {"title":"Hi"} the bubble shows Hi. For plain text the parse throws and the raw text
        // is shown. For {} the title is an empty string, and for null content the catch sets it to
        // null; both cases fall through to the localized notice.
        try {
            JSONObject jsonObject = new JSONObject(messageContent.getContent());
            title = jsonObject.optString("title");
        } catch (Exception e) {
            title = messageContent.getContent();
        }
        if (TextUtils.isEmpty(title)) {
            title = SharkI18NManagerLib.getInstance().getI18NString(null, com.ctrip.implus.lib.R.string.key_implus_not_support_message_type);
        }
        messageText.setText(title);
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        // Returns an empty action list, so the long-press listener set in the constructor has no
        // actions to offer.
        return Arrays.asList(new ChatMessageManager.PopActions[0]);
    }

    @Override
    protected int contentResId() {
        return right ? R.layout.implus_recycle_item_chat_text_right : R.layout.implus_recycle_item_chat_text_left;
    }
}
