/*
 * Runs tasks on the main thread, inline when already there, or on a shared pool that grows as
 * needed.
 */
package ctrip.foundation.util.threadUtils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread or on a shared background pool.
 */
public class ThreadUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The cached pool makes a thread when none is idle and reuses idle ones, so tasks never wait
     * in a queue.
     */
    private static final ExecutorService backgroundPool = Executors.newCachedThreadPool();

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs before this call returns; elsewhere it runs later,
        // in posted order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runOnBackgroundThread(Runnable runnable) {
        backgroundPool.execute(runnable);
    }
}
