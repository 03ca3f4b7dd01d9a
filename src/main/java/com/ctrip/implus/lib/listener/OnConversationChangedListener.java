/*
 * Callback for changed conversations: one overload takes a batch, the other a single conversation.
 */
package com.ctrip.implus.lib.listener;

import com.ctrip.implus.lib.model.Conversation;

import java.util.List;

/**
 * 会话变化通知
 */
public interface OnConversationChangedListener {
    void onChanged(List<Conversation> conversations);

    void onChanged(Conversation conversation);
}
