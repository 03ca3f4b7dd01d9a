/*
 * Hands runnables either to the Android main looper or to a named background executor, with an
 * optional delay. One lazily created main-thread Handler serves both main-thread methods. The
 * delayed background path uses one daemon scheduler thread: when the delay ends it does not run
 * the work itself but passes the runnable on to the same pooled executor, so the timer thread
 * stays free. All four entry points ignore a null runnable.
 */
package com.ctrip.implus.lib.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs work on the main thread or on the shared background pool.
 */
public class ThreadUtils {

    private static final String BACKGROUND_EXECUTOR = "implus_background";
    private static final int BACKGROUND_POOL_SIZE = 4;

    private static Handler mainHandler;
    private static ScheduledExecutorService delayScheduler;

    /**
     * Synchronized so that two threads calling it for the first time at once do not each build a
     * Handler; the Handler is bound to the main looper whichever thread creates it.
     */
    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static boolean isInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Runs at once when already on the main thread, otherwise posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // On the main thread the runnable runs inline and keeps its order with the caller's own
        // work; posting it instead would place it behind messages already queued.
        if (isInMainThread()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    /**
     * Posts to the main thread to run once the delay (ms) has passed.
     */
    public static void runOnUiThread(Runnable runnable, long delayMillis) {
        if (runnable == null) {
            return;
        }
        getMainHandler().postDelayed(runnable, delayMillis);
    }

    public static void runOnBackgroundThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // The executor is requested on every call, always with the same name and a pool size of 4.
        Executor executor = ThreadPoolHandler.getInstance().generatorExecutor(BACKGROUND_EXECUTOR, BACKGROUND_POOL_SIZE);
        executor.execute(runnable);
    }

    /**
     * Hands the runnable to the background pool once the delay (ms) has passed.
     */
    public static void runOnBackgroundThread(final Runnable runnable, long delayMillis) {
        if (runnable == null) {
            return;
        }
        // Guards the lazy creation of the shared scheduler; its thread is a daemon, so a pending
        // delay does not keep the JVM alive.
        synchronized (ThreadUtils.class) {
            if (delayScheduler == null) {
                delayScheduler = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "implus_delay");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
            }
        }
        // The scheduler only times the delay. For example, with 500 ms the runnable is handed to
        // the background pool 500 ms later and runs there.
        delayScheduler.schedule(new Runnable() {
            @Override
            public void run() {
                runOnBackgroundThread(runnable);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }
}
