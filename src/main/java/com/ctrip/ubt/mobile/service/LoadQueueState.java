package com.ctrip.ubt.mobile.service;

import com.ctrip.ubt.mobile.common.Constant;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.IState;
import com.ctrip.ubt.mobile.queue.LocalQueue;
import com.ctrip.ubt.mobile.util.TimeUtil;

/**
 * Loads stored messages into the memory queue; goes on to sending once there is something to send.
 */
public class LoadQueueState implements IState {

    private static final long IDLE_WAIT_MS = 5000;

    @Override
    public Integer process() {
        DispatcherContext.getInstance().loadMessageList();
        if (LocalQueue.getInstance().size() > 0) {
            return Constant.Send_Data;
        }
        TimeUtil.safeSleep(IDLE_WAIT_MS);
        return Constant.Load_Queue;
    }
}
