/*
 * Emoji message row for chat history: once the parent holder is built, the constructor stops the
 * emoji image view from responding to long presses.
 */
package com.ctrip.implus.kit.adapter.historychatholder;

import android.content.Context;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.chatholder.EmotionMessageHolder;
import com.ctrip.implus.kit.utils.FindViewUtils;

/**
 * 表情消息MessageHolder
 */
public class HistoryEmotionMessageHolder extends EmotionMessageHolder {

    public HistoryEmotionMessageHolder(Context context, boolean right) {
        super(context, right);
        FindViewUtils.findView(itemView, R.id.chat_emoji_img).setOnLongClickListener(null);
    }

}
