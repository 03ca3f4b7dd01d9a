/*
 * Holds the ids the server returns when a chat is started, and copies them onto an existing
 * Conversation so later calls can address the new chat.
 */
package com.ctrip.implus.lib.network.model;

public class StartChatResponse {

    private String groupId;

    private String sessionId;

    private long workSheetId;

    private String conversationKey;
    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public long getWorkSheetId() {
        return workSheetId;
    }

    public void setWorkSheetId(long workSheetId) {
        this.workSheetId = workSheetId;
    }

    public String getConversationKey() {
        return conversationKey;
    }

    public void setConversationKey(String conversationKey) {
        this.conversationKey = conversationKey;
    }

    /**
     * Mutates the given conversation in place and leaves its other fields untouched. groupId
     * becomes the partner id, and the numeric work sheet id becomes the conversation id as a
     * decimal string. For example, 12345 gives "12345", and an unset id gives "0".
     */
    public void appendToConversation(com.ctrip.implus.lib.model.Conversation conversation){
        conversation.setPartnerId(groupId);
        conversation.setSessionId(sessionId);
        conversation.setConversationId(String.valueOf(workSheetId));
        conversation.setConversationKey(conversationKey);
    }
}
