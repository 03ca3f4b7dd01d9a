/*
 * Runs the upload state machine on its own background thread, as one process-wide singleton. Each
 * loop pass takes the IState for currentState, records that key as the previous state in
 * DispatcherContext, and stores the key that process() returns as the next state. Passes start at
 * Load_Queue. After stop() clears the flag, the thread reloads messages from the database and
 * makes one last Send_Data pass before it ends.
 */
package com.ctrip.ubt.mobile;

import com.ctrip.ubt.mobile.common.Constant;
import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.IState;
import com.ctrip.ubt.mobile.service.LoadQueueState;
import com.ctrip.ubt.mobile.service.SendDataState;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.SystemUtil;
import com.ctrip.ubt.mobile.util.TimeUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息队列调度器
 * @usage
 * 调度器内部有多个状态，
 * 根据处理流程的不同，系统会自动做不同的状态迁移
 */
public class Dispatcher implements Runnable {

    private static final String LOG_TAG = "UBTMobileAgent-Dispatcher";
    private Thread dispatcherThread;
    private volatile boolean run = false;
    /**
     * Starting state. It is read and written only on the dispatcher thread.
     */
    private Integer currentState = Constant.Load_Queue;
    /**
     * Only two keys are registered, Load_Queue and Send_Data, so process() should return one of
     * them.
     */
    private Map<Integer,IState> stateMap = new ConcurrentHashMap();
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private volatile static Dispatcher instance = null;

    private Dispatcher() {
        stateMap.put(Constant.Load_Queue, new LoadQueueState());
        stateMap.put(Constant.Send_Data, new SendDataState());
        dispatcherThread = new Thread(this,"Dispatcher-Thread");
    }

    /**
     * Checked once without the lock and once inside it, so only one Dispatcher is ever
     * constructed.
     */
    public static Dispatcher getInstance() {
        if (instance == null) {
            synchronized (Dispatcher.class) {
                if (instance == null) {
                    instance = new Dispatcher();
                }
            }
        }
        return instance;
    }

    @Override
    public void run() {
        try {
            // In any process other than the main one, the thread ends at once and skips the final
            // send.
            if (!UBTMobileAgent.getInstance().isRunInMainProcess()) {
                return;
            }
        } catch (Throwable e) {
            LogCatUtil.e(LOG_TAG,e.getMessage(),e);
            return;
        }
        while (run) {
            try {
                LogCatUtil.d(LOG_TAG,"MainProcess: "+android.os.Process.myPid()+" run dispatcher.");
                IState state = stateMap.get(currentState);
                if (state != null) {
                    DispatcherContext.getInstance().setPrevState(currentState);
                    currentState = state.process();
                }
            } catch (Throwable e) {
                // A failed pass waits one second before the loop retries, so repeated errors do
                // not spin the CPU.
                TimeUtil.safeSleep(1000);
                LogCatUtil.e(LOG_TAG,SystemUtil.getStackTrace(e));
            }
        }

        // 调度结束后尝试发送剩余数据
        try {
            // Reloads from the database so the final send also covers stored messages that are not
            // yet in memory.
            DispatcherContext.getInstance().loadMessageList();//强制load db
            IState state = stateMap.get(Constant.Send_Data);
            if (state != null) {
                state.process();
                LogCatUtil.i(LOG_TAG,"quit ctrip-app,try last send data.");
            }
        } catch(Throwable e) {
            LogCatUtil.e(LOG_TAG, SystemUtil.getStackTrace(e));
        }

    }

    public void startDispatcher() {
        if (!dispatcherThread.isAlive()) {
            // A Java Thread cannot be started twice, so a finished thread is replaced by a new
            // one.
            if (dispatcherThread.getState() == Thread.State.TERMINATED) {
                dispatcherThread = new Thread(this,"Dispatcher-Thread");
            }
            // The flag is set before start() so the new thread's first loop check sees true.
            run = true;
            dispatcherThread.start();
        }
    }

    public void stop() {
        run = false;
        // The interrupt can cut short a sleep or wait inside a state, so the loop sees the cleared
        // flag sooner.
        dispatcherThread.interrupt();
    }

}
