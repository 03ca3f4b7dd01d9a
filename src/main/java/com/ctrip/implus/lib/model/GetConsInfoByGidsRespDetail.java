package com.ctrip.implus.lib.model;

import com.ctrip.implus.lib.model.message.Message;

/**
 * One entry of getConversationInfoByGidList: the group id, its unread count and its latest
 * message.
 */
public class GetConsInfoByGidsRespDetail {
    private String gid;
    private int unreadCount;
    private Message message;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }
}
