/*
 * Collects the parameters for starting a chat: customer uid, service type, group, thread and
 * session ids, first message time, classification parameters, reason, conversation mode and who
 * started it. It is a plain holder with no validation. Callers fill in only the fields they need,
 * and the rest stay null or 0.
 */
package com.ctrip.implus.lib.model;

public class StartChatC2ORequestParam {

    /**
     * There are four possible starting parties. A null initiator field means none was chosen.
     */
    public enum Initiator {
        AGENT,        //客服
        CUSTOMER,     //客户
        VENDOR,       //供应商
        SYSTEM        //系统
    }

    private String customerUid;
    private String serviceType;
    /**
     * A primitive long, so an unset group reads as 0.
     */
    private long groupId;
    private String threadId;
    private String sessionId;
    /**
     * Kept as a string; no time format is enforced here.
     */
    private String firstMessageTime;
    /**
     * Passed through as one opaque string; nothing here builds or parses it.
     */
    private String classificationParams;
    private String reason;  //开启新会话时的原因
    private String conversationMode;  //会话模式
    /**
     * Stays null until setInitiator is called.
     */
    private Initiator initiator;        //会话发起方


    public String getCustomerUid() {
        return customerUid;
    }

    public void setCustomerUid(String customerUid) {
        this.customerUid = customerUid;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getFirstMessageTime() {
        return firstMessageTime;
    }

    public void setFirstMessageTime(String firstMessageTime) {
        this.firstMessageTime = firstMessageTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getClassificationParams() {
        return classificationParams;
    }

    public void setClassificationParams(String classificationParams) {
        this.classificationParams = classificationParams;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getConversationMode() {
        return conversationMode;
    }

    public void setConversationMode(String conversationMode) {
        this.conversationMode = conversationMode;
    }

    public Initiator getInitiator() {
        return initiator;
    }

    public void setInitiator(Initiator initiator) {
        this.initiator = initiator;
    }
}
