/*
 * Carries one page of a conversation-list response: the current service status, whether more
 * conversations remain, the last update marker and the conversations already in business-model
 * form. Callers read haveRest to decide whether to ask for another page; getLogTraceInfo renders
 * the page compactly for logs.
 */
package com.ctrip.implus.lib.network.model;

import com.ctrip.implus.lib.utils.CollectionUtils;

import java.util.List;

/**
 * 获取会话列表 返回
 */
public class GetConListResp {

    /**
     * 当前服务状态
     */
    private int currentStatus;

    /**
     * 是否还有剩余会话没有拉取完
     */
    private boolean haveRest;

    /**
     * 最后一个会话更新顺序
     */
    private long lastUpdateTime;

    /**
     * 会话列表
     */
    private List<com.ctrip.implus.lib.model.Conversation> conversations;


    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public boolean isHaveRest() {
        return haveRest;
    }

    public void setHaveRest(boolean haveRest) {
        this.haveRest = haveRest;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public List<com.ctrip.implus.lib.model.Conversation> getConversations() {
        return conversations;
    }

    public void setConversations(List<com.ctrip.implus.lib.model.Conversation> conversations) {
        this.conversations = conversations;
    }


    /**
     * Produces text like {currentStatus:1, lastUpdateTime:100, cons:{sid:s1, gid:g1, status:S}}.
     * The gid shown is the business model's partnerId, which Conversation.toBusinessModel fills
     * from gid. Null entries are skipped, and both a null list and an empty list print cons=null.
     */
    public String getLogTraceInfo() {
        StringBuffer sb = new StringBuffer();

        sb.append("{currentStatus:" + currentStatus);
        sb.append(", lastUpdateTime:" + lastUpdateTime);

        if (CollectionUtils.isNotEmpty(conversations)) {
            sb.append(", cons:");

            // Entries are joined with a comma only between positions, so index 0 never gets a
            // leading comma.
            for (int i = 0; i < conversations.size(); i++) {
                com.ctrip.implus.lib.model.Conversation info = conversations.get(i);
                if (info == null) {
                    continue;
                }
                if (i != 0) {
                    sb.append(",");
                }
                sb.append("{sid:" + info.getSessionId());
                sb.append(", gid:" + info.getPartnerId());
                sb.append(", status:" + info.getStatus());
                sb.append("}");
            }
        } else {
            sb.append(", cons=null");
        }

        sb.append("}");

        return sb.toString();
    }

}
