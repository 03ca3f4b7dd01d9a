/*
 * Holds one invitable agent as plain fields read and written through getters and setters. Nothing
 * is computed or checked, and unlike AgentStatusInfo there is no conversion to an app model, so
 * callers work with the raw codes and texts.
 */
package com.ctrip.implus.lib.network.model;

/**
 * One agent that can be invited: uid, avatar, nickname, agent state (AgentState type), duty status
 * (AgentWorkStatus value), job position and skill group path.
 */
public class InviteMemberAgentInfo {
    private String agentUid;
    private String avatar;
    private String nickname;
    /**
     * Raw state code; it reads 0 when never set, because an int cannot be null.
     */
    private int status;
    /**
     * A separate duty code, independent of status, which also defaults to 0.
     */
    private int dutyStatus;
    private String jobPosition;
    /**
     * The whole skill group path kept as one string; it is not split here.
     */
    private String skillGroupFullName;

    public String getAgentUid() {
        return agentUid;
    }

    public void setAgentUid(String agentUid) {
        this.agentUid = agentUid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDutyStatus() {
        return dutyStatus;
    }

    public void setDutyStatus(int dutyStatus) {
        this.dutyStatus = dutyStatus;
    }

    public String getJobPosition() {
        return jobPosition;
    }

    public void setJobPosition(String jobPosition) {
        this.jobPosition = jobPosition;
    }

    public String getSkillGroupFullName() {
        return skillGroupFullName;
    }

    public void setSkillGroupFullName(String skillGroupFullName) {
        this.skillGroupFullName = skillGroupFullName;
    }
}
