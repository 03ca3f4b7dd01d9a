/*
 * Implements the group chat service as one shared instance, pairing requests made through
 * IMHttpClientManager with the local group, member, message and conversation stores. The local
 * readers (groupInfoById, isInGroup, groupMember, allMembersInGroup) answer straight from the
 * stores. The fetch methods post a request, write the parsed JSON into the stores, then report
 * through an IMResultCallBack, often re-reading the store or falling back to it when the request
 * fails. Member lists are paged through the members endpoint one page at a time, each request sent
 * only after the previous response, and the caller is told once the last page is saved. Quitting
 * changes local state only after the quit request succeeds, and muting only after
 * IMConversationManager reports success; both then fire conversation events.
 */
package ctrip.android.imlib.sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import ctrip.android.imlib.sdk.IMSDK;
import ctrip.android.imlib.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.sdk.communication.http.IMHttpClientManager;
import ctrip.android.imlib.sdk.config.IMUrlConfig;
import ctrip.android.imlib.sdk.db.entity.ContactInfo;
import ctrip.android.imlib.sdk.db.entity.GroupInfo;
import ctrip.android.imlib.sdk.db.entity.GroupMember;
import ctrip.android.imlib.sdk.db.store.CTChatConversationDbStore;
import ctrip.android.imlib.sdk.db.store.CTChatGroupInfoDbStore;
import ctrip.android.imlib.sdk.db.store.CTChatGroupMemberDbStore;
import ctrip.android.imlib.sdk.db.store.CTChatMessageDbStore;
import ctrip.android.imlib.sdk.db.util.IMLogger;
import ctrip.android.imlib.sdk.group.IMGroupService;
import ctrip.android.imlib.sdk.model.IMConversation;
import ctrip.android.imlib.sdk.model.IMGroupInfo;
import ctrip.android.imlib.sdk.model.IMGroupMember;
import ctrip.android.imlib.sdk.msg.MessageBuilderException;
import ctrip.android.imlib.sdk.utils.StringUtil;
import ctrip.android.imlib.sdk.utils.ThreadUtil;
import ctrip.android.imlib.sdk.utils.XmppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 群聊服务实现类
 *
 */
public class IMGroupManager extends IMManager implements IMGroupService {
    /**
     * Created eagerly when the class loads; instance() always hands back this one object, so every
     * caller shares the same manager.
     */
    private static IMGroupManager              inst = new IMGroupManager();
    private        IMLogger                    logger = IMLogger.getLogger(IMGroupManager.class);

    public static IMGroupManager instance() {
        return inst;
    }

    @Override
    public void doOnStart() {

    }

    @Override
    public void reset() {

    }

    /**
     * 根据sessionid获取群信息(本地)
     *
     * @param groupId sessionId
     * @return 群信息
     */
    @Override
    public IMGroupInfo groupInfoById(String groupId) {
        // Local lookup only: returns null without touching the store when the id is empty, the SDK
        // isn't initialised or no account is logged in.
        if (TextUtils.isEmpty(groupId) || !IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
            return null;
        }

        return CTChatGroupInfoDbStore.instance().recordForGroupId(groupId);
    }

    /**
     * 根据群id和成员id判断用户是否在群里
     *
     * @param groupId  群id
     * @param userId 用户id
     * @return true 用户在当前群里 false 用户不在当前群里
     */
    @Override
    public boolean isInGroup(String groupId, String userId) {
        boolean isInGroup = false;
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(userId)) {
            return false;
        }

        // A stored row alone is not enough. Kick state 2 marks a member who was kicked out
        // (saveGrouMemberDBSOA stores status with 1 as its default), so such a row counts as not
        // in the group. No init or login check is made here, unlike groupInfoById.
        IMGroupMember crGroupMember = CTChatGroupMemberDbStore.instance().getGrogupMember(groupId, userId);
        if (crGroupMember != null && crGroupMember.getKickState() != 2) {
            isInGroup = true;
        }

