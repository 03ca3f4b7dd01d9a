/*
 * Hands over the message whose resend control was tapped.
 */
package com.ctrip.implus.kit.listener;

import com.ctrip.implus.lib.model.message.Message;

/**
 * 消息重发点击监听
 */
public interface OnReSendClickedListener {

    void onReSend(Message message);
}
