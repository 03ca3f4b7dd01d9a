/*
 * Holds a session's mode, queue position and id.
 */
package com.ctrip.implus.lib.model;

public class SessionStatusInfo {

    /**
     * The fields are public as well as having accessors, so direct writes and setter calls change
     * the same state.
     */
    public String mode;
    /**
     * A primitive int, so an unset queue position reads as 0.
     */
    public int queueNum;
    public String sessionId;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getQueueNum() {
        return queueNum;
    }

    public void setQueueNum(int queueNum) {
        this.queueNum = queueNum;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
