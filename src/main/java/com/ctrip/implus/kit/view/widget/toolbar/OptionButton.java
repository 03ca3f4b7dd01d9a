package com.ctrip.implus.kit.view.widget.toolbar;

import android.content.Context;
import android.view.View;

import com.ctrip.implus.lib.model.Conversation;

/**
 * One icon button of the chat toolbar's menu; the chat screen draws iconId and calls onClick
 * with its current conversation.
 */
public abstract class OptionButton {

    public int iconId;

    public OptionButton(int iconId) {
        this.iconId = iconId;
    }

    public abstract void onClick(Context context, View view, Conversation conversation);
}
