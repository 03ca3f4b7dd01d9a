/*
 * Audio message row for chat history: it builds the parent audio holder, then clears the
 * long-click listener on the recording-length view, once per holder.
 */
package com.ctrip.implus.kit.adapter.historychatholder;

import android.content.Context;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.chatholder.AudioMessageHolder;

/**
 * 语音消息MessageHolder
 */
public class HistoryAudioMessageHolder extends AudioMessageHolder {

    public HistoryAudioMessageHolder(Context context, boolean right) {
        super(context, right);
        itemView.findViewById(R.id.recorder_length).setOnLongClickListener(null);
    }

}
