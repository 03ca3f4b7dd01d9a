package com.ctrip.ubt.mobile.queue;

import com.ctrip.ubt.mobile.common.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * The UBT message queue: messages offered for storage wait in the stored list until the
 * dispatcher loads them into the memory queue it sends from.
 */
public class LocalQueue {

    private static final LocalQueue instance = new LocalQueue();
    private static final int MAX_STORED = 5000;

    private final PriorityBlockingQueue<Message> memoryQueue = new PriorityBlockingQueue<>();
    private final List<Message> stored = new ArrayList<>();

    private LocalQueue() {
    }

    public static LocalQueue getInstance() {
        return instance;
    }

    public boolean offer(Message msg) {
        return msg != null && memoryQueue.offer(msg);
    }

    public boolean offerToDB(List<Message> msgList) {
        if (msgList == null) {
            return false;
        }
        synchronized (stored) {
            if (stored.size() + msgList.size() > MAX_STORED) {
                return false;
            }
            stored.addAll(msgList);
        }
        return true;
    }

    public int loadFromDB() {
        List<Message> loaded;
        synchronized (stored) {
            loaded = new ArrayList<>(stored);
            stored.clear();
        }
        memoryQueue.addAll(loaded);
        return loaded.size();
    }

    public int size() {
        return memoryQueue.size();
    }

    /** Takes up to max messages, highest priority first. */
    public List<Message> poll(int max) {
        List<Message> result = new ArrayList<>();
        memoryQueue.drainTo(result, max);
        return result;
    }
}
