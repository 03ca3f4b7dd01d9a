/*
 * Holds the reply to sending a message in an AI chat: the send status, whether the session has an
 * agent, the server message id, the session id, the local id and the creation time. It has no
 * logic beyond getters and setters, so callers read the fields directly after the reply is parsed.
 */
package com.ctrip.implus.lib.network.model;

public class SendAIChatMsgRespModel {

    /**
     * 消息发送状态;
     */
    private SendAiChatMsgRespStatus status;
    /**
     * 当前会话是否有坐席, true 有坐席 / false 无坐席;
     */
    private boolean hasAgent;
    /**
     * 本方发送消息id;
     */
    private String msgId;
    /**
     * 会话id;
     */
    private String sessionId;
    /**
     * 本地消息id;
     */
    private String localId;
    /**
     * 消息创建时间;
     */
    private long msgCreateTime;

    public SendAiChatMsgRespStatus getStatus() {
        return status;
    }

    public void setStatus(SendAiChatMsgRespStatus status) {
        this.status = status;
    }

    public boolean isHasAgent() {
        return hasAgent;
    }

    public void setHasAgent(boolean hasAgent) {
        this.hasAgent = hasAgent;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public long getMsgCreateTime() {
        return msgCreateTime;
    }

    public void setMsgCreateTime(long msgCreateTime) {
        this.msgCreateTime = msgCreateTime;
    }
}
