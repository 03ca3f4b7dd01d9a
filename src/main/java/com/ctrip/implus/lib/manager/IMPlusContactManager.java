/*
 * Serves contact and group-member data from two sources: the local ContactRecord and
 * GroupMemberRecord stores, and server requests. Local reads run either synchronously or on a
 * background thread. Each server method fills a parameter map, attaches an anonymous
 * ResultCallBack, and then calls makeRequest. The callback logs the request through LogTraceUtils
 * and passes the outcome to the caller's callback. Contact and member responses are written into
 * the local records before the caller is told, so later local reads can find them. Invite
 * responses are wrapped into InviteMemberInfo and are not stored.
 */
package com.ctrip.implus.lib.manager;

import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.database.record.ContactRecord;
import com.ctrip.implus.lib.database.record.GroupMemberRecord;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.InviteListQueryParam;
import com.ctrip.implus.lib.model.InviteMemberInfo;
import com.ctrip.implus.lib.model.PageInfo;
import com.ctrip.implus.lib.network.model.InviteBySkillGroupRespInfo;
import com.ctrip.implus.lib.network.model.InviteMemberAgentInfo;
import com.ctrip.implus.lib.network.model.InviteMemberRespInfo;
import com.ctrip.implus.lib.network.model.MemberInfo;
import com.ctrip.implus.lib.network.request.GetInviteGroupMembers;
import com.ctrip.implus.lib.network.request.GetInviteListBySkillGroup;
import com.ctrip.implus.lib.network.request.GetRemarkListRequest;
import com.ctrip.implus.lib.network.request.InviteVendorAgent;
import com.ctrip.implus.lib.network.request.SearchInviteListBySkillGroup;
import com.ctrip.implus.lib.network.request.UpdateRemarkRequest;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.CollectionUtils;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class IMPlusContactManager implements IMPlusContactService,IMPlusManager {
    /**
     * Created eagerly when the class loads, so instance() always returns this same object. The
     * manager keeps no other fields; all shared state lives in the record singletons it reaches
     * through getInstance().
     */
    private static IMPlusContactManager mInstance = new IMPlusContactManager();

    public static IMPlusContactManager instance(){
        return mInstance;
    }

    public void initialize(){
    }

    /**
     * Local lookup only; no request is made. A contactId that StringUtils reports as empty returns
     * null without querying the record.
     */
    public Contact getContact(String contactId){
        if(StringUtils.isNotEmpty(contactId)){
            return ContactRecord.getInstance().queryContact(contactId);
        }else{
            return null;
        }
    }
    /**
     * Both ids must be non-empty for the lookup to run; if either is empty the method returns null
     * rather than failing.
     */
    public GroupMember getGroupMember(String groupId, String uid){
        if(!StringUtils.isEmpty(groupId)&&!StringUtils.isEmpty(uid)){
           return GroupMemberRecord.getInstance().getGrogupMember(groupId,uid);
        }else{
            return null;
        }
    }
    /**
     * Returns null, not an empty list, when groupId is empty or the record finds nothing.
     * Otherwise it copies the stored members, skipping null entries and any member already added
     * (as judged by GroupMember.equals through contains), and keeps first-seen order. For example,
     * the stored list [a, null, a, b] becomes [a, b].
     */
    public List<GroupMember> getGroupMembers(String groupId, boolean isNeedAllMembers){
        if(StringUtils.isEmpty(groupId)){
            return null;
        }
        List<GroupMember> resultList = null;
        // isNeedAllMembers is handed straight to the record, which decides what the flag filters.
        List<GroupMember> groupMemberList = GroupMemberRecord.getInstance().queryMembersByGroupId(groupId, isNeedAllMembers);
        if(CollectionUtils.isNotEmpty(groupMemberList)){
            resultList = new ArrayList<>();
            for (GroupMember groupMember:groupMemberList) {
                if(groupMember != null && !resultList.contains(groupMember)){
                    resultList.add(groupMember);
                }
            }
        }

        return resultList;
    }


    /**
     * Fetches one contact from the server, caches every non-null item returned, and reports only
     * the first non-null one. For example, a response of [null, m1, m2] stores both m1 and m2, and
     * the callback receives the Contact converted from m1.
     */
    public void requestContact(ConversationType conversationType, final String contactId, final ResultCallBack<Contact> callBack){
        // Only GROUP and SINGLE sessions can be looked up. Any other type, or an empty contactId,
        // fails at once, before any request is built.
        if((conversationType != ConversationType.GROUP && conversationType != ConversationType.SINGLE) || StringUtils.isEmpty(contactId)){
            if(callBack != null){
                callBack.onResult(ResultCallBack.StatusCode.FAILED,null,null);
            }
            return;
        }

        // The same request type is used by requestGroupMembers and requestCustomerAndAgentInfo,
        // and only the parameter keys differ. Here the map holds either gid or uidList, never
        // both.
        final GetRemarkListRequest request = new GetRemarkListRequest();
        Map<String, Object> requestParam = new HashMap<>();
        // A group session is queried by gid, a single session by a one-element uidList holding
        // contactId.
        if ( conversationType == ConversationType.GROUP){
            requestParam.put("gid", contactId);
        }else if (conversationType == ConversationType.SINGLE){
            JSONArray array = new JSONArray();
            array.put(contactId);
            requestParam.put("uidList", array);
        }

        request.setRequestParams(requestParam);
        // The request is declared final so that this callback can hand it to the request logger;
        // the callback must be set before makeRequest below.
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object data, String errorMsg) {
                LogTraceUtils.logHttpRequest(request, statusCode, errorMsg,null);
                // Anything other than SUCCESS with List data ends in the FAILED call at the
                // bottom. That includes an empty list and a list holding only nulls, because
                // firstInfo then stays null.
                if (statusCode == StatusCode.SUCCESS && data instanceof List) {
                    List<MemberInfo> itemList = (List<MemberInfo>) data;
                    if (itemList.size() > 0){
                        MemberInfo firstInfo = null;
                        for (MemberInfo info: itemList) {
                            if (null == info) {
                                continue;
                            }
                            if (firstInfo == null) {
                                firstInfo = info;
                            }
                            Contact contact = info.toBusinessModelContact();
                            ContactRecord.getInstance().insertContact(contact);
                        }

                        if (firstInfo != null) {
                            if(callBack != null){
                                // The caller gets a new conversion of the first non-null item, not
                                // the object just cached, so it is a different instance from the
                                // one ContactRecord stored.
                                callBack.onResult(StatusCode.SUCCESS,firstInfo.toBusinessModelContact(),null);
                            }
                            // Returning here keeps the fallback FAILED call below from also
                            // firing, so the caller gets exactly one result.
                            return;
                        }
                    }
                }
                if(callBack!=null){
                    callBack.onResult(StatusCode.FAILED,null,null);
                }
            }
        });

        request.makeRequest();
    }

    /**
     * Pulls a group's members from the server by gid and stores each one locally.
     */
    public void requestGroupMembers(String groupId, long pageIndex, int pageSize, final ResultCallBack<List<MemberInfo>> callBack){
        // uidList is created empty here, so the guard below rejects exactly an empty groupId,
        // reporting "uid is empty".
        List<String> uidList = new ArrayList<>();
        if (StringUtils.isEmpty(groupId) && CollectionUtils.isEmpty(uidList)){
            if(callBack != null){
                callBack.onResult(ResultCallBack.StatusCode.FAILED,null,"uid is empty");
            }
            return;
        }

        final GetRemarkListRequest request = new GetRemarkListRequest();
        Map<String, Object> requestParam = new HashMap<>();
        // gid is always sent; the uidList key is added only when that list holds entries.
        requestParam.put("gid", groupId);
        if (CollectionUtils.isNotEmpty(uidList)){
            JSONArray array = new JSONArray();
            for (String uid: uidList) {
                if (!StringUtils.isEmpty(uid)){
                    array.put(uid);
                }
            }
            requestParam.put("uidList", array);
        }
        request.setRequestParams(requestParam);
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object data, String errorMsg) {
                LogTraceUtils.logHttpRequest(request, statusCode, errorMsg, null);
                // Unlike requestContact, an empty success list still reports SUCCESS. The caller
                // receives the raw MemberInfo list as returned, null entries included, not the
                // converted GroupMember objects.
                if (statusCode == StatusCode.SUCCESS && data instanceof List) {
                    List<MemberInfo> itemList = (List<MemberInfo>) data;
                    if (itemList.size() > 0){
                        for (MemberInfo info: itemList) {
                            if (null == info) {
                                continue;
                            }
                            // Each member is converted once and written to both records, so it can
                            // also be found by later contact lookups in ContactRecord.
                            GroupMember groupMember = info.toBusinessModel();
                            GroupMemberRecord.getInstance().insertGroupMember(groupMember);
                            ContactRecord.getInstance().insertContact(groupMember);
                        }
                    }
                    if(callBack != null){
                        callBack.onResult(StatusCode.SUCCESS,itemList,null);
                    }
                }else{
                    if(callBack != null){
                        callBack.onResult(StatusCode.FAILED, null, null);
                    }
                }
            }
        });

        request.makeRequest();

    }

    /**
     * Asynchronous local read that always asks the record for the non-all member set (false). It
     * does not check groupId, and it reports SUCCESS even when resultList stays null because
     * nothing was found. The callback runs on the background thread and is called without a null
     * check, so callBack must be non-null.
     */
    public void getGroupMembers(final String groupId,final ResultCallBack<List<GroupMember>> callBack){
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // Same null-skipping, duplicate-dropping copy as the synchronous getGroupMembers.
                List<GroupMember> resultList = null;
                List<GroupMember> groupMemberList = GroupMemberRecord.getInstance().queryMembersByGroupId(groupId,false);
                if(CollectionUtils.isNotEmpty(groupMemberList)){
                    resultList = new ArrayList<>();
                    for (GroupMember groupMember:groupMemberList) {
                        if(null != groupMember && !resultList.contains(groupMember)){
                            resultList.add(groupMember);
                        }
                    }
                }
                callBack.onResult(ResultCallBack.StatusCode.SUCCESS,resultList,null);
            }
        });
    }


    /**
     * Deletes the given members from the local record only; no server request is made. The
     * record's boolean result becomes SUCCESS or FAILED, delivered on the background thread.
     * callBack is called without a null check, so it must be non-null.
     */
    @Override
    public void deleteGroupMembers(String groupId,final List<String> uidList, final ResultCallBack callBack) {
       ThreadUtils.runOnBackgroundThread(new Runnable() {
           @Override
           public void run() {
               boolean result = GroupMemberRecord.getInstance().deleteGroupMembers(groupId,uidList);
               if(result){
                   callBack.onResult(ResultCallBack.StatusCode.SUCCESS,null,null);
               }else{
                   callBack.onResult(ResultCallBack.StatusCode.FAILED,null,null);
               }
           }
       });
    }

    /**
     * params is dereferenced without a check and must be non-null. Optional filters are sent only
     * when set: serverType and nickname when non-empty, pageIndex only when above 0, and chat and
     * work status lists as JSON arrays under status and dutyStatus when non-empty. groupId is
     * always sent.
     */
    @Override
    @Deprecated
    public void requestInviteMembers(InviteListQueryParam params, String groupId, final ResultCallBack<InviteMemberInfo> callBack){
        final GetInviteGroupMembers request = new GetInviteGroupMembers();
        Map<String, Object> requestParams = new HashMap<>();
        if (StringUtils.isNotEmpty(params.getServerType())) {
            requestParams.put("serverType", params.getServerType());
        }

        if (StringUtils.isNotEmpty(params.getNickName())) {
            requestParams.put("nickname", params.getNickName());
        }

        if (params.getPageIndex() > 0) {
            requestParams.put("pageIndex", params.getPageIndex());
        }

        if (params.getChatStatus() != null && params.getChatStatus().size() > 0) {
            JSONArray array = new JSONArray();
            for(Integer item : params.getChatStatus()){
                array.put(item);
            }

            requestParams.put("status",array);
        }

        if (params.getWorkStatus() != null && params.getWorkStatus().size() > 0) {
            JSONArray array = new JSONArray();
            for(Integer item : params.getWorkStatus()){
                array.put(item);
            }

            requestParams.put("dutyStatus",array);
        }

        requestParams.put("groupId", groupId);

        request.setRequestParams(requestParams);
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object data, String errorMsg) {
                LogTraceUtils.logHttpRequest(request, statusCode, errorMsg,"");
                // Each part of the response is copied only when present. A missing agent list,
                // page info or service type leaves that field of InviteMemberInfo at whatever
                // default it has.
                if (statusCode == StatusCode.SUCCESS && data != null && data instanceof InviteMemberRespInfo) {
                    InviteMemberRespInfo respInfo = (InviteMemberRespInfo)data;
                    List<InviteMemberAgentInfo> inviteAgents = respInfo.getAgentInfos();
                    InviteMemberInfo inviteMemberInfo = new InviteMemberInfo();
                    if (inviteAgents != null && inviteAgents.size() > 0) {
                        inviteMemberInfo.setMembers(inviteAgents);
                    }

                    if (respInfo.getPageInfo() != null) {
                        PageInfo pageInfo = respInfo.getPageInfo().toBusinessModel();
                        inviteMemberInfo.setPageInfo(pageInfo);
                    }

                    if (respInfo.getServiceType() != null) {
                        inviteMemberInfo.setServerType(respInfo.getServiceType());
                    }

                    if(callBack != null){
                        callBack.onResult(StatusCode.SUCCESS, inviteMemberInfo,  null);
                    }

                }else{
                    if(callBack != null){
                        callBack.onResult(StatusCode.FAILED, null, null);
                    }
                }
            }
        });

        request.makeRequest();
    }

    /**
     * Builds the same filters as requestInviteMembers, plus parentSkillGroupIds and jobPositions
     * as JSON arrays when non-empty. The server answers with a list of entries, not a single
     * object.
     */
    @Override
    public void requestInviteMembersBySkillGroup(InviteListQueryParam params, String groupId, final ResultCallBack<InviteMemberInfo> callBack) {
        final GetInviteListBySkillGroup request = new GetInviteListBySkillGroup();
        Map<String, Object> requestParams = new HashMap<>();

        if (StringUtils.isNotEmpty(params.getServerType())) {
            requestParams.put("serverType", params.getServerType());
        }

        if (StringUtils.isNotEmpty(params.getNickName())) {
            requestParams.put("nickname", params.getNickName());
        }

        if (params.getPageIndex() > 0) {
            requestParams.put("pageIndex", params.getPageIndex());
        }

        if (null != params.getParentSkillGroupIds() && params.getParentSkillGroupIds().size() > 0){
            JSONArray array = new JSONArray();
            for(Long skillGroupId : params.getParentSkillGroupIds()){
                array.put(skillGroupId);
            }
            requestParams.put("parentSkillGroupIds", array);
        }

        if (params.getChatStatus() != null && params.getChatStatus().size() > 0) {
            JSONArray array = new JSONArray();
            for(Integer item: params.getChatStatus()){
                array.put(item);
            }

            requestParams.put("status",array);
        }

        if (params.getWorkStatus() != null && params.getWorkStatus().size() > 0) {
            JSONArray array = new JSONArray();
            for(Integer item: params.getWorkStatus()){
                array.put(item);
            }

            requestParams.put("dutyStatus",array);
        }

        if (params.getJobPositions() != null && params.getJobPositions().size() > 0){
            JSONArray array = new JSONArray();
            for(Integer item: params.getJobPositions()){
                array.put(item);
            }
            requestParams.put("jobPositions", array);
        }

        requestParams.put("groupId", groupId);

        request.setRequestParams(requestParams);
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object data, String errorMsg) {
                if (statusCode == StatusCode.SUCCESS && data instanceof List) {
                    List<InviteBySkillGroupRespInfo> skillGroupList = (List<InviteBySkillGroupRespInfo>) data;

                    // An empty success list is reported as FAILED, not as an empty result.
                    if(skillGroupList.size() == 0){
                        if(callBack != null){
                            callBack.onResult(StatusCode.FAILED, null,  null);
                        }
                        return;
                    }

                    // One InviteMemberInfo is built for every entry, but only the first is passed
                    // back. For example, three entries produce three objects, and the caller
                    // receives the one built from entry 0.
                    List<InviteMemberInfo> inviteMemberInfoList = new ArrayList<>();
                    for(InviteBySkillGroupRespInfo respInfo:skillGroupList){
                        List<InviteMemberAgentInfo> inviteAgents = respInfo.getAgentInfoList();
                        InviteMemberInfo inviteMemberInfo = new InviteMemberInfo();
                        if (inviteAgents != null && inviteAgents.size() > 0){
                            inviteMemberInfo.setMembers(inviteAgents);
                        }

                        if (respInfo.getSkillGroupList() != null){
                            inviteMemberInfo.setSkillGroups(respInfo.getSkillGroupList());
                        }
                        inviteMemberInfoList.add(inviteMemberInfo);
                    }

                    if(callBack != null){
                        if(inviteMemberInfoList.size()>0) {
                            callBack.onResult(StatusCode.SUCCESS, inviteMemberInfoList.get(0), null);
                        }else {
                            callBack.onResult(StatusCode.FAILED, null, null);
                        }
                    }
                }else{
                    if(callBack != null){
                        callBack.onResult(StatusCode.FAILED, null, null);
                    }
                }
                // Logging happens here after the caller's callback has run. The empty-list early
                // return above does not reach this call.
                LogTraceUtils.logHttpRequest(request, statusCode, errorMsg,"");
            }
        });

        request.makeRequest();
    }

    /**
     * keywords and groupId are sent as given, with no empty check. The response is a single entry,
     * wrapped the same way as one entry of requestInviteMembersBySkillGroup.
     */
    @Override
    public void searchInviteMembersBySkillGroup(String key, String groupId, final ResultCallBack<InviteMemberInfo> callBack) {
        final SearchInviteListBySkillGroup request = new SearchInviteListBySkillGroup();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("keywords", key);
        requestParams.put("groupId",groupId);

        request.setRequestParams(requestParams);
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object data, String errorMsg) {
                if (statusCode == StatusCode.SUCCESS && data instanceof InviteBySkillGroupRespInfo) {
                    InviteBySkillGroupRespInfo inviteResult = (InviteBySkillGroupRespInfo) data;
                    List<InviteMemberAgentInfo> inviteAgents = inviteResult.getAgentInfoList();
                    InviteMemberInfo inviteMemberInfo = new InviteMemberInfo();
                    if (inviteAgents != null && inviteAgents.size() > 0){
                        inviteMemberInfo.setMembers(inviteAgents);
                    }

                    if (inviteResult.getSkillGroupList() != null){
                        inviteMemberInfo.setSkillGroups(inviteResult.getSkillGroupList());
                    }

                    if(callBack != null){
                        callBack.onResult(StatusCode.SUCCESS, inviteMemberInfo, null);
                    }

                }else{
                    if(callBack != null){
                        callBack.onResult(StatusCode.FAILED, null, null);
                    }
                }
                LogTraceUtils.logHttpRequest(request, statusCode, errorMsg,"");
            }
        });

        request.makeRequest();
    }

    /**
     * conversationId is sent under the key workSheetId. Empty uids are dropped from the array, and
     * when inviteUids is null or empty the venAgentUidList key is left out entirely.
     */
    @Override
    public void inviteMembers(String serviceType,String conversationId, List<String> inviteUids,final ResultCallBack callBack) {
        final InviteVendorAgent request = new InviteVendorAgent();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("serviceType",serviceType);
        requestParams.put("workSheetId", conversationId);

        if (inviteUids!=null && inviteUids.size() > 0){
            JSONArray array = new JSONArray();
            for(String uid : inviteUids){
                if(StringUtils.isNotEmpty(uid)) {
                    array.put(uid);
                }
            }
            requestParams.put("venAgentUidList",array);
        }

        request.setRequestParams(requestParams);
        // Nothing is cached; the server's status, data and message reach the caller unchanged
        // after logging.
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object data, String errorMsg) {
                LogTraceUtils.logHttpRequest(request,statusCode,errorMsg,"");
                if(callBack != null){
                    callBack.onResult(statusCode,data,errorMsg);
                }
            }
        });

        request.makeRequest();
    }

    /**
     * Looks up several users at once by uid. An empty list fails at once with "uid list is empty";
     * otherwise uids that StringUtils reports as empty are left out of the request array.
     */
    @Override
    public void requestCustomerAndAgentInfo(List<String> uidList, final ResultCallBack<List<Contact>> callback) {
        if (CollectionUtils.isEmpty(uidList)) {
            if (callback != null) {
                callback.onResult(ResultCallBack.StatusCode.FAILED, null, "uid list is empty");
            }
            return;
        }

        final GetRemarkListRequest request = new GetRemarkListRequest();
        Map<String, Object> requestParam = new HashMap<>();
        if (CollectionUtils.isNotEmpty(uidList)) {
            JSONArray array = new JSONArray();
            for (String uid : uidList) {
                if (!StringUtils.isEmpty(uid)) {
                    array.put(uid);
                }
            }
            requestParam.put("uidList", array);
        }
        request.setRequestParams(requestParam);
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object data, String errorMsg) {
                LogTraceUtils.logHttpRequest(request, statusCode, errorMsg, "");
                // Every non-null item is cached and returned in server order, and the same Contact
                // object is stored and returned. A success response with no usable items yields
                // SUCCESS with an empty list.
                if (statusCode == StatusCode.SUCCESS && data != null && data instanceof List) {
                    List<MemberInfo> itemList = (List<MemberInfo>) data;
                    List<Contact> contactList = new ArrayList<>();
                    for (MemberInfo info : itemList) {
                        if (null == info) {
                            continue;
                        }
                        Contact contact = info.toBusinessModelContact();
                        ContactRecord.getInstance().insertContact(contact);
                        contactList.add(contact);
                    }
                    if (callback != null) {
                        callback.onResult(StatusCode.SUCCESS, contactList, null);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(StatusCode.FAILED, null, null);
                    }
                }
            }
        });
        request.makeRequest();
    }

    /**
     * Only targetUid is checked. remark is sent as given, so an empty remark goes to the server
     * unchanged.
     */
    @Override
    public void updateRemarkName(final String targetUid, final String remark, final ResultCallBack callBack) {
        if (StringUtils.isEmpty(targetUid)){
            if(callBack != null){
                callBack.onResult(ResultCallBack.StatusCode.FAILED,null,"uid is empty");
            }
            return;
        }

        final UpdateRemarkRequest request = new UpdateRemarkRequest();
        Map<String, Object> requestParam = new HashMap<>();
        requestParam.put("targetUid", targetUid);
        requestParam.put("remark", remark);
        request.setRequestParams(requestParam);
        request.setCallBack(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object data, String errorMsg) {
                LogTraceUtils.logHttpRequest(request, statusCode, errorMsg,"");
                // The local contact and group-member records take the new remark only when the
                // server returned SUCCESS, and before the caller is told. The raw status, data and
                // message are then passed through unchanged.
                if (statusCode == StatusCode.SUCCESS) {
                    ContactRecord.getInstance().updateRemarkName(targetUid,remark);
                    // The group-member record is updated too, so remarks read from either record
                    // agree after a successful change.
                    GroupMemberRecord.getInstance().updateRemarkName(null,targetUid,remark);
                }
                if(callBack != null){
                    callBack.onResult(statusCode,data,errorMsg);
                }
            }
        });
        request.makeRequest();
    }

    public void release(){
    }

}
