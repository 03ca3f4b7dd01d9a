/*
 * Derives display data for a Conversation from local records and contact services. getConTitle and
 * getConCustomerUid pick the counterpart id from the conversation's type and direction.
 * getB2B_B2OTitle reports a GroupMember through a callback for B2B and B2O conversations. It first
 * tries the cached contact or the bare id, then a robot among the group members. When no robot is
 * found and compensation is allowed, requestGroupMembers pages members in from the server and then
 * calls getB2B_B2OTitle again.
 */
package com.ctrip.implus.lib.utils;

import android.common.lib.logcat.L;

import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.database.record.ContactRecord;
import com.ctrip.implus.lib.database.record.ConversationRecord;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.network.model.MemberInfo;
import com.ctrip.implus.lib.sdkenum.ConversationDirection;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;

import java.util.List;

public class ConversationUtils {
    /**
     * Looks the conversation up by the message's partner id, and returns null at once for a null
     * message.
     */
    public static Conversation getConFromMessage(Message message){
        return message==null?null:
               ConversationRecord.getInstance().queryConversation(message.getPartnerId());
    }

    // 如果是全部会话，则返回会话头部
    // 如果有机器人，返回机器人
    // 本地没有机器人，判断是否需要网络补偿，补偿后重新获取

    public static void getB2B_B2OTitle(final Conversation conversation, final String sessionMode,
                                       final boolean networkCompensation, final ResultCallBack<GroupMember> callBack){
        // A null conversation returns without ever invoking the callback.
        if(conversation==null) return;
        // Conversations in any other direction also return without a callback, so the caller gets
        // no result at all.
        if(conversation.getDirection() == ConversationDirection.B2B
                || conversation.getDirection() == ConversationDirection.B2O ){
            // For a non-robot B2B conversation the counterpart id is extraStr3. A cached contact
            // fills a full GroupMember; otherwise a non-empty id yields a member with only userId
            // set. An empty id falls through to the robot lookup below.
            if(conversation.getStatus() != ConversationStatus.ROBOT
                    && conversation.getDirection() == ConversationDirection.B2B ){
                // 全部会话
                Contact contact = ContactRecord.getInstance().queryContact(conversation.getExtraStr3());
                if(contact != null ){
                    // 本地缓存了会话对象UserInformation
                    GroupMember privateMember = new GroupMember();
                    privateMember.setRemarkName(contact.getRemarkName());
                    privateMember.setUserId(contact.getContactId());
                    privateMember.setUserAvatar(contact.getAvatar());
                    privateMember.setUserNickName(contact.getNick());
                    if(callBack!=null) callBack.onResult(ResultCallBack.StatusCode.SUCCESS,privateMember,"");
                    return;
                }else if(StringUtils.isNotEmpty(conversation.getExtraStr3())){
                    // 本地没有缓存会话对象UserInformation
                    GroupMember privateMember = new GroupMember();
                    privateMember.setUserId(conversation.getExtraStr3());
                    if(callBack!=null) callBack.onResult(ResultCallBack.StatusCode.SUCCESS,privateMember,"");
                    return;
                }
            }else if(conversation.getStatus() != ConversationStatus.ROBOT
                    && conversation.getDirection() == ConversationDirection.B2O ){

                // Non-robot B2O uses the same pattern, but keyed by the conversation's agent id.
                Contact contact = ContactRecord.getInstance().queryContact(conversation.getCtripAgentId());
                if(contact != null ){
                    // 本地缓存了会话对象UserInformation
                    GroupMember privateMember = new GroupMember();
                    privateMember.setRemarkName(contact.getRemarkName());
                    privateMember.setUserId(contact.getContactId());
                    privateMember.setUserAvatar(contact.getAvatar());
                    privateMember.setUserNickName(contact.getNick());
                    if(callBack!=null) callBack.onResult(ResultCallBack.StatusCode.SUCCESS,privateMember,"");
                    return;
                }else if(StringUtils.isNotEmpty(conversation.getCtripAgentId())){
                    GroupMember privateMember = new GroupMember();
                    privateMember.setUserId(conversation.getCtripAgentId());
                    if(callBack!=null) callBack.onResult(ResultCallBack.StatusCode.SUCCESS,privateMember,"");
                    return;
                }
            }

            // Reached for robot-status conversations and for counterpart ids that are empty. The
            // callback's statusCode is ignored here, and the first robot found is reported.
            IMPlusClient.getService(IMPlusContactService.class).getGroupMembers(conversation.getPartnerId(), new ResultCallBack<List<GroupMember>>() {
                @Override
                public void onResult(StatusCode statusCode, List<GroupMember> groupMembers, String reason) {
                    List<GroupMember> tempMembers = GroupMembersUtils.getRobots(groupMembers);// 取群成员机器人
                    if (CollectionUtils.isNotEmpty(tempMembers)) {
                        GroupMember robot = tempMembers.get(0);
                        if(callBack!=null) callBack.onResult(ResultCallBack.StatusCode.SUCCESS,robot,"");
                    }else if (networkCompensation) {
                        requestGroupMembers(conversation,sessionMode,1,100,callBack);
                }
            }
            });
        }
    }

