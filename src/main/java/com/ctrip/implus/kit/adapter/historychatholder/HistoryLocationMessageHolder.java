/*
 * Location message row for chat history whose constructor builds the parent holder and then clears
 * the long-click listener on the location image view.
 */
package com.ctrip.implus.kit.adapter.historychatholder;

import android.content.Context;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.chatholder.LocationMessageHolder;
import com.ctrip.implus.kit.utils.FindViewUtils;

/**
 * 位置消息MessageHolder
 */
public class HistoryLocationMessageHolder extends LocationMessageHolder {

    public HistoryLocationMessageHolder(Context context, boolean right) {
        super(context, right);
        FindViewUtils.findView(itemView, R.id.chat_location_image).setOnLongClickListener(null);
    }

}
