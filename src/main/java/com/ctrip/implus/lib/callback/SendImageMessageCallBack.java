/*
 * Extends the send-message callback with an extra hook that reports progress for a message while
 * it is being sent.
 */
package com.ctrip.implus.lib.callback;

import com.ctrip.implus.lib.model.message.Message;

public interface SendImageMessageCallBack extends SendMessageCallBack {
    /**
     * 发送进度回调
     * @param progress 进度
     */
    void onProgress(Message message,int progress);
}
