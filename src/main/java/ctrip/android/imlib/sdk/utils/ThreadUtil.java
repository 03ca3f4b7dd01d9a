/*
 * Routes Runnables to the main thread or to worker executors, each kept in a static field and
 * created lazily on first use. UI work goes through one shared Handler on the main Looper, either
 * delayed or put at the front of its queue. TCP and login work each get one named thread, so their
 * tasks run one at a time in submission order. Conversation, message and general work each get a
 * separate pool of five threads, so a backlog in one does not hold up the others.
 */
package ctrip.android.imlib.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;

public class ThreadUtil {
    private static final String TCP_THREAD_NAME = "imlib_tcp_thread";
    /**
     * 登陆线程名
     */
    private static final String LOGIN_THREAD_NAME = "imlib_login_thread";
    /**
     * Each executor stays null until its getter first runs, and every getter creates it under the
     * shared lock.
     */
    private static Executor tcpExecutor, loginExecutor, threadExecutor, covExecutor, msgExecutor;
    private static Handler mainHandler;
    private static Thread thread;
    private static Object lock = new Object();
    private static LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

    /**
     * 在主线程运行
     *
     * @param runnable
     */
    public static void runOnUiThread(Runnable runnable) {
        internalRunOnUiThread(runnable, 0);
    }

    public static void runOnUiThread(Runnable runnable, long delayMillis) {
        internalRunOnUiThread(runnable, delayMillis);
    }

    /**
     * Unlike postDelayed with zero delay, this runs the task before any messages already waiting
     * on the main queue.
     */
    public static void runOnUiThreadAtFront(Runnable runnable) {
        getMainHandler();
        mainHandler.postAtFrontOfQueue(runnable);
    }

    /**
     * 获取ui线程的handler
     *
     * @return handler 对象
     */
    public static Handler getMainHandler() {
        // Created on first call and bound to the main Looper, so tasks posted through it run on
        // the UI thread whatever thread posts them.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    private static void internalRunOnUiThread(Runnable runnable, long delayMillis) {
        getMainHandler();
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * tcp线程，主要处理tcp事务
     */
    public static void tcpWork(Runnable runnable) {
        // A task submitted from the TCP thread runs at once inside the caller, instead of waiting
        // until the current TCP task ends.
        if (TextUtils.equals(Thread.currentThread().getName(), TCP_THREAD_NAME)) {
            runnable.run();
        } else {
            getTCPExecutor().execute(runnable);
        }
    }

    public static void getCovWork(Runnable runnable) {
        getCovExecutor().execute(runnable);
    }

    public static void sendMsgWork(Runnable runnable) {
        getMsgExecutor().execute(runnable);
    }

    /**
     * utils默认运行线程
     */
    public static void threadWork(Runnable runnable) {
        getThreadExecutor().execute(runnable);
    }

    /**
     * 登陆线程
     */
    public static void loginWork(Runnable runnable) {
        getLoginExecutor().execute(runnable);
    }

    /**
     * tcp executor获取
     */
    private static Executor getTCPExecutor() {
        // Holding the lock makes the null check and the creation one step, so threads racing on
        // the first call share one executor.
        synchronized (lock) {
            if (tcpExecutor == null) {
                tcpExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        // The name must match TCP_THREAD_NAME because tcpWork compares against it
                        // to detect that it is already on this thread.
                        return new Thread(r, TCP_THREAD_NAME);
                    }
                });
            }
        }
        return tcpExecutor;
    }

    /**
     * 获取Login线程的executor
     */
    private static Executor getLoginExecutor() {
        synchronized (lock) {
            if (loginExecutor == null) {
                // One thread means login tasks never overlap and finish in the order they were
                // submitted.
                loginExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        return new Thread(r, LOGIN_THREAD_NAME);
                    }
                });
            }
        }
        return loginExecutor;
    }

    /**
     * 获取Cov线程池的executor
     */
    private static Executor getCovExecutor() {
        synchronized (lock) {
            if (covExecutor == null) {
                // At most five conversation tasks run at once, and further tasks wait in the
                // pool's queue.
                covExecutor = Executors.newFixedThreadPool(5);
            }
        }
        return covExecutor;
    }

    private static Executor getMsgExecutor() {
        synchronized (lock) {
            if (msgExecutor == null) {
                msgExecutor = Executors.newFixedThreadPool(5);
            }
        }
        return msgExecutor;
    }

    private static Executor getThreadExecutor() {
        synchronized (lock) {
            if (threadExecutor == null) {
                threadExecutor = Executors.newFixedThreadPool(5);
            }
        }
        return threadExecutor;
    }

    /**
     * Starts at most one thread, which takes Runnables from the queue and runs them forever; an
     * interrupt only prints the stack trace, and the loop goes on.
     */
    private static Thread startWorkThread() {
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            Runnable runnable = queue.take();
                            runnable.run();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            thread.start();
        }
        return thread;
    }
}
