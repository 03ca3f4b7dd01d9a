package com.ctrip.implus.lib.network.model;

/**
 * One hit of searchConversation: the conversation and the message that matched.
 */
public class SearchConResponse {
    private Conversation conversation;
    private Message message;

    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}
