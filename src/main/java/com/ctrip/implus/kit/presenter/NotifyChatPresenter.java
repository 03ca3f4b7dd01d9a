/*
 * Drives a one-to-one system-notification chat on top of BaseChatPresenter. It resolves the
 * conversation for a partner id, refreshes the chat once the partner's contact is known, syncs the
 * newest messages and pages in older ones through the chat service. When the conversation service
 * returns no conversation, a local open SYSTEM_NOTIFY conversation is built instead. Chat members
 * come from locally known contacts, the current user first and then the partner.
 */
package com.ctrip.implus.kit.presenter;

import com.ctrip.implus.lib.IMPlusChatService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.manager.IMPlusAccountManager;
import com.ctrip.implus.lib.model.Contact;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.sdkenum.ConversationChannel;
import com.ctrip.implus.lib.sdkenum.ConversationStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NotifyChatPresenter extends BaseChatPresenter {

    @Override
    public void getConversation(final String partnerId) {
        IMPlusClient.getService(IMPlusConversationService.class).getConversation(partnerId, new ResultCallBack<Conversation>() {
            @Override
            public void onResult(StatusCode statusCode, Conversation conversation, String s) {
                if (statusCode == StatusCode.SUCCESS && conversation != null) {
                    setConversation(conversation);
                } else {
                    // Fallback conversation: SYSTEM_NOTIFY type, CTRIP_IM channel and OPEN status,
                    // with the title set to the encryptUID form of the partner id.
                    Conversation conversation1 = new Conversation();
                    conversation1.setType(ConversationType.SYSTEM_NOTIFY);
                    conversation1.setChannel(ConversationChannel.CTRIP_IM);
                    conversation1.setStatus(ConversationStatus.OPEN);
                    conversation1.setPartnerId(partnerId);
                    conversation1.setTitle(StringUtils.encryptUID(partnerId));
                    setConversation(conversation1);
                }
            }
        });
    }

    @Override
    public void requestContactInfo() {
        // The contact is requested as a single-chat contact. Only a successful, non-null result
        // refreshes the chat list, with false passed to refreshChatList.
        IMPlusClient.getService(IMPlusContactService.class).requestContact(ConversationType.SINGLE, conversation.getPartnerId(), new ResultCallBack<Contact>() {
            @Override
            public void onResult(StatusCode statusCode, Contact contact, String s) {
                if (statusCode == StatusCode.SUCCESS && contact != null) {
                    refreshChatList(false);
                }
            }
        });
    }

    @Override
    public void syncLatestMsg() {
        // Does nothing until getConversation has set a conversation.
        if (conversation != null) {
            IMPlusClient.getService(IMPlusChatService.class).requestSingleLatestMsg(conversation);
        }
    }

    @Override
    protected void requestMoreChatMessages() {
        // requestMoreMsging blocks overlapping requests. It is cleared only in the callback, so
        // another page can be asked for only after the previous answer arrives.
        if (!requestMoreMsging) {
            requestMoreMsging = true;
            IMPlusClient.getService(IMPlusChatService.class).requestSingleOldestMsg(conversation, new ResultCallBack<Boolean>() {
                @Override
                public void onResult(StatusCode statusCode, Boolean hasMore, String userData) {
                    // A false hasMore turns off load-more in an attached view.
                    if (!hasMore && mView != null) {
                        mView.setLoadMoreEnabled(false);
                    }
                    requestMoreMsging = false;
                }
            });
        }
    }

    @Override
    public List<GroupMember> fetchChatMembers() {
        List<GroupMember> groupMembers;
        // Returns null when there is no conversation. Otherwise it returns a list of zero to two
        // members, self first, each added only when getContact finds it.
        if (conversation == null) {
            groupMembers = null;
        } else {
            groupMembers = new ArrayList<>();
            //add self
            String selfUid = IMPlusAccountManager.getInstance().getUid();
            // getContact returns its result directly with no callback, so only contacts the
            // contact service already holds are included.
            Contact selfContact = IMPlusClient.getService(IMPlusContactService.class).getContact(selfUid);
            if (selfContact != null) {
                GroupMember selfMember = new GroupMember();
                selfMember.setUserId(selfContact.getContactId());
                selfMember.setUserAvatar(selfContact.getAvatar());
                selfMember.setUserName(selfContact.getName());
                selfMember.setUserNickName(selfContact.getNick());
                groupMembers.add(selfMember);
            }
            //add other
            String otherUid = conversation.getPartnerId();
            Contact otherContact = IMPlusClient.getService(IMPlusContactService.class).getContact(otherUid);
            if (otherContact != null) {
                GroupMember otherMember = new GroupMember();
                otherMember.setUserId(otherContact.getContactId());
                otherMember.setUserAvatar(otherContact.getAvatar());
                otherMember.setUserName(otherContact.getName());
                otherMember.setUserNickName(otherContact.getNick());
                groupMembers.add(otherMember);
            }
        }

        return groupMembers;
    }
}
