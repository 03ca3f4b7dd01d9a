/*
 * Carries one page of messages from a range query, with a done flag and the time of the last
 * message, and converts the whole page into business messages by calling Message.toBusinessModel
 * on each entry.
 */
package com.ctrip.implus.lib.network.model;

import com.ctrip.implus.lib.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;

public class RangeMessage {
    private boolean isDone;
    private long lastMessageTime;
    private List<Message> messages;

    public boolean isDone() {
        return isDone;
    }

    public void setDone(boolean done) {
        isDone = done;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    @Override
    public String toString() {
        return "RangeMessage{" +
                "isDone=" + isDone +
                ", lastMessageTime=" + lastMessageTime +
                ", messages=" + messages +
                '}';
    }

    /**
     * Returns null, not an empty list, when messages is null or empty. Otherwise it returns a list
     * in the original order that may end up empty. Null entries are skipped, as are entries whose
     * conversion returns null (no content) and entries MessageUtils.notHandleMsg rejects. For
     * example, three messages where one has no content give a list of two.
     */
    public List<com.ctrip.implus.lib.model.message.Message> toBusinessModel() {
        List<com.ctrip.implus.lib.model.message.Message> bizMessageList = null;
        if (messages != null && messages.size() > 0) {
            bizMessageList = new ArrayList<>();
            com.ctrip.implus.lib.model.message.Message tmpMessage;
            for (Message message : messages) {
                if (message != null) {
                    tmpMessage = message.toBusinessModel();
                    if (tmpMessage != null && !MessageUtils.notHandleMsg(tmpMessage)) {
                        bizMessageList.add(tmpMessage);
                    }
                }
            }
        }
        return bizMessageList;
    }
}
