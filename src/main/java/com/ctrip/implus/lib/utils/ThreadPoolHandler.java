/*
 * Keeps one shared registry of thread pools, one per string tag, behind a lazily created
 * singleton. generatorExecutor creates a pool for a tag on first request and returns that same
 * pool on every later request. release shuts down one tag's pool and releaseAll shuts down every
 * pool. After either, the next request for that tag builds a fresh pool. Threads are named after
 * their tag by CustomerThreadFactory.
 */
package com.ctrip.implus.lib.utils;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池管理工具
 */
public class ThreadPoolHandler {

    /**
     * Maps each tag to its pool; a ConcurrentHashMap so lookups in isContainsExecutor and the loop
     * in releaseAll can run outside the synchronized methods.
     */
    private Map<String, Executor> executorMap = new ConcurrentHashMap<>();

    public static volatile ThreadPoolHandler mInstance;

    /**
     * 获取单例
     */
    public static ThreadPoolHandler getInstance() {
        // Double-checked locking; the volatile field makes the constructed instance visible to
        // threads that skip the lock.
        if (mInstance == null) {
            synchronized (ThreadPoolHandler.class) {
                if (mInstance == null) {
                    mInstance = new ThreadPoolHandler();
                }
            }
        }
        return mInstance;
    }

    private ThreadPoolHandler() {}

    /**
     * 判断hashMap是否有指定的线程池
     */
    public boolean isContainsExecutor(String tag) {
        if (executorMap != null) {
            return executorMap.containsKey(tag);
        }
        return false;
    }

    public synchronized Executor generatorExecutor(String tag, int coolPoolSize) {
        if (StringUtils.isEmpty(tag)) {
            return null;
        }
        if (null == executorMap) {
            executorMap = new ConcurrentHashMap<>();
        }
        Executor executor = executorMap.get(tag);
        // The pool size is used only when the tag is new; a later call with another size returns
        // the existing pool unchanged.
        if (null == executor) {
            executor = createThreadPool(coolPoolSize, new CustomerThreadFactory(tag));
            executorMap.put(tag, executor);
        }

        return executor;
    }

    private Executor createThreadPool(int coolPoolSize, ThreadFactory factory) {
        Executor executor;
        // 60 * 1000 ms, so idle threads end after one minute.
        long keepAliveTime = 1L * 60 * 1000;
        int maximumPoolSize = coolPoolSize;
        // With an unbounded queue and core equal to max, the pool never grows past coolPoolSize;
        // extra tasks wait in the queue. A size of zero or less makes ThreadPoolExecutor throw
        // IllegalArgumentException.
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
        if (null != factory) {
            // AbortPolicy throws RejectedExecutionException, which with an unbounded queue happens
            // only once the pool is shut down.
            executor =
                    new ThreadPoolExecutor(coolPoolSize, maximumPoolSize, keepAliveTime, TimeUnit.MILLISECONDS,
                            workQueue, factory, new ThreadPoolExecutor.AbortPolicy());
        } else {
            executor =
                    new ThreadPoolExecutor(coolPoolSize, maximumPoolSize, keepAliveTime, TimeUnit.MILLISECONDS,
                            workQueue);
        }

        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * 释放指定的线程池
     */
    public synchronized void release(String tag) {
        if ((null != executorMap) && (null != executorMap.get(tag))
                && (executorMap.get(tag) instanceof ThreadPoolExecutor)) {
            ThreadPoolExecutor executor = (ThreadPoolExecutor) executorMap.get(tag);
            // shutdownNow interrupts running tasks and drops queued ones. Removing the entry
            // afterwards lets the tag be reused for a new pool.
            executor.shutdownNow();
            executorMap.remove(tag);
        }
    }

    /**
     * 释放所有的线程池
     */
    public void releaseAll() {
        if (null != executorMap) {
            for (Map.Entry<String, Executor> map : executorMap.entrySet()) {
                if ((null != map.getValue()) && (map.getValue() instanceof ThreadPoolExecutor)) {
                    ThreadPoolExecutor executor = (ThreadPoolExecutor) map.getValue();
                    executor.shutdownNow();
                }
            }
            executorMap.clear();
        }
    }

    static final class CustomerThreadFactory implements ThreadFactory {

        /**
         * Starts at 1, so the threads of tag "io" are named "io #1", "io #2", and so on.
         */
        private final AtomicInteger mCount = new AtomicInteger(1);

        private String tag;

        public CustomerThreadFactory(String tag) {
            this.tag = tag;
        }

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, this.tag + " #" + this.mCount.getAndIncrement());
        }

    }
}
