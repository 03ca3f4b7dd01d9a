/*
 * Renders the notice line for a revoked message. The text depends on whether MessageUtils
 * classifies it as revoked by the other party, by the current user or by the system. A text
 * message the current user revoked within seven minutes of its send time gets a clickable "edit
 * again" suffix. Tapping it posts ActionRecallMessageReEditEvent with the partner id and the
 * original text.
 */
package com.ctrip.implus.kit.adapter.chatholder;

import android.common.lib.logcat.L;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.events.ActionRecallMessageReEditEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.ChatClickableSpan;
import com.ctrip.implus.kit.view.widget.LinkTextViewMovementMethod;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.MessageContent;
import com.ctrip.implus.lib.model.message.TextMessage;
import com.ctrip.implus.lib.utils.MessageUtils;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

//系统
public class RevokeMessageHolder extends BaseNoticeMessageHolder<MessageContent> {
    /**
     * 1000 × 60 × 7 = 420,000 ms, which is seven minutes after send time.
     */
    private static final long MAX_RE_EDIT_TIME = 1000L * 60 * 7;

    private TextView tvMessage;

    public RevokeMessageHolder(Context context) {
        super(context);
        tvMessage = (TextView) FindViewUtils.findView(itemView, R.id.chat_text);
        // Without this movement method, the ClickableSpan added in setSelfRecallMessage would not
        // receive taps.
        tvMessage.setMovementMethod(LinkTextViewMovementMethod.getInstance());
    }

    @Override
    public void setData(Message message, MessageContent messageContent, Conversation conversation, List<GroupMember> members) {
        super.setData(message, messageContent, conversation, members);

        // Checks run in this order and the first match wins. If none match, the view keeps the
        // text from its previous bind.
        if (MessageUtils.isOtherRevokeMessage(message)) {
            setOtherRecallMessage(message);
        } else if (MessageUtils.isSelfRevokeMessage(message)) {
            setSelfRecallMessage(message, messageContent);
        } else if (MessageUtils.isSystemRevokeMessage(message)) {
            setSystemRecallMessage(message);
        }
    }

    @Override
    protected int contentResId() {
        return R.layout.implus_recycle_item_chat_system;
    }

    /**
     * 别人撤回消息逻辑
     */
    private void setOtherRecallMessage(Message message) {
        String otherRecallText = MessageUtils.getOtherRevokeMessageText(message, "");
        L.d("RecallHolder", "otherRecallText = " + otherRecallText);

        tvMessage.setText(otherRecallText);
    }

    /**
     * 自己撤回消息逻辑
     */
    private void setSelfRecallMessage(Message message, MessageContent messageContent) {
        String selfRecallText = SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_you_revoke_message);
        if (messageContent instanceof TextMessage) {
            final String originText = ((TextMessage) messageContent).getText();
            // Compares the message's send time with the current time; see checkCanReEdit.
            final boolean canReEdit = checkCanReEdit(message.getSendTime());
            if (canReEdit) {
                final String reEditStr = SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_edit_again);
                // The clickable span covers only the appended part. For example, a 10-character
                // notice plus a 4-character suffix gives a span from 10 to 14.
                String spannableText = selfRecallText + reEditStr;

                // Final copies let the anonymous listener capture the message and text.
                final Message sendingMessage = message;
                Spannable spannable = new SpannableString(spannableText);
                spannable.setSpan(new ChatClickableSpan(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //重新编辑文案
                        EventBusManager.post(new ActionRecallMessageReEditEvent(sendingMessage.getPartnerId(), originText));
                    }
                }), selfRecallText.length(), selfRecallText.length() + reEditStr.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvMessage.setText(spannable);

            } else {
                tvMessage.setText(selfRecallText);
            }
        } else {
            // Content that is not a TextMessage has no original text to restore, so re-edit is
            // never offered for it.
            tvMessage.setText(selfRecallText);
        }
        L.d("RecallHolder", "selfRecallText = " + selfRecallText);
    }

    /**
     * 系统撤回消息逻辑
     */
    private void setSystemRecallMessage(Message message) {
        String systemRecallText = SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_note_sensitive_sys_revoke);
        L.d("RecallHolder", "systemRecallText = " + systemRecallText);

        tvMessage.setText(systemRecallText);
    }

    /**
     * 检查是否可以二次编辑消息
     */
    private boolean checkCanReEdit(long messageTime) {
        // getTimeInMillis returns epoch milliseconds, so the time zone does not change the
        // difference. A message sent 3 minutes ago gives 180,000 ≤ 420,000, which is true. One
        // sent 8 minutes ago gives 480,000, which is false. A send time equal to now or later is
        // false.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        long currentTime = calendar.getTimeInMillis();
        return currentTime - messageTime > 0 && currentTime - messageTime <= MAX_RE_EDIT_TIME;
    }

}
