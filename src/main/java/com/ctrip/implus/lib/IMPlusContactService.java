package com.ctrip.implus.lib;

import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.InviteListQueryParam;
import com.ctrip.implus.lib.model.InviteMemberInfo;
import com.ctrip.implus.lib.network.model.MemberInfo;
import com.ctrip.implus.lib.sdkenum.ConversationType;

import java.util.List;

/**
 * IMPlus内Contact模块的服务接口<br>
 *
 */
public interface IMPlusContactService {

    /**
     * 请求联系人信息<br>
     *
     * @param contactId
     * @param resultCallBack
     */
    public void requestContact(ConversationType contactType, String contactId, ResultCallBack<Contact> resultCallBack);

    /**
     * 更新联系人备注名称<br>
     *
     * @param remarkName
     * @param resultCallBack
     */
    public void updateRemarkName(String classId, String remarkName, ResultCallBack resultCallBack);

    /**
     * 获取联系人信息<br>
     *
     * @param contactId
     * @return
     */
    public Contact getContact(String contactId);

    /**
     * 获取群成员信息
     *
     * @param groupId
     * @param isCache
     * @return
     */
    List<GroupMember> getGroupMembers(String groupId, boolean isCache);

    /**
     * 请求群组信息<br>
     *
     * @param groupId
     */
    public void requestGroupMembers(String groupId, long timeStamp, int pageSize, ResultCallBack<List<MemberInfo>> resultCallBack);

    /**
     * 获取群成员信息<br>
     *
     * @param groupId
     * @param memberId
     * @return
     */
    GroupMember getGroupMember(String groupId, String memberId);

    /**
     * 获取群成员信息<br>
     *
     * @param groupId
     * @param resultCallBack
     */
    public void getGroupMembers(final String groupId, ResultCallBack<List<GroupMember>> resultCallBack);

    /**
     * 请求客服客户signature信息<br>
     */
    public void requestCustomerAndAgentInfo(List<String> uidList, ResultCallBack<List<Contact>> resultCallBack);

    /**
     * 邀请成员加入group
     *
     * @param groupId
     * @param inviterId
     * @param inviteIds
     * @param callBack
     */
    void inviteMembers(String groupId, String inviterId, List<String> inviteIds, ResultCallBack callBack);

    /**
     * 从group中删除成员
     *
     * @param groupId
     * @param removeIds
     * @param callBack
     */
    void deleteGroupMembers(String groupId, List<String> removeIds, ResultCallBack callBack);

    /**
     * 查询可邀请列表(按技能组)
     */
    void requestInviteMembersBySkillGroup(InviteListQueryParam param, String skillGroupId,
                                          ResultCallBack<InviteMemberInfo> callBack);

    /**
     * 查询可邀请列表(按当前会话)
     *
     * @param param
     * @param groupId
     * @param callBack
     */
    void requestInviteMembers(InviteListQueryParam param, String groupId, ResultCallBack<InviteMemberInfo> callBack);

    /**
     * 搜索可邀请列表(技能组为单位)
     *
     * @param keyword
     * @param resp
     * @param callBack
     */
    void searchInviteMembersBySkillGroup(String keyword, String resp, ResultCallBack<InviteMemberInfo> callBack);

}