        return isInGroup;
    }

    /**
     * 退群SOA同步、删会话、本地删除此群相关记录
     *
     * @param groupId        群id
     * @param callBack 退群回调
     */
    @Override
    public void quitGroup(final String groupId, final IMResultCallBack callBack) {
        if (TextUtils.isEmpty(groupId)) {
            if (callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, null);
            }

            return;
        }

        if (!IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
            if (callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, null);
            }

            return;
        }

        // The quit request and all local deletions run inside the Runnable handed to
        // ThreadUtil.threadWork, so quitGroup itself returns before any of it happens.
        final IMResultCallBack result = callBack;
        final String gid = groupId;
        ThreadUtil.threadWork(new Runnable() {
            @Override
            public void run() {
                sendQuitGroup(gid, new IMResultCallBack() {
                    @Override
                    public void onResult(IMResultCallBack.ErrorCode errorCode, Object object, Exception e) {
                        // Local data is removed only after sendQuitGroup reports SUCCESS; on
                        // failure the messages, group record and conversation are left as they
                        // were.
                        if (errorCode == IMResultCallBack.ErrorCode.SUCCESS) {
                            //本地数据库删除聊天消息
                            CTChatMessageDbStore.instance().deleteAllMessagesForConversation(gid);
                            //本地数据库删除群信息和自己的群成员记录
                            CTChatGroupInfoDbStore.instance().deleteInfoForGroupId(gid);
                            String currentUid = IMLoginManager.instance().currentAccount();
                            // Only the current account's member row is deleted; rows for other
                            // members of this group stay in the member store.
                            CTChatGroupMemberDbStore.instance().deleteMemberForGroupId(gid, currentUid);
                            //本地数据库删除会话
                            boolean isSuccess = CTChatConversationDbStore.instance().deleteConversationForId(gid);
                            // The result given to the caller depends on the conversation deletion
                            // alone; the earlier deletions report nothing back. In both branches
                            // the caller's callback runs before the remove event is fired.
                            if (isSuccess) {
                                if (result != null) {
                                    result.onResult(IMResultCallBack.ErrorCode.SUCCESS, null, null);
                                }
                                //触发会话移除消息
                                IMConversationManager.instance().triggerConversationRemoveEvent(gid, IMResultCallBack.ErrorCode.SUCCESS);

                            } else {
                                if (result != null) {
                                    result.onResult(IMResultCallBack.ErrorCode.FAILED, null, new MessageBuilderException("delete local conversation fail"));
                                }
                                //触发会话移除消息
                                IMConversationManager.instance().triggerConversationRemoveEvent(gid, IMResultCallBack.ErrorCode.FAILED);
                            }
                        } else {
                            // A failed quit request still fires a remove event, carrying FAILED,
                            // so listeners hear about every attempt.
                            if (result != null) {
                                result.onResult(IMResultCallBack.ErrorCode.FAILED, null, new MessageBuilderException("quit group fail"));
                            }

                            //触发会话移除消息
                            IMConversationManager.instance().triggerConversationRemoveEvent(gid, IMResultCallBack.ErrorCode.FAILED);
                        }
                    }
                });
            }
        });
    }

    /**
     * 退群SOA同步
     *
     * @param gid      群id
     * @param callBack 回调
     */
    private static void sendQuitGroup(final String gid, final IMResultCallBack callBack) {
        // Success needs a SUCCESS transport result, a non-null body and a status object whose code
        // is 0. For example {"status":{"code":0}} succeeds, while a body with no status, or a
        // status without code (optInt falls back to -1), is reported as FAILED. The transport's
        // exception is not passed on.
        String url = IMUrlConfig.getQuitGroupUrl();
        HashMap<String, Object> request = new HashMap<String, Object>();
        request.put("groupId", gid);
        IMHttpClientManager.instance().asyncPostRequest(url, request, new IMResultCallBack<JSONObject>() {
            @Override
            public void onResult(IMResultCallBack.ErrorCode errorCode, JSONObject object, Exception e) {
                if (errorCode == IMResultCallBack.ErrorCode.SUCCESS && object != null) {
                    JSONObject status = object.optJSONObject("status");
                    if (callBack != null && status != null && status.optInt("code", -1) == 0) {
                        callBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, null, null);
                    } else if (callBack != null) {
                        callBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
                    }
                }

            }
        }, 15 * 1000);
    }

    //免打扰

    /**
     * 当前群是否免打扰
     *
     * @param groupId  群id
     * @param isMute   免打扰值
     * @param callBack 回调
     */
    @Override
    public void muteGroup(final String groupId, final boolean isMute, final IMResultCallBack callBack) {
        if (TextUtils.isEmpty(groupId)) {
            if (callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, null);
            }
            return;
        }

        final IMResultCallBack resultCallBack = callBack;
        // The mute change goes through IMConversationManager with chat type "groupchat"; the local
        // block flag is written only once that call reports SUCCESS.
        IMConversationManager.instance().muteConversation(groupId, "groupchat", isMute, new IMResultCallBack() {
            @Override
            public void onResult(IMResultCallBack.ErrorCode errorCode, Object object, Exception e) {
                if (errorCode == IMResultCallBack.ErrorCode.SUCCESS) {
                    // Stores isMute as the conversation's block flag before the caller is told.
                    CTChatConversationDbStore.instance().updateBlockForConversationId(groupId, isMute);
                    if (resultCallBack != null) {
                        resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, null, null);
                    }

                    // Re-reads the conversation after the update, sets the flag on the loaded
                    // object as well, then sends it as a one-item list so conversation list
                    // listeners refresh.
                    IMConversation conversation = CTChatConversationDbStore.instance().conversationInfo(groupId, true);
                    conversation.setIsBlock(isMute);
                    final ArrayList<IMConversation> conversations = new ArrayList<IMConversation>();
                    conversations.add(conversation);
                    //触发会话列表变化消息
                    IMConversationManager.instance().triggerConversationChangeEvent(conversations);

                } else {
                    // On failure the local flag is untouched and the exception from
                    // muteConversation is forwarded.
                    if (resultCallBack != null) {
                        resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, e);
                    }
                }
            }
        });
    }


    /**
     * 更新我的群昵称
     *
     * @param nickName 新的昵称
     * @param groupId  会话id
     * @param callBack 回调
     */
    @Override
    public void updateMyNickNameInGroup(final String member, final String nickName, final String groupId, final IMResultCallBack callBack) {
        // Both member and nickName must be non-empty, else EXCEPTION; groupId itself is not
        // checked here.
        if (TextUtils.isEmpty(member)) {
            if (callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, null);
            }
            return;
        }

        if (TextUtils.isEmpty(nickName)) {
            if (callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, null);
            }
            return;
        }

        // The member id is not forwarded: an empty userId is passed, and the request carries only
        // the group id and the new nick.
        updateGroupMemberNick(groupId, "", nickName, callBack);
    }

    /**
     * 更新群内成员昵称
     *
     * @param groupId  会话id
     * @param userId uid
     * @param nickName 新的昵称
     * @param callBack 回调
     */
    private static void updateGroupMemberNick(final String groupId, String userId, final String nickName, final IMResultCallBack callBack) {
        // Any SUCCESS from the transport is passed on as SUCCESS; unlike sendQuitGroup, the
        // response body and its status code are not inspected, and no local member row is updated.
        String url = IMUrlConfig.getSetMyNickNameInGroupUrl();
        HashMap<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("gid", groupId);
        requestParams.put("nick", nickName);
        IMHttpClientManager.instance().asyncPostRequest(url, requestParams, new IMResultCallBack<JSONObject>() {
            @Override
            public void onResult(IMResultCallBack.ErrorCode errorCode, JSONObject object, Exception e) {
                if (errorCode == IMResultCallBack.ErrorCode.SUCCESS) {
                    if (callBack != null) {
                        callBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, null, null);
                    }
                } else {
                    if (callBack != null) {
                        callBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, e);
                    }
                }
            }
        }, 15 * 1000);
    }

    /**
     * 拉取群信息（先服务器请求，失败时读本地）
     *
     * @param groupId  群id
     * @param callBack 回调
     */
    @Override
    public void fetchGroupInfo(final String groupId, final IMResultCallBack<IMGroupInfo> callBack) {
        if (TextUtils.isEmpty(groupId)) {
            if (callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, null);
            }

            return;
        }

        final String gid = groupId;
        final IMResultCallBack<IMGroupInfo> resultCallBack = callBack;
        //SOA同步
        getGroupSettingInfo(gid, 0, new IMResultCallBack() {
            @Override
            public void onResult(IMResultCallBack.ErrorCode errorCode, Object object, Exception e) {
                // The object handed back by getGroupSettingInfo is the GroupInfo entity it saved,
                // cast here to IMGroupInfo.
                if (errorCode == IMResultCallBack.ErrorCode.SUCCESS && object != null) {
                    if (resultCallBack != null) {
                        resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, (IMGroupInfo) object, null);
                    }
                } else {
                    // Any non-success result, including a parse EXCEPTION, falls back to the
                    // stored record, and a stored record is still reported as SUCCESS, so callers
                    // cannot tell fresh data from cached data. FAILED comes only when nothing is
                    // stored.
                    IMGroupInfo groupInfo = CTChatGroupInfoDbStore.instance().recordForGroupId(gid);
                    if (groupInfo != null && resultCallBack != null) {
                        resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, groupInfo, null);
                    } else if (resultCallBack != null) {
                        resultCallBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, new MessageBuilderException("getGroupInfo error"));
                    }
                }
            }
        });
    }

    /**
     * 同步群组getGroupSettingInfoURL 接口返回数据，以及本地存储
     *
     * @param groupId     群id
     * @param memberCount 群成员数量
     * @param callBack    回调
     */
    private static void getGroupSettingInfo(final String groupId, final int memberCount, final IMResultCallBack callBack) {
        if (TextUtils.isEmpty(groupId)) {
            if (callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, null);
            }

            return;
        }

        String url = IMUrlConfig.getGroupSettingInfoURL();
        HashMap<String, Object> requestParams = new HashMap<String, Object>();
        // The group is looked up as a partner with chatType "groupchat"; size carries the
        // requested member count.
        requestParams.put("partnerId", groupId);
        requestParams.put("chatType", "groupchat");
        requestParams.put("size", memberCount);
        IMHttpClientManager.instance().asyncPostRequest(url, requestParams, new IMResultCallBack<JSONObject>() {
            @Override
            public void onResult(IMResultCallBack.ErrorCode errorCode, JSONObject object, Exception e) {
                if (errorCode == IMResultCallBack.ErrorCode.SUCCESS && object != null) {
                    // The whole parse and every store write sit in one try block. If groupInfo,
                    // partnerSetting or groupMembers is absent, optJSONObject/optJSONArray give
                    // null and its first use throws, which is caught and reported as EXCEPTION.
                    // Writes done before the throw, such as the group record, stay in the store.
                    try {
                        JSONObject groupInfoObj = object.optJSONObject("groupInfo");
                        JSONObject partnerSettingObj = object.optJSONObject("partnerSetting");
                        JSONArray groupMembersArray = object.optJSONArray("groupMembers");

                        //群信息存储
                        GroupInfo groupInfo = CTChatGroupInfoDbStore.instance().getGroupInfoByGroupId(groupId);
                        if (groupInfo == null) {
                            groupInfo = new GroupInfo();
                        }
                        groupInfo.setConversationID(groupId);
                        groupInfo.setGroupName(groupInfoObj.optString("name"));
                        // An empty or missing gType is stored as "0".
                        if (!TextUtils.isEmpty(groupInfoObj.optString("gType"))) {
                            groupInfo.setGroupType(groupInfoObj.getString("gType"));
                        } else {
                            groupInfo.setGroupType("0");
                        }
                        groupInfo.setMemberCount(groupInfoObj.optInt("memberNum"));
                        groupInfo.setGroupAvatar(groupInfoObj.optString("avatar"));
                        groupInfo.setSummary(groupInfoObj.optString("summary"));
                        groupInfo.setBulletin(groupInfoObj.optString("bulletinText"));
                        groupInfo.setBulletinTitle(groupInfoObj.optString("bulletinTitle"));
                        // The extend JSON starts from the server's extPropertys, or an empty
                        // object, and gains butype only when buType is non-empty, plus msg_block
                        // holding isPush in string form. For isPush true, msg_block is "true" and
                        // isPush is stored as 1; a missing isPush gives msg_block "" and 0.
                        JSONObject extObject = groupInfoObj.optJSONObject("extPropertys");
                        if (extObject == null) {
                            extObject = new JSONObject();
                        }
                        String butype = groupInfoObj.optString("buType");   //存在buType返回则保存
                        if (!TextUtils.isEmpty(butype)) {
                            extObject.put("butype", butype);
                        }
                        extObject.put("msg_block", groupInfoObj.optString("isPush"));    //群推送设置
                        groupInfo.setExtend(extObject.toString());
                        groupInfo.setIsPush(groupInfoObj.optBoolean("isPush", false) ? 1 : 0);
                        CTChatGroupInfoDbStore.instance().insertGroupInfoWithEntity(groupInfo);

                        //设置自己群昵称和在群内获取是否接收消息
                        String currentUid = IMLoginManager.instance().currentAccount();
                        // The current account's own row takes its nick and message block value
                        // from partnerSetting; the row is created if the store has none.
                        IMGroupMember myGroupMember = CTChatGroupMemberDbStore.instance().getGrogupMember(groupId, currentUid);
                        if (myGroupMember == null) {
                            myGroupMember = new IMGroupMember();
                            myGroupMember.setGroupId(groupId);
                            myGroupMember.setUserId(currentUid);
                        }
                        myGroupMember.setNick(partnerSettingObj.optString("nickName"));
                        myGroupMember.setMsgBlock(partnerSettingObj.optInt("isBlock"));
                        CTChatGroupMemberDbStore.instance().insertGroupMember(myGroupMember);

                        //群内成员信息存储
                        ArrayList<IMGroupMember> membersArray = new ArrayList<IMGroupMember>();
                        // Each returned member is upserted: an existing row and its contact info
                        // are updated in place, otherwise both are created. userJid is used as
                        // given here, whereas saveGrouMemberDBSOA first passes it through
                        // XmppUtil.parseGroupChatSender.
                        int memberCout = groupMembersArray.length();
                        for (int i = 0; i < memberCout; i++) {
                            JSONObject memberObj = groupMembersArray.getJSONObject(i);
                            String uid = memberObj.optString("userJid");
                            IMGroupMember groupMember = CTChatGroupMemberDbStore.instance().getGrogupMember(groupId, uid);
                            ContactInfo contactInfo = null;
                            if (groupMember == null) {
                                groupMember = new IMGroupMember();
                                contactInfo = new ContactInfo();
                                contactInfo.setContactId(uid);
                            } else {
                                contactInfo = groupMember.getContactInfo();
                            }

                            groupMember.setUserId(uid);
                            groupMember.setGroupId(groupId);
                            groupMember.setPortraitUrl(memberObj.optString("avatar"));
                            groupMember.setUserRole(memberObj.optInt("role"));
                            groupMember.setUserJoinTime(memberObj.optString("createAt"));
                            groupMember.setNick(memberObj.optString("nickName"));
                            groupMember.setUserWeight(memberObj.optInt("sortNo"));
                            groupMember.setKickState(1);  //我获取的群成员都是存在,不是被踢出
                            groupMember.setUserName(memberObj.optString("username", ""));

                            contactInfo.setMemoName(memberObj.optString("memoName"));
                            contactInfo.setMemoNote(memberObj.optString("memoNote"));
                            contactInfo.setAvatar(memberObj.optString("avatar"));
                            // The contact's nick name is taken from username, not nickName, the
                            // same value used for the member's user name.
                            contactInfo.setNickName(memberObj.optString("username", ""));
                            groupMember.setContactInfo(contactInfo);  //保存在groupmember里面

                            CTChatGroupMemberDbStore.instance().insertGroupMember(groupMember);
                            membersArray.add(groupMember);

                        }

                        HashMap<String, Object> callBackMap = new HashMap<String, Object>();
                        callBackMap.put("groupInfo", groupInfo);
                        callBackMap.put("membersArray", membersArray);
                        if (callBack != null) {
                            // The caller receives the saved GroupInfo only; the member list built
                            // above is not passed back.
                            callBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, groupInfo, null);
                        }
                    } catch (Exception e2) {
                        if (callBack != null) {
                            callBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, e2);
                        }
                    }

                } else {
                    if (callBack != null) {
                        callBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, e);
                    }
                }
            }
        }, 15 * 1000);
    }

    /**
     * 获取群信息
     *
     * @param groupId     群id
     * @param memberCount 群成员数
     */
    @Override
    public void fetchGroupSettingInfos(final String groupId, final int memberCount, final IMResultCallBack<IMGroupInfo> callBack) {
        if (TextUtils.isEmpty(groupId)) {
            if (callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, null);
            }

            return;
        }

        final String gid = groupId;
        final IMResultCallBack<IMGroupInfo> result = callBack;
        //SOA同步
        getGroupSettingInfo(gid, memberCount, new IMResultCallBack() {
            @Override
            public void onResult(IMResultCallBack.ErrorCode errorCode, Object object, Exception e) {
                if (errorCode == IMResultCallBack.ErrorCode.SUCCESS && object != null) {
                    if (result != null) {
                        result.onResult(IMResultCallBack.ErrorCode.SUCCESS, (IMGroupInfo) object, null);
                    }
                } else {
                    IMGroupInfo groupInfo = CTChatGroupInfoDbStore.instance().recordForGroupId(gid);
                    if (groupInfo != null && result != null) {
                        result.onResult(IMResultCallBack.ErrorCode.SUCCESS, groupInfo, null);
                    } else if (result != null) {
                        result.onResult(IMResultCallBack.ErrorCode.FAILED, null, new MessageBuilderException("getGroupInfo error"));
                    }
                }
            }
        });
    }

    //获取本地群人员信息情况

    /**
     * 获取当前群内所有群成员信息（本地）
     *
     * @param groupId      群id
     * @param isContainMe 是否包含自身
     * @return 群成员信息的list
     */
    @Override
    public List<IMGroupMember> allMembersInGroup(String groupId, boolean isContainMe) {
        // This reads the local store only. It passes -1 where fetchGroupActiveMembers passes its
        // member count. Without isContainMe the current account is taken out.
        List<IMGroupMember> members = CTChatGroupMemberDbStore.instance().activityMembersForGroupId(groupId, -1);
        // Iterator.remove lets entries be dropped while looping without a
        // ConcurrentModificationException; ids are compared ignoring case. A null list is returned
        // as is.
        if (!isContainMe && members != null) {
            String currentUid = IMLoginManager.instance().currentAccount();
            for (Iterator<IMGroupMember> it = members.iterator(); it.hasNext(); ) {
                if (StringUtil.equalsIgnoreCase(it.next().getUserId(), currentUid)) {
                    it.remove();
                }
            }
        }
        return members;
    }

    /**
     * 获取群内某个成员信息（本地）
     *
     * @param groupId    群id
     * @param userId 群成员id
     * @return 群成员
     */
    @Override
    public IMGroupMember groupMember(String userId, String groupId) {
        // The parameters come as userId then groupId, while the store is queried with groupId
        // first.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(userId)) {
            return null;
        }

        if (!IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
            return null;
        }

        return CTChatGroupMemberDbStore.instance().getGrogupMember(groupId, userId);
    }

    /***
     * 根据群id和用户id获取当前用户在群里的信息(本地没有时会去服务器请求群所有人的信息，所以如果可以建议使用groupMember)
     * @param userId   用户id
     * @param groupId  群id
     * @param callBack 回调
     */
    @Override
    public void fetchGroupMember(final String userId, final String groupId, final IMResultCallBack<IMGroupMember> callBack) {
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(userId)) {
            if (callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, null);
            }
            return;
        }

        if (!IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
            if (callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, null);
            }
            return;
        }

        final IMResultCallBack<IMGroupMember> result = callBack;
        final String gid = groupId;
        final String uid = userId;
        // A stored row answers at once, on the calling thread, whatever its kick state; the server
        // is asked only when no row exists.
        IMGroupMember groupMember = CTChatGroupMemberDbStore.instance().getGrogupMember(groupId, userId);
        if (groupMember != null) {
            if (result != null) {
                result.onResult(IMResultCallBack.ErrorCode.SUCCESS, groupMember, new MessageBuilderException("success"));
            }
        } else {
            // On a miss every page of members is fetched and saved, 100 per page, and the store is
            // read again. FAILED with no exception means the fetch worked but this user was still
            // not among the stored rows.
            updateGroupMembers(groupId, false, 1, 100, new IMResultCallBack<ArrayList<IMGroupMember>>() {
                @Override
                public void onResult(IMResultCallBack.ErrorCode errorCode, ArrayList<IMGroupMember> object, Exception e) {
                    if (result == null) {
                        return;
                    }
                    if (errorCode == IMResultCallBack.ErrorCode.SUCCESS) {
                        IMGroupMember groupMember = CTChatGroupMemberDbStore.instance().getGrogupMember(gid, uid);
                        if (groupMember != null) {
                            result.onResult(IMResultCallBack.ErrorCode.SUCCESS, groupMember, new MessageBuilderException("success"));
                        } else {
                            result.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
                        }

                    } else {
                        result.onResult(IMResultCallBack.ErrorCode.FAILED, null, new MessageBuilderException("service failed"));
                    }
                }
            });
        }
    }

    /**
     * 获取群聊中的活跃用户
     *
     * @param groupId        群id
     * @param memberCount 显示当中 聊天成员的人数
     * @param callBack    获取成功回调
     */
    @Override
    public void fetchGroupActiveMembers(final String groupId, final int memberCount, final IMResultCallBack<ArrayList<IMGroupMember>> callBack) {
        // An empty groupId is reported as FAILED, or thrown as IllegalArgumentException when there
        // is no callback to report to.
        if (TextUtils.isEmpty(groupId)) {
            if (callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, new MessageBuilderException("params is invalid"));
            } else {
                throw new IllegalArgumentException("params is invalid and callBack is null");
            }

            return;
        }

        if (!IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
            callBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, new MessageBuilderException("not init or not login"));

            return;
        }

        // The paged fetch's outcome is ignored: whether it succeeds or fails, the store is read
        // with memberCount as the limit and the list is reported as SUCCESS. After a failed fetch
        // the list holds whatever was stored before.
        updateGroupMembers(groupId, false, 1, 100, new IMResultCallBack<ArrayList<IMGroupMember>>() {
            @Override
            public void onResult(IMResultCallBack.ErrorCode errorCode, ArrayList<IMGroupMember> object, Exception e) {
                ArrayList<IMGroupMember> avaliableMembers = (ArrayList<IMGroupMember>) CTChatGroupMemberDbStore.instance().activityMembersForGroupId(groupId, memberCount);
                if (callBack != null) {
                    callBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, avaliableMembers, null);
                }
            }
        });
    }

    /**
     * 获取群聊中所有人的信息
     *
     * @param groupId 群id
     * @param callBack    成功时候回调
     */
    @Override
    public void fetchGroupExistedMembers(final String groupId, final IMResultCallBack<ArrayList<IMGroupMember>> callBack) {
        if (TextUtils.isEmpty(groupId)) {
            if (callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, new MessageBuilderException("params is invalid"));
            }

            return;
        }

        if (!IMSDK.isInited() || !IMLoginManager.instance().isLogined()) {
            if (callBack != null) {
                callBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, new MessageBuilderException("not init or not login"));
            }

            return;
        }

        // The caller's callback is handed straight to the paged fetch, so on success it receives a
        // null list and must read the members from the store afterwards.
        updateGroupMembers(groupId, false, 1, 100, callBack);
    }

    /**
     * 更新群成员信息（IMGroupManager内部使用，按页依次请求直到最后一页）
     *
     * @param groupId    群id
     * @param active   是否是活跃用户
     * @param pageIndex 当前页索引
     * @param pageSize 每页数量
     * @param callBack 回调
     */
    private void updateGroupMembers(final String groupId, final boolean active, final int pageIndex, final int pageSize, final IMResultCallBack<ArrayList<IMGroupMember>> callBack) {
        // Requires a non-empty groupId, a pageIndex of at least 1 and a non-negative pageSize;
        // otherwise nothing is sent and callBack is not invoked.
        if (TextUtils.isEmpty(groupId) || pageIndex < 1 || pageSize < 0) {
            return;
        }

        String url = IMUrlConfig.getGroupMembersUrl();
        HashMap<String, Object> requestParams = new HashMap<String, Object>();
        requestParams.put("groupJid", groupId);
        // paging is built as a fastjson JSONObject nested inside the request map, holding
        // pageIndex and pageSize.
        com.alibaba.fastjson.JSONObject paging = new com.alibaba.fastjson.JSONObject();
        paging.put("pageIndex", Integer.valueOf(pageIndex));
        paging.put("pageSize", Integer.valueOf(pageSize));
        requestParams.put("paging", paging);
        IMHttpClientManager.instance().asyncPostRequest(url, requestParams, new IMResultCallBack<JSONObject>() {
            @Override
            public void onResult(IMResultCallBack.ErrorCode errorCode, JSONObject object, Exception e) {
                if (errorCode == IMResultCallBack.ErrorCode.SUCCESS && object != null) {
                    JSONObject pageObj = object.optJSONObject("pageResult");
                    int pageCount = pageObj.optInt("pageCount", 0);
                    pageObj.optInt("totalCount", 0);
                    JSONArray members = object.optJSONArray("members");
                    //保存群内成员和联系人信息
                    saveGroupMemberAndUserInfo(IMSDK.getContext(), members, groupId);

                    // Pages are walked by recursion, one request at a time. With pageCount 3, page
                    // 1 saves and asks for page 2 without calling back, page 2 asks for page 3,
                    // and page 3 (3 >= 3) reports SUCCESS. When pageCount is 0 or 1, page 1
                    // reports at once. Later pages use 100 per page and active false, whatever the
                    // first call passed.
                    if (pageCount > 1 && pageIndex < pageCount) {
                        updateGroupMembers(groupId, false, pageIndex + 1, 100, callBack);
                    }

                    if (pageIndex >= pageCount && callBack != null) {
                        callBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, null, null);
                    }
                } else {
                    // A failure on any page reports FAILED and ends the walk; pages saved earlier
                    // stay in the store.
                    if (callBack != null) {
                        callBack.onResult(IMResultCallBack.ErrorCode.FAILED, null, null);
                    }
                }
            }
        }, 15 * 1000);
    }

    /**
     * 批量更新联系人和群内成员信息
     */
    private static void saveGroupMemberAndUserInfo(Context context, JSONArray jsonArray, String gid) {
        if (jsonArray == null) {
            return;
        }

        // Members are saved one by one. If one member throws, for example because "isBlock" or
        // "extPropertys" is missing or its role is not numeric, that member is skipped and the
        // rest of the page is still saved.
        int len = jsonArray.length();
        for (int i = 0; i < len; i++) {
            try {
                JSONObject object = jsonArray.getJSONObject(i);
                saveGrouMemberDBSOA(object, gid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 插入联系人和群组信息表
     */
    private static void saveGrouMemberDBSOA(JSONObject jsonObject, String gid) throws Exception {
        // The member id is derived from userJid by XmppUtil.parseGroupChatSender; a missing
        // userJid is passed on as an empty string.
        String uid = XmppUtil.parseGroupChatSender(jsonObject.optString("userJid", ""));

        ContactInfo chatContact = null;
        // Only the contact info of an existing row is reused; the member entity is built fresh, so
        // its other stored fields are replaced by this response.
        IMGroupMember chatGroupMember = CTChatGroupMemberDbStore.instance().getGrogupMember(gid, uid);
        if (chatGroupMember != null && chatGroupMember.getContactInfo() != null) {
            chatContact = chatGroupMember.getContactInfo();
        }

        GroupMember groupMember = new GroupMember();
        groupMember.setConversationID(gid);
        groupMember.setUserId(uid);
        groupMember.setUserName(jsonObject.optString("ctripName", ""));
        groupMember.setNickName(jsonObject.optString("nickName", ""));
        groupMember.setUserAvatar(jsonObject.optString("avatar", ""));
        groupMember.setShield(jsonObject.getBoolean("isBlock") ? 1 : 0);
        // An empty or missing role becomes "0" before parsing.
        String role = jsonObject.optString("role");
        if (TextUtils.isEmpty(role)) {
            role = "0";
        }
        groupMember.setUserRole(Integer.parseInt(role));

        groupMember.setUserWeight(jsonObject.optInt("sortNo"));
        groupMember.setKickState(jsonObject.optInt("status", 1));//状态，默认1，2为被踢出
        groupMember.setChatBg("");
        groupMember.setExtend("");
        // extPropertys.title, defaulting to "0", then replaces the role set above, so the stored
        // role comes from title rather than role.
        JSONObject extPropertys = jsonObject.getJSONObject("extPropertys");   //扩展属性
        if (extPropertys != null) {
            groupMember.setUserRole(Integer.parseInt(extPropertys.optString("title", "0")));
        }

        // The join time is written only when createAt exists, as the decimal text of the long, so
        // 12345 becomes "12345"; otherwise the entity keeps its default.
        if (jsonObject.has("createAt")) {
            groupMember.setUserJoinTime("" + jsonObject.optLong("createAt", 0));
        }

        if (chatContact == null) {
            chatContact = new ContactInfo();
        }
        chatContact.setMemoName(jsonObject.optString("memoName"));
        chatContact.setMemoNote(jsonObject.optString("memoNote"));
        chatContact.setAvatar(jsonObject.optString("avatar"));
        // The contact nick name and the member user name both come from ctripName, while the
        // member nick name comes from nickName.
        chatContact.setNickName(jsonObject.optString("ctripName", ""));
        chatContact.setGender(jsonObject.optString("gender", ""));
        groupMember.setContactInfo(chatContact);

        // Written through the entity-based insert, whereas getGroupSettingInfo inserts
        // IMGroupMember objects.
        CTChatGroupMemberDbStore.instance().insertGroupMemberWithEntity(groupMember);
    }
}
