/*
 * A single shared instance supplies each message type's time to live and priority, with defaults
 * for types that have no entry. It also holds the dispatcher's previous state and a hook that
 * moves stored messages into the memory queue.
 */
package com.ctrip.ubt.mobile.common;

import com.ctrip.ubt.mobile.queue.LocalQueue;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared dispatcher settings (time to live and priority per message type) and state.
 */
public class DispatcherContext {

    private static final DispatcherContext instance = new DispatcherContext();
    /**
     * Seven days in milliseconds (604,800,000); only m_monitor has its own entry, one day.
     */
    private static final long DEFAULT_TTL = 7L * 24 * 60 * 60 * 1000;

    private final Map<String, Long> ttlByType = new HashMap<>();
    private final Map<String, Short> priorityByType = new HashMap<>();
    /**
     * Volatile so that a state written on the dispatcher thread is visible to other threads that
     * read it.
     */
    private volatile Integer prevState;

    private DispatcherContext() {
        ttlByType.put("m_monitor", 24L * 60 * 60 * 1000);
    }

    public static DispatcherContext getInstance() {
        return instance;
    }

    public synchronized long getTTLByType(String type) {
        Long ttl = ttlByType.get(type);
        return ttl == null ? DEFAULT_TTL : ttl;
    }

    public synchronized short getPriorByType(String type, short defaultPriority) {
        Short priority = priorityByType.get(type);
        return priority == null ? defaultPriority : priority;
    }

    public void setPrevState(Integer state) {
        this.prevState = state;
    }

    public Integer getPrevState() {
        return prevState;
    }

    /** Moves the stored messages into the memory queue. */
    public int loadMessageList() {
        // Returns how many messages were moved; LoadQueueState ignores the count and checks the
        // queue size instead.
        return LocalQueue.getInstance().loadFromDB();
    }
}
