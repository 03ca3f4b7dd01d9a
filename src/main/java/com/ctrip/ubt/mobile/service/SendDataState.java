package com.ctrip.ubt.mobile.service;

import com.ctrip.ubt.mobile.UBTInitiator;
import com.ctrip.ubt.mobile.common.Constant;
import com.ctrip.ubt.mobile.common.IState;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.queue.LocalQueue;
import com.ctrip.ubt.mobile.util.LogCatUtil;

import java.util.List;

/**
 * Takes the queued messages, drops the expired ones and hands the rest on. Plain stand-in for the
 * collector upload: messages are written to the log only; nothing is uploaded anywhere.
 */
public class SendDataState implements IState {

    private static final String LOG_TAG = "UBTMobileAgent-SendData";
    private static final int BATCH = 50;

    @Override
    public Integer process() {
        List<Message> batch = LocalQueue.getInstance().poll(BATCH);
        long now = System.currentTimeMillis();
        int sent = 0;
        for (Message msg : batch) {
            if (msg.getExpireTime() > 0 && msg.getExpireTime() < now) {
                continue;
            }
            sent++;
            if (UBTInitiator.getInstance().isNeedDebugLog()) {
                LogCatUtil.d(LOG_TAG, msg.toString());
            }
        }
        LogCatUtil.d(LOG_TAG, "handled " + sent + " of " + batch.size() + " messages");
        return LocalQueue.getInstance().size() > 0 ? Constant.Send_Data : Constant.Load_Queue;
    }
}
