/*
 * Callback carrying the partner id, message id and time of a read receipt.
 */
package com.ctrip.implus.lib.listener;

/**
 * 消息已读回执通知
 */
public interface OnMessageReceiptListener {
    void onMessageReceipt(String partnerId, String messageId, long timeStamp);
}