    /**
     * Fetches members page by page, starting at the page and size given (getB2B_B2OTitle passes 1
     * and 100). A page with exactly pageSize items may have more after it, so the next page is
     * requested. For example, 230 members arrive as pages of 100, 100 and 30. A short, empty or
     * null page ends the loop.
     */
    private static void requestGroupMembers(final Conversation conversation,final String sessionMode,final  int pageIndex, final int pageSize, final ResultCallBack<GroupMember> callBack){
        if (conversation != null) {
            IMPlusClient.getService(IMPlusContactService.class).requestGroupMembers(conversation.getPartnerId(), pageIndex, pageSize, new ResultCallBack<List<MemberInfo>>() {
                @Override
                public void onResult(final ResultCallBack.StatusCode statusCode, List<MemberInfo> memberInfos, String reason) {
                    if (statusCode == ResultCallBack.StatusCode.SUCCESS) {
                        if (memberInfos != null && memberInfos.size() == pageSize) {
                            requestGroupMembers(conversation,sessionMode, pageIndex + 1, pageSize, callBack);
                        } else {
                            // Paging has finished, so the title is resolved again from the
                            // now-populated local members. Passing false stops this from starting
                            // another round of paging.
                            getB2B_B2OTitle(conversation,sessionMode,false,callBack);
                        }
                    } else {
                        // On failure the error is only logged, and the caller's callback is never
                        // invoked.
                        L.e("requestGroupMembers error");
                    }
                }
            });
        }
    }

    public static String getConTitle(Conversation conversation){
        if(conversation==null) return null;
        // Group conversations take the counterpart id from their direction: the customer uid for
        // B2C and C2B, the agent id for B2O and O2B, and extraStr3 for B2B. Single conversations
        // use the partner id.
        String partnerId = null;
        if(conversation.getType() == ConversationType.GROUP ){
            if(conversation.getDirection() == ConversationDirection.B2C
                    || conversation.getDirection()==ConversationDirection.C2B){
                partnerId = conversation.getCustomerUid();
            }else if(conversation.getDirection()==ConversationDirection.B2O
                    ||conversation.getDirection()==ConversationDirection.O2B){
                partnerId = conversation.getCtripAgentId();
            }else if(conversation.getDirection() == ConversationDirection.B2B){
                partnerId = conversation.getExtraStr3();
            }
        }else if(conversation.getType() ==ConversationType.SINGLE){
            partnerId = conversation.getPartnerId();
        }

        Contact contact = null;
        if(StringUtils.isNotEmpty(partnerId)) {
            contact = ContactRecord.getInstance().queryContact(partnerId);
        }
        /*
         * 优先显示：联系人备注-联系人昵称-uid
         * 没有uid时显示：会话标题
         */
        if(contact != null){
            // The remark name wins, then the nickname, and finally the id passed through
            // encryptUID, which is also used when no contact exists.
            return StringUtils.isNotEmpty(contact.getRemarkName())?contact.getRemarkName():
                           StringUtils.isNotEmpty(contact.getNick())?contact.getNick():
                           StringUtils.encryptUID(partnerId);
        }else if(StringUtils.isNotEmpty(partnerId)){
            return StringUtils.encryptUID(partnerId);
        }else {
            // Reached when no id could be derived, for example for a group in another direction or
            // for any other conversation type.
            return conversation.getTitle();
        }
    }

    public static String getConCustomerUid(Conversation conversation){
        if(conversation==null){
            return null;
        }

        // Uses the same mapping as getConTitle, but SYSTEM_NOTIFY conversations also map to their
        // partner id. Unmatched types or directions return null.
        String userId = null;
        if(conversation.getType() == ConversationType.GROUP ){
            if(conversation.getDirection() == ConversationDirection.B2C
                    || conversation.getDirection()==ConversationDirection.C2B){
                userId = conversation.getCustomerUid();
            }else if(conversation.getDirection()==ConversationDirection.B2O
                    ||conversation.getDirection()==ConversationDirection.O2B){
                userId = conversation.getCtripAgentId();
            }else if(conversation.getDirection() == ConversationDirection.B2B){
                userId = conversation.getExtraStr3();
            }
        }else if(conversation.getType() ==ConversationType.SINGLE){
            userId = conversation.getPartnerId();
        }else if(conversation.getType() ==ConversationType.SYSTEM_NOTIFY){
            userId = conversation.getPartnerId();
        }

        return userId;
    }


}
