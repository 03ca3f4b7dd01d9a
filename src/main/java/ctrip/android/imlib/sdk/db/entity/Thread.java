/*
 * Holds one thread's stored subject, its link strings and an extend string as a mutable bean,
 * filled through the full constructor or setters and read back unchanged through getters.
 */
package ctrip.android.imlib.sdk.db.entity;

/**
 * A stored message thread and its links.
 * Entity mapped to table "THREAD" by ThreadDao.
 */
public class Thread {

    /**
     * Boxed and nullable, separate from the String threadID below.
     */
    private Long id;
    private String threadID;
    private String subject;
    /**
     * nativeLink, h5Link and hybirdLink are independent Strings; none is derived from or falls
     * back to another here.
     */
    private String nativeLink;
    private String h5Link;
    private String hybirdLink;
    private String extend;

    public Thread() {
    }

    /**
     * Every parameter after id is a String, so the declared order is the only guard against
     * swapping two links.
     */
    public Thread(Long id, String threadID, String subject, String nativeLink, String h5Link, String hybirdLink, String extend) {
        this.id = id;
        this.threadID = threadID;
        this.subject = subject;
        this.nativeLink = nativeLink;
        this.h5Link = h5Link;
        this.hybirdLink = hybirdLink;
        this.extend = extend;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getThreadID() {
        return threadID;
    }

    public void setThreadID(String threadID) {
        this.threadID = threadID;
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

    public String getHybirdLink() {
        return hybirdLink;
    }

    public void setHybirdLink(String hybirdLink) {
        this.hybirdLink = hybirdLink;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }
}
