/*
 * Agent-side operations of the messaging SDK: the agent's profile and avatar, online state, the
 * top and bottom welcome words, phrase groups and phrases with their sort order, time zones,
 * working schedules, other agents' states and configuration options. Nearly every call is
 * asynchronous and delivers its result through a ResultCallBack. getAgentState is the only method
 * returning a value directly. State changes are pushed to listeners added and removed in pairs
 * through addAgentStateChangedListener and removeAgentStateChangedListener.
 */
package com.ctrip.implus.lib;

import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.listener.OnAgentStateChangedListener;
import com.ctrip.implus.lib.model.AgentInfo;
import com.ctrip.implus.lib.model.ConfigOptionInfo;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.SortInfo;
import com.ctrip.implus.lib.network.model.AgentAboveWords;
import com.ctrip.implus.lib.network.model.FastReplyContent;
import com.ctrip.implus.lib.network.model.FastReplyGroup;
import com.ctrip.implus.lib.network.model.WorkingScheduleInfo;
import com.ctrip.implus.lib.sdkenum.AgentState;

import java.util.List;

/**
 * Phrase groups are addressed by long ids, while phrases and their group ids are passed as
 * Strings. updateFastReplyContent takes both a current and a new group id. Both sort updates take
 * a list of SortInfo. Calls whose ResultCallBack has no type argument report completion without a
 * typed result.
 */
public interface IMPlusAgentService {

    // 请求基本信息
    void requestAgentInfo(ResultCallBack<AgentInfo> resultCallBack);

    // 获取基本信息
    void getAgentInfo(ResultCallBack<AgentInfo> resultCallBack);

    // 上传头像
    void uploadAvatar(String path, ResultCallBack<String> resultCallBack);

    // 更新基本信息
    void updateAgentInfo(String nickName, String avatarUrl, ResultCallBack resultCallBack);

    // 设置座席状态
    void setAgentState(AgentState state, ResultCallBack resultCallBack);

    // 获取当前座席状态
    AgentState getAgentState();

    // 获取座席置顶和底部欢迎语
    void requestAgentWords(ResultCallBack<AgentAboveWords> resultCallBack);

    // 更新座席置顶和底部欢迎语
    void updateAgentWords(String topWord, String bottomWord, ResultCallBack resultCallBack);

    // 常用语组相关---------------begin-----------------------

    // 获取所有常用语组
    void requestFastReplyGroup(ResultCallBack<List<FastReplyGroup>> resultCallBack);

    // 新增常用语组
    void createFastReplyGroup(String groupName, ResultCallBack<FastReplyGroup> resultCallBack);

    // 编辑常用语组
    void updateFastReplyGroup(long groupId, String newGroupName, ResultCallBack resultCallBack);

    // 删除常用语组
    void deleteFastReplyGroup(long groupId, ResultCallBack resultCallBack);

    // 更新常用语组的排序
    void updateFastReplyGroupSort(List<SortInfo> sortList, ResultCallBack resultCallBack);

    // 常用语组相关---------------end-----------------------

    // 常用语相关---------------begin-----------------------

    // 根据常用语组id获取常用语
    void requestFastReplyContent(String groupId, String content, ResultCallBack<List<FastReplyContent>> resultCallBack);

    // 新增常用语
    void addFastReplyContent(String groupId, String content, ResultCallBack resultCallBack);

    // 编辑常用语
    void updateFastReplyContent(String groupId, String newGroupId, String newContent, ResultCallBack resultCallBack);

    // 删除常用语
    void deleteFastReplyContent(String id, ResultCallBack resultCallBack);

    // 更新常用语的排序
    void updateFastReplyContentSort(List<SortInfo> sortList, ResultCallBack resultCallBack);

    // 常用语相关---------------end-----------------------

    // 获取所有时区
    void getTimeZoneList(ResultCallBack<List<String>> resultCallBack);

    // 座席工作时间相关---------------begin-----------------------

    // 请求座席工作时间
    void getAgentWorkingSchedule(String agentId, ResultCallBack<WorkingScheduleInfo> resultCallBack);

    // 设置座席工作时间
    void updateAgentWorkingSchedule(WorkingScheduleInfo setAgentScheduleRequest, ResultCallBack resultCallBack);

    // 座席工作时间相关---------------end-----------------------

    // 状态监听相关---------------begin-----------------------

    // 添加座席状态监听
    void addAgentStateChangedListener(OnAgentStateChangedListener stateChangedListener);

    // 移除座席状态监听
    void removeAgentStateChangedListener(OnAgentStateChangedListener stateChangedListener);

// 状态监听相关---------------end-----------------------

    // 获取座席状态
    void requestAgentsState(List<String> agentIds, ResultCallBack<List<Contact>> resultCallBack);

    // 获取配置项
    void requestConfigInfo(ResultCallBack<ConfigOptionInfo> resultCallBack);
}
