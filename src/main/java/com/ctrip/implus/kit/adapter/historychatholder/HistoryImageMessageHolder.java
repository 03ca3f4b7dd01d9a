/*
 * Image message row for chat history that keeps the parent image holder but clears the long-click
 * listener on the message image once, in the constructor.
 */
package com.ctrip.implus.kit.adapter.historychatholder;

import android.content.Context;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.chatholder.ImageMessageHolder;
import com.ctrip.implus.kit.utils.FindViewUtils;

/**
 * 图片消息MessageHolder
 */
public class HistoryImageMessageHolder extends ImageMessageHolder {

    public HistoryImageMessageHolder(Context context, boolean right) {
        super(context, right);
        FindViewUtils.findView(itemView, R.id.chat_message_image).setOnLongClickListener(null);
    }

}
