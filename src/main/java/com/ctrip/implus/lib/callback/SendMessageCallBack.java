package com.ctrip.implus.lib.callback;

import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.sdkenum.MessageSendStatus;

/**
 * Reports the outcome of one send; status holds a MessageSendStatus value and error its message
 * text.
 */
public interface SendMessageCallBack {
    /**
     * 消息发送回调
     * @param message 消息
     * @param status 状态 {@link MessageSendStatus}
     * @param error 错误信息
     */
    void onSent(Message message, MessageSendStatus status, String error);
}
