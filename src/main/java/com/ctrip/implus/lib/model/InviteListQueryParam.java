/*
 * Carries the filters for one page of an invite-list query: a page index, a server type, a
 * nickname search term, and lists of chat-status, work-status, job-position and parent skill-group
 * ids. It is a plain bean with no validation, so callers set fields and read them back unchanged.
 */
package com.ctrip.implus.lib.model;

import java.util.List;

public class InviteListQueryParam {
/**
 * Page number. The class sets no default, so an unset field stays 0.
 */
private long pageIndex;
private String serverType;
//搜索条件
private String nickName;
//聊天状态
private List<Integer> chatStatus;
//工作状态
private List<Integer> workStatus;
//岗位
private List<Integer> jobPositions;
//部门筛选
private List<Long> parentSkillGroupIds;

public long getPageIndex() {
    return pageIndex;
}

public void setPageIndex(long pageIndex) {
    this.pageIndex = pageIndex;
}

public String getServerType() {
    return serverType;
}

public void setServerType(String serverType) {
    this.serverType = serverType;
}

public String getNickName() {
    return nickName;
}

public void setNickName(String nickName) {
    this.nickName = nickName;
}

public List<Integer> getChatStatus() {
    return chatStatus;
}

public void setChatStatus(List<Integer> chatStatus) {
    this.chatStatus = chatStatus;
}

public List<Integer> getWorkStatus() {
    return workStatus;
}

public void setWorkStatus(List<Integer> workStatus) {
    this.workStatus = workStatus;
}

public List<Integer> getJobPositions() {
    return jobPositions;
}

public void setJobPositions(List<Integer> jobPositions) {
    this.jobPositions = jobPositions;
}

public List<Long> getParentSkillGroupIds() {
    return parentSkillGroupIds;
}

public void setParentSkillGroupIds(List<Long> parentSkillGroupIds) {
    this.parentSkillGroupIds = parentSkillGroupIds;
}
}
