/*
 * Custom message row for chat history that, after the parent binding, highlights a search keyword
 * in the row's text. The keyword comes from the conversation's getExtraStr1() and is applied only
 * when the row shows the conversation's last message. highLightKeyword then colours each
 * case-insensitive match in the parent's title and puts the result into messageText. Long presses
 * on the chat text view are disabled once, at construction.
 */
package com.ctrip.implus.kit.adapter.historychatholder;

import android.common.lib.logcat.L;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.chatholder.CustomMessageHolder;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.CustomMessage;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义消息MessageHolder
 */
public class HistoryCustomMessageHolder extends CustomMessageHolder {

    public HistoryCustomMessageHolder(Context context, boolean right) {
        super(context, right);
        FindViewUtils.findView(itemView, R.id.chat_text).setOnLongClickListener(null);
    }

    @Override
    public void setData(Message uiMessage, final CustomMessage content, Conversation conversation, List<GroupMember> chatMembers) {
        super.setData(uiMessage, content, conversation, chatMembers);
        // Compares message ids, so only the row holding the conversation's last message gets
        // highlighting; every other row keeps the parent's text.
        if (conversation.getLastMsg().getMessageId().equals(uiMessage.getMessageId())) {
            String keyWord = conversation.getExtraStr1();
            if (StringUtils.isNotEmpty(keyWord)) {
                highLightKeyword(title, keyWord);
            }

        }

    }

    /**
     * Matching runs on the original-case string, so highlights keep the title's casing; for
     * example, title "Order ABC abc" with keyword "abc" colours positions 6 to 9 and 10 to 13.
     */
    private void highLightKeyword(String text, String keyWord) {
        SpannableString sp = new SpannableString(text);
        String textTemp = text.toLowerCase();
        String keyWordTemp = keyWord.toLowerCase();
        boolean containsText = false;
        if (textTemp.contains(keyWordTemp)) {
            containsText = true;
        }
        if (containsText) {
            try {
                // Quoting makes characters such as '.' or '+' in the keyword match literally
                // rather than as regex syntax.
                Pattern p = Pattern.compile(Pattern.quote(keyWordTemp), Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(sp);
                while (m.find()) {

                    int start = m.start();
                    int end = m.end();
                    if (right) {
                        sp.setSpan(new ForegroundColorSpan(0Xffffc255), start,
                                end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        sp.setSpan(new ForegroundColorSpan(0Xffff8b2b), start,
                                end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                }
            } catch (Exception e) {
                L.exception(e);
            }
        }
        // Set even when nothing matched or an exception was caught, so messageText then shows the
        // title with whatever spans were applied, possibly none.
        messageText.setText(sp);
    }

}
