/*
 * Carries one page of a message-list response: the time range of the page, whether more messages
 * remain, and the messages in business-model form. getLogTraceInfo joins the message ids into one
 * line for logs.
 */
package com.ctrip.implus.lib.network.model;

import com.ctrip.implus.lib.utils.CollectionUtils;

import java.util.List;

/**
 * 获取消息列表 返回
 */
public class GetMsgListResp {

    /**
     * 第一条消息创建时间
     */
    private long firstMessageTime;

    /**
     * 最后一条消息创建时间
     */
    private long lastMessageTime;

    /**
     * 是否还有未拉取完的消息
     */
    private boolean haveRest;

    /**
     * 消息列表
     */
    private List<com.ctrip.implus.lib.model.message.Message> messageList;

    public long getFirstMessageTime() {
        return firstMessageTime;
    }

    public void setFirstMessageTime(long firstMessageTime) {
        this.firstMessageTime = firstMessageTime;
    }

    public long getLastMessageTime() {
        return lastMessageTime;
    }

    public void setLastMessageTime(long lastMessageTime) {
        this.lastMessageTime = lastMessageTime;
    }

    public boolean isHaveRest() {
        return haveRest;
    }

    public void setHaveRest(boolean haveRest) {
        this.haveRest = haveRest;
    }

    public List<com.ctrip.implus.lib.model.message.Message> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<com.ctrip.implus.lib.model.message.Message> messageList) {
        this.messageList = messageList;
    }

    /**
     * 拼接消息列表的msgId，用于日志
     */
    public String getLogTraceInfo() {
        // Returns null, not an empty string, when the list is null or empty, so callers
        // concatenating the result will print the word null.
        if (!CollectionUtils.isNotEmpty(messageList)) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        // Example: messages with ids a and b give {msgId:a}, {msgId:b}; a null entry is skipped
        // and adds no text of its own.
        for (int i = 0; i < messageList.size(); i++) {
            com.ctrip.implus.lib.model.message.Message msg = messageList.get(i);
            if (msg == null) {
                continue;
            }

            if (i != 0) {
                sb.append(", ");
            }

            sb.append("{msgId:" + msg.getMessageId() + "}");
        }

        return sb.toString();
    }
}
