/*
 * Group operations of two kinds: lookups that return their answer directly, and actions and
 * fetches that return nothing and deliver their outcome through an IMResultCallBack. Fetch
 * callbacks are typed by what they deliver: one group, one member or a member list. The quit, mute
 * and nickname calls take an untyped callback.
 */
package ctrip.android.imlib.sdk.group;

import ctrip.android.imlib.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.sdk.model.IMGroupInfo;
import ctrip.android.imlib.sdk.model.IMGroupMember;

import java.util.ArrayList;
import java.util.List;

public interface IMGroupService {

    IMGroupInfo groupInfoById(String groupId);

    boolean isInGroup(String groupId, String userId);

    void quitGroup(String groupId, IMResultCallBack callBack);

    void muteGroup(String groupId, boolean isMute, IMResultCallBack callBack);

    void updateMyNickNameInGroup(String member, String nickName, String groupId, IMResultCallBack callBack);

    void fetchGroupInfo(String groupId, IMResultCallBack<IMGroupInfo> callBack);

    void fetchGroupSettingInfos(String groupId, int memberCount, IMResultCallBack<IMGroupInfo> callBack);

    List<IMGroupMember> allMembersInGroup(String groupId, boolean isContainMe);

    IMGroupMember groupMember(String userId, String groupId);

    void fetchGroupMember(String userId, String groupId, IMResultCallBack<IMGroupMember> callBack);

    void fetchGroupActiveMembers(String groupId, int memberCount, IMResultCallBack<ArrayList<IMGroupMember>> callBack);

    void fetchGroupExistedMembers(String groupId, IMResultCallBack<ArrayList<IMGroupMember>> callBack);
}
