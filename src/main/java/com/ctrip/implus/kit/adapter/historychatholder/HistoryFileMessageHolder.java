/*
 * File message row for chat history that reuses the parent file holder and clears the long-click
 * listener on the file layout at construction.
 */
package com.ctrip.implus.kit.adapter.historychatholder;

import android.content.Context;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.chatholder.FileMessageHolder;

/**
 * 文件消息MessageHolder
 */
public class HistoryFileMessageHolder extends FileMessageHolder {

    public HistoryFileMessageHolder(Context context, boolean right) {
        super(context, right);

        itemView.findViewById(R.id.file_layout).setOnLongClickListener(null);
    }

}
