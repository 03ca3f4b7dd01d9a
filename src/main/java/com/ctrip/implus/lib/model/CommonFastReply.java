package com.ctrip.implus.lib.model;

/**
 * A fast reply the agent used: the reply's id, its text and when it was last sent.
 */
public class CommonFastReply {
    private long replyId;
    private String content;
    private long sendTime;

    public long getReplyId() {
        return replyId;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }
}
