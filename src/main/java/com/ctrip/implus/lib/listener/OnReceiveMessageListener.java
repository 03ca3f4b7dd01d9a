/*
 * Callback for newly received messages, delivered either one at a time or as a list.
 */
package com.ctrip.implus.lib.listener;

import com.ctrip.implus.lib.model.message.Message;

import java.util.List;

/**
 * 收到新消息通知
 */
public interface OnReceiveMessageListener {
    void onReceived(Message message);
    void onReceived(List<Message> items);
}
