/*
 * Records the rating status for one work sheet: whether it has been rated, which agent uid was
 * rated, the rating type and the current session id. It is a plain bean with no logic.
 */
package com.ctrip.implus.lib.model;

public class ScoreStatusInfo {
    /**
     * 是否已经有人评价
     */
    private boolean isAssessed;
    /**
     * 工单ID
     */
    private long workSheetId;
    /**
     * 被评价客服id
     */
    private String agentUid;
    /**
     * 评价方式
     */
    private String scoreType;

    /**
     * 当前sessionId
     */
    private String sessionId;

    public boolean isAssessed() {
        return isAssessed;
    }

    /**
     * Writes the field isAssessed; the parameter name differs, so no "this." qualifier is needed.
     */
    public void setAssessed(boolean assessed) {
        isAssessed = assessed;
    }

    public long getWorkSheetId() {
        return workSheetId;
    }

    public void setWorkSheetId(long workSheetId) {
        this.workSheetId = workSheetId;
    }

    public String getAgentUid() {
        return agentUid;
    }

    public void setAgentUid(String agentUid) {
        this.agentUid = agentUid;
    }

    public String getScoreType() {
        return scoreType;
    }

    public void setScoreType(String scoreType) {
        this.scoreType = scoreType;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
