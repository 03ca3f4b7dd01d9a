/*
 * Text message row for chat history with long presses and popup actions turned off. For the
 * conversation's last message, when getExtraStr1() holds a non-empty keyword,
 * changeHttpOrTelURLView rebuilds the text as a SpannableString. URL-like runs get clickable
 * spans, digit runs get them only when no URL was found, and each case-insensitive keyword match
 * is coloured and bolded on top. The result replaces what the parent put in messageText.
 */
package com.ctrip.implus.kit.adapter.historychatholder;

import android.common.lib.logcat.L;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.ctrip.implus.kit.adapter.chatholder.TextMessageHolder;
import com.ctrip.implus.kit.manager.ChatMessageManager;
import com.ctrip.implus.kit.utils.URLUtils;
import com.ctrip.implus.kit.view.widget.LinkTextViewMovementMethod;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.model.message.TextMessage;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文本MessageHolder
 */
public class HistoryTextMessageHolder extends TextMessageHolder {

    public HistoryTextMessageHolder(Context context, boolean right) {
        super(context, right);
        messageText.setOnLongClickListener(null);
    }

    @Override
    public void setData(Message uiMessage, final TextMessage content, Conversation conversation, List<GroupMember> chatMembers) {
        super.setData(uiMessage, content, conversation, chatMembers);
        // Only the conversation's last message is re-rendered; other rows, and this row when the
        // keyword is empty, keep the parent's text.
        if (conversation.getLastMsg().getMessageId().equals(uiMessage.getMessageId())) {
            String keyWord = conversation.getExtraStr1();
            if (StringUtils.isNotEmpty(keyWord)) {
                changeHttpOrTelURLView(messageText, content.getText(), keyWord);
            }

        }
    }

    @Override
    protected List<ChatMessageManager.PopActions> getPopActions() {
        // Returns null in place of an action list for history rows.
        return null;
    }

    public void changeHttpOrTelURLView(TextView mTextView, String text, String keyWord) {
        // Null text becomes empty so the SpannableString and matchers still work; the loops then
        // find nothing.
        if (text == null) {
            text = "";
        }
        SpannableString sp = new SpannableString(text);
        String fixURL = "([H|h][T|t][T|t][P|p][S|s]?|[W|w]{3}\\.)[^ ]*";
        // Five or more consecutive digits: in "code 1234 or 567890" only 567890 gets a span.
        Pattern pTel = Pattern.compile("\\d{5}(\\d)*");
        Pattern pHttp = Pattern.compile(fixURL);
        Matcher mTel = pTel.matcher(text);
        Matcher mHttp = pHttp.matcher(text);
        int startTel = 0;
        int startHttp = 0;

        boolean fixHttp = false;
        while (startHttp < text.length() && mHttp.find(startHttp)) {
            String jumpURL = text.substring(mHttp.start(), mHttp.end());
            ClickableSpan span1 = new URLUtils.HttpURLSpan("url:" + jumpURL, Color.parseColor("#167ffa"));
            sp.setSpan(span1, mHttp.start(), mHttp.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // find(int) resets the matcher and searches from that index; the next search starts
            // one past the match end, and the loop stops once that index reaches the text length.
            startHttp = mHttp.end() + 1;
            fixHttp = true;
        }
        // Phone-like numbers get spans only when the text has no URL match at all.
        if (!fixHttp) {
            while (startTel < text.length() && mTel.find(startTel)) {
                String number = text.substring(mTel.start(), mTel.end());
                ClickableSpan span = new URLUtils.TelURLSpan("tel:" + number, Color.parseColor("#167ffa"));
                sp.setSpan(span, mTel.start(), mTel.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                startTel = mTel.end() + 1;
            }
        }

        String textTemp = text.toLowerCase();
        String keyWordTemp = keyWord.toLowerCase();
        boolean containsText = false;
        if (textTemp.contains(keyWordTemp)) {
            containsText = true;
        }
        // The lower-case contains check gates the regex pass, while the regex itself runs on the
        // original text, so highlights keep its casing.
        if (containsText) {
            try {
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
                    // Colour and bold are layered over any link span covering the same characters.
                    sp.setSpan(new StyleSpan(Typeface.BOLD), start,
                            end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                }
            } catch (Exception e) {
                L.exception(e);
            }
        }

        mTextView.setText(sp);
        // Installed after setText so the clickable spans can receive touches through this movement
        // method.
        mTextView.setMovementMethod(LinkTextViewMovementMethod.getInstance());
    }
}
