/*
 * A queue entry whose fields are all fixed at construction except the expiry, which is set
 * afterwards. Its natural order puts higher priority first and, for equal priorities, the earlier
 * offer time first; a priority queue relies on this order when it takes messages from the head.
 */
package com.ctrip.ubt.mobile.common;

import com.ctrip.ubt.protobuf.Package.SubPack;

/**
 * A queued UBT message: its type, version, priority, times and the sub-package it carries.
 */
public class Message implements Comparable<Message> {
    private final String type;
    private final String version;
    private final short priority;
    private final long offerTime;
    /**
     * Stays 0 until set; the send step treats 0 as never expiring.
     */
    private long expireTime;
    private final SubPack subPack;

    public Message(String type, String version, short priority, long offerTime, SubPack subPack) {
        this.type = type;
        this.version = version;
        this.priority = priority;
        this.offerTime = offerTime;
        this.subPack = subPack;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public short getPriority() {
        return priority;
    }

    public long getOfferTime() {
        return offerTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public SubPack getSubPack() {
        return subPack;
    }

    /** Higher priority first, then older first. */
    @Override
    public int compareTo(Message other) {
        if (priority != other.priority) {
            // Subtracting two shorts cannot overflow an int. Example: priority 8 against priority
            // 4 gives -4, so the priority-8 message sorts first.
            return other.priority - priority;
        }
        return Long.compare(offerTime, other.offerTime);
    }

    @Override
    public String toString() {
        return "Message{type=" + type + ", version=" + version + ", priority=" + priority + ", offerTime=" + offerTime
                + ", subPack=" + subPack + "}";
    }
}
