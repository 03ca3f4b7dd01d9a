/*
 * Describes one conversation thread: its id, subject, three link forms and a map of extra
 * properties. It is a plain bean, and its toString method joins all of these for logging.
 */
package com.ctrip.implus.lib.model;

import java.util.Map;

public class ThreadInfo {

    private String threadId;
    private String subject;
    private String nativeLink;
    /**
     * Stored independently of nativeLink and hybridLink; nothing here derives one link from
     * another.
     */
    private String h5Link;
    private String hybridLink;
    /**
     * Null until set. The setter stores the caller's map reference as is, so later changes the
     * caller makes to that map show through this getter.
     */
    private Map<String, String> extPropertys;

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getNativeLink() {
        return nativeLink;
    }

    public void setNativeLink(String nativeLink) {
        this.nativeLink = nativeLink;
    }

    public String getH5Link() {
        return h5Link;
    }

    public void setH5Link(String h5Link) {
        this.h5Link = h5Link;
    }

    public String getHybridLink() {
        return hybridLink;
    }

    public void setHybridLink(String hybridLink) {
        this.hybridLink = hybridLink;
    }

    public Map<String, String> getExtPropertys() {
        return extPropertys;
    }

    /**
     * Assigns the reference directly without copying, so this object and the caller share one map.
     */
    public void setExtPropertys(Map<String, String> extPropertys) {
        this.extPropertys = extPropertys;
    }

    /**
     * Wraps the string fields in single quotes, so an unset value prints as 'null'. The map prints
     * through its own toString, without quotes.
     */
    @Override
    public String toString() {
        return "ThreadInfo{" +
                "threadId='" + threadId + '\'' +
                ", subject='" + subject + '\'' +
                ", nativeLink='" + nativeLink + '\'' +
                ", h5Link='" + h5Link + '\'' +
                ", hybridLink='" + hybridLink + '\'' +
                ", extPropertys=" + extPropertys +
                '}';
    }
}
