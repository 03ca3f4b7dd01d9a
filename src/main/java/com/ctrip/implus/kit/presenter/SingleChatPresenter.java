/*
 * Single-chat version of BaseChatPresenter: it resolves the conversation for a partner and issues
 * single-chat requests for contact info, the latest messages and older history. It works through
 * the inherited conversation field, mView, the requestMoreMsging flag and refreshChatList.
 * getConversation has to have set the conversation before requestContactInfo or
 * requestMoreChatMessages run, because both read it without a null check.
 */
package com.ctrip.implus.kit.presenter;

import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusChatService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.model.AgentInfo;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.sdkenum.ConversationChannel;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SingleChatPresenter extends BaseChatPresenter{

    @Override
    public void getConversation(String partnerId) {
        IMPlusClient.getService(IMPlusConversationService.class)
                .getConversation(partnerId, new ResultCallBack<Conversation>() {
                    @Override
                    public void onResult(StatusCode statusCode, Conversation entity, String seqID) {

                        // If the lookup fails or returns nothing, a placeholder conversation is
                        // built locally: SINGLE, CTRIP_IM channel, OPEN, with the partner id, and
                        // its title is derived from that id through StringUtils.encryptUID. So
                        // setConversation is always called with a non-null value.
                        if (statusCode == StatusCode.SUCCESS && entity != null){
                            setConversation(entity);
                        }else{
                            Conversation conversation = new Conversation();
                            conversation.setType(ConversationType.SINGLE);
                            conversation.setChannel(ConversationChannel.CTRIP_IM);
                            conversation.setStatus(ConversationStatus.OPEN);
                            conversation.setPartnerId(partnerId);
                            conversation.setTitle(StringUtils.encryptUID(partnerId));
                            setConversation(conversation);
                        }
                    }
                });
    }

    @Override
    public void requestContactInfo() {
        // The contact request and the agent request run independently. Each one that succeeds
        // triggers its own refreshChatList(false), so the list may refresh twice, in either order.
        IMPlusClient.getService(IMPlusContactService.class).requestContact(
                ConversationType.SINGLE, conversation.getPartnerId(), new ResultCallBack<Contact>() {
                    @Override
                    public void onResult(StatusCode statusCode, Contact entity, String seqID) {
                        if (statusCode == StatusCode.SUCCESS && entity != null){
                            refreshChatList(false);
                        }
                    }
                });

        // Takes no partner argument; the result only decides whether the chat list is refreshed.
        IMPlusClient.getService(IMPlusAgentService.class).requestAgentInfo(new ResultCallBack<AgentInfo>() {
            @Override
            public void onResult(StatusCode statusCode, AgentInfo entity, String seqID) {
                if (statusCode == StatusCode.SUCCESS && entity != null){
                    refreshChatList(false);
                }
            }
        });
    }

    @Override
    public void syncLatestMsg() {
        // Does nothing until a conversation has been set.
        if (conversation != null){
            IMPlusClient.getService(IMPlusChatService.class).requestSingleLatestMsg(conversation);
        }
    }

    @Override
    protected void requestMoreChatMessages() {
        // The flag allows one history request at a time. Calls made while it is true are ignored
        // until the callback resets it.
        if (!requestMoreMsging){
            requestMoreMsging = true;
            IMPlusClient.getService(IMPlusChatService.class).requestSingleOldestMsg(conversation, new ResultCallBack<Boolean>() {
                @Override
                public void onResult(StatusCode statusCode, Boolean entity, String seqID) {
                    // A false result turns off load-more in the view. The flag is reset either
                    // way, so a later call can try again.
                    if (!entity && mView != null){
                        mView.setLoadMoreEnabled(false);
                    }
                    requestMoreMsging = false;

                }
            });
        }
    }

    /**
     * 获取聊天成员信息
     */
    @Override
    public List<GroupMember> fetchChatMembers() {
        // Returns null when no conversation is set. Otherwise it returns up to two members, the
        // current user first and then the partner, each added only when getContact returns a
        // contact, so the list can be empty.
        if (conversation == null) {
            return null;
        }

        List<GroupMember> chatMembers = new ArrayList<>();
        String userId = IMPlusAccountManager.getInstance().getUid();
        Contact user = IMPlusClient.getService(IMPlusContactService.class).getContact(userId);
        if (user != null) {
            // Copies the contact's id, avatar, name, nickname and remark name into a GroupMember;
            // the partner block below does the same.
            GroupMember self = new GroupMember();
            self.setUserId(user.getContactId());
            self.setUserAvatar(user.getAvatar());
            self.setUserName(user.getName());
            self.setUserNickName(user.getNick());
            self.setRemarkName(user.getRemarkName());
            chatMembers.add(self);
        }

        String partnerId = conversation.getPartnerId();
        Contact partner = IMPlusClient.getService(IMPlusContactService.class).getContact(partnerId);
        if (partner != null) {
            GroupMember member = new GroupMember();
            member.setUserId(partner.getContactId());
            member.setUserAvatar(partner.getAvatar());
            member.setUserName(partner.getName());
            member.setUserNickName(partner.getNick());
            member.setRemarkName(partner.getRemarkName());
            chatMembers.add(member);
        }
        return chatMembers;
    }
}
