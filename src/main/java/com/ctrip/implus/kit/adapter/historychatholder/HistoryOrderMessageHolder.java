/*
 * Order message row for chat history that keeps the parent order holder and removes long-press
 * handling from the order layout when constructed.
 */
package com.ctrip.implus.kit.adapter.historychatholder;

import android.content.Context;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.chatholder.OrderMessageHolder;

/**
 * 订单MessageHolder
 */
public class HistoryOrderMessageHolder extends OrderMessageHolder {

    public HistoryOrderMessageHolder(Context context, boolean right) {
        super(context, right);

        itemView.findViewById(R.id.order_layout).setOnLongClickListener(null);
    }
}
