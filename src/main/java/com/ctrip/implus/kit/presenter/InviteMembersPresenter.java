/*
 * Presents the agents and skill groups that can be invited into a conversation. It loads filtered
 * pages, runs a debounced keyword search, sends invitations and loads an agent's working schedule.
 * Filtered loads and searches both go through the contact service, and transformToInviteContact
 * turns each result into InviteContact rows with skill-group rows placed before agent rows. Rows
 * collect in the shared inviteContacts list, which paged loads append to and searches replace. The
 * view receives that list together with the group members cached by loadGroupMembers. A successful
 * invitation refreshes the group members, then either closes the page or, with no view attached,
 * posts a member-operation event.
 */
package com.ctrip.implus.kit.presenter;

import android.common.lib.logcat.L;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.contract.InviteMemberContract;
import com.ctrip.implus.kit.events.MemberOperationEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusContactService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.InviteContact;
import com.ctrip.implus.lib.model.InviteListQueryParam;
import com.ctrip.implus.lib.model.InviteMemberInfo;
import com.ctrip.implus.lib.network.model.InviteMemberAgentInfo;
import com.ctrip.implus.lib.network.model.SkillGroup;
import com.ctrip.implus.lib.network.model.WorkingScheduleInfo;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.AgentWorkStatus;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.sdkenum.JobInfoType;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class InviteMembersPresenter extends MVPBasePresenter<InviteMemberContract.IInviteMemberView> implements InviteMemberContract.IInviteMemberPresenter {

    /**
     * Rows shown by the view. Paged loads append to it, and a fresh first page or a non-empty
     * search result replaces its contents. The same list object is passed to the view each time.
     */
    private List<InviteContact> inviteContacts;

    private Conversation           conversation;
    /**
     * Page last requested. It starts at 1, is set from pageIndex on a normal load and goes up by
     * one on each load-more.
     */
    private long                   curPageIndex = 1;
    /**
     * Current group members, set only by a non-empty loadGroupMembers result. It is null until
     * then, so the view may receive null here.
     */
    private List<GroupMember>      groupMembers;
    /**
     * True while a debounce thread is waiting to run a search; the compare-and-set in
     * searchMembersInfo lets only one such thread start per burst of calls.
     */
    private AtomicBoolean          isSearchWait;
    /**
     * Time of the latest search request in a burst, written both by callers and by the waiting
     * thread. A value of 0 means the burst has not been timed yet.
     */
    private volatile long          lastRequestTime;
    /**
     * Keyword the waiting thread searches for once the delay ends. Each call overwrites it, so
     * only the last keyword of a burst is used.
     */
    private volatile String        searchKeyword;

    public InviteMembersPresenter(Conversation conversation) {
        this.conversation = conversation;
        inviteContacts = new ArrayList<>();
        isSearchWait = new AtomicBoolean(false);
    }

    @Override
    public void searchMembersInfo(final String keyword, final SkillGroup skillGroup, final List<AgentState> chatStatus, final List<AgentWorkStatus> workStatus) {
        // A search is already waiting, so this call only pushes its deadline back and replaces the
        // pending keyword. The filters given here are not passed on.
        searchKeyword = keyword;
        if (!isSearchWait.compareAndSet(false, true)) {
            lastRequestTime = System.currentTimeMillis();
        } else {
            // Example: calls arrive at t=0 and t=200 ms. The waiter stamps lastRequestTime at
            // about 50 on its first pass, and the second call moves it to 200. The loop ends at
            // the first check after 500 ms, around t=550, and then searches the keyword from
            // t=200.
            ThreadUtils.runOnBackgroundThread(new Runnable() {
                @Override
                public void run() {
                    isSearchWait.set(true);
                    try {
                        // debounce: wait until no new request arrived for 300 ms
                        do {
                            Thread.sleep(50);
                            // The first call of a burst does not stamp a time, so the waiter
                            // stamps it here on its first pass.
                            if (lastRequestTime == 0) {
                                lastRequestTime = System.currentTimeMillis();
                            }
                        } while (System.currentTimeMillis() - lastRequestTime <= 300);
                        searchInviteMember(searchKeyword);
                        // Resetting to 0 makes the next burst start timing afresh instead of
                        // comparing against this old stamp.
                        lastRequestTime = 0;
                        isSearchWait.set(false);
                    } catch (Exception e) {
                        // An interrupted sleep or a failure while starting the search is only
                        // logged. The flag is cleared after the block either way, so later
                        // searches can still start a waiter.
                        L.exception(e);
                    }
                    isSearchWait.set(false);
                }
            });
        }
    }

    @Override
    public void loadMembersInfo(SkillGroup skillGroup, final long pageIndex, List<AgentState> chatState, List<AgentWorkStatus> workStatus, List<JobInfoType> jobInfoTypes, final boolean loadMore) {
        // A non-load-more request for page 1 is a new query, so earlier rows are dropped. Any
        // other request keeps them, and the new results are appended.
        if (pageIndex == 1 && !loadMore) {
            inviteContacts.clear();
        }
        // On load-more the pageIndex argument is not used; the page asked for is one past the last
        // one requested.
        if (loadMore) {
            curPageIndex++;
        } else {
            curPageIndex = pageIndex;
        }

        final SkillGroup finalSkillGroup = skillGroup;

        InviteListQueryParam params = new InviteListQueryParam();
        params.setPageIndex(curPageIndex);

        // Without a skill group no parent id is sent, and transformToInviteContact then receives
        // null, which collapses the agents into a single ungrouped row.
        if (skillGroup != null) {
            List<Long> skillGroupIdList = new ArrayList<>();
            skillGroupIdList.add(skillGroup.getSkillGroupId());
            params.setParentSkillGroupIds(skillGroupIdList);
        }

        List<Integer> chatStatusTemp = new ArrayList<>();
        // chatState, workStatus and jobInfoTypes are iterated directly, so each must be non-null.
        // An empty list sends an empty filter.
        for (AgentState agentState : chatState) {
            chatStatusTemp.add(agentState.getType());
        }
        params.setChatStatus(chatStatusTemp);


        List<Integer> workStatusTemp = new ArrayList<>();
        for (AgentWorkStatus agentState : workStatus) {
            workStatusTemp.add(agentState.getValue());
        }
        params.setWorkStatus(workStatusTemp);

        List<Integer> jobTypes = new ArrayList<>();
        for (JobInfoType jobInfoType : jobInfoTypes) {
            // Job positions are sent as the enum value plus one; for example, a JobInfoType with
            // value 2 is sent as 3.
            jobTypes.add(jobInfoType.getValue() + 1);
        }
        params.setJobPositions(jobTypes);

        IMPlusClient.getService(IMPlusContactService.class).requestInviteMembersBySkillGroup(params, conversation.getPartnerId(), new ResultCallBack<InviteMemberInfo>() {
            @Override
            public void onResult(StatusCode statusCode, InviteMemberInfo inviteMemberInfo, String s) {
                if (statusCode == StatusCode.SUCCESS && inviteMemberInfo != null) {
                    List<InviteContact> inviteContacts = transformToInviteContact(inviteMemberInfo.getMembers(), inviteMemberInfo.getSkillGroups(), finalSkillGroup);
                    // Cached group members are passed only when the page added rows. An empty or
                    // failed page shows the unchanged list with null members.
                    if (inviteContacts != null && inviteContacts.size() > 0) {
                        InviteMembersPresenter.this.inviteContacts.addAll(inviteContacts);
                        if (mView != null) {
                            mView.showMembersInfo(InviteMembersPresenter.this.inviteContacts, groupMembers, false);
                        }
                    } else if (mView != null) {
                        mView.showMembersInfo(InviteMembersPresenter.this.inviteContacts, null, false);
                    }
                } else {
                    if (mView != null) {
                        mView.showMembersInfo(InviteMembersPresenter.this.inviteContacts, null, false);
                    }
                }
            }
        });
    }

    @Override
    public void loadGroupMembers() {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                // A failed or empty result leaves any earlier groupMembers in place.
                IMPlusClient.getService(IMPlusContactService.class).getGroupMembers(conversation.getPartnerId(), new ResultCallBack<List<GroupMember>>() {
                    @Override
                    public void onResult(StatusCode statusCode, List<GroupMember> groupMembers, String s) {
                        if (statusCode == StatusCode.SUCCESS && groupMembers != null && groupMembers.size() > 0) {
                            InviteMembersPresenter.this.groupMembers = groupMembers;
                        }
                    }
                });
            }
        });
    }

    private void searchInviteMember(String searchName) {
        IMPlusClient.getService(IMPlusContactService.class).searchInviteMembersBySkillGroup(searchName, conversation.getPartnerId(), new ResultCallBack<InviteMemberInfo>() {
            @Override
            public void onResult(StatusCode statusCode, InviteMemberInfo inviteMemberInfo, String s) {
                if (mView == null) {
                    return;
                }
                if (statusCode == StatusCode.SUCCESS && inviteMemberInfo != null) {
                    // A fresh non-null SkillGroup is passed, so search results are always mapped
                    // to agent rows rather than collapsed into the ungrouped row.
                    List<InviteContact> inviteContacts = transformToInviteContact(inviteMemberInfo.getMembers(), inviteMemberInfo.getSkillGroups(), new SkillGroup());
                    if (inviteContacts != null && inviteContacts.size() > 0) {
                        // A non-empty search result replaces the whole list, so a following
                        // load-more appends to the search rows.
                        InviteMembersPresenter.this.inviteContacts.clear();
                        InviteMembersPresenter.this.inviteContacts.addAll(inviteContacts);
                        mView.showMembersInfo(InviteMembersPresenter.this.inviteContacts, groupMembers, false);
                    } else {
                        // When nothing matches or the request fails, the view gets null while
                        // inviteContacts keeps its previous rows.
                        mView.showMembersInfo(null, null, false);
                    }
                } else {
                    mView.showMembersInfo(null, null, false);
                }
            }
        });
    }

    /**
     * Builds one row per non-null skill group first, then either one placeholder row at the front
     * for ungrouped agents or one row per non-null agent. Example: two skill groups and three
     * agents with a null parent give three rows, with the placeholder first. With a non-null
     * parent they give five rows, groups first.
     */
    private List<InviteContact> transformToInviteContact(List<InviteMemberAgentInfo> contacts, List<SkillGroup> skillGroups, SkillGroup parentSkillGroup) {
        List<InviteContact> inviteContacts = new ArrayList<>();

        if (skillGroups != null && skillGroups.size() > 0) {
            for (SkillGroup skillGroup : skillGroups) {
                if (skillGroup != null) {
                    InviteContact inviteContact = new InviteContact();
                    inviteContact.setSkillGroup(skillGroup);
                    inviteContacts.add(inviteContact);
                }
            }
        }

        if (parentSkillGroup == null && contacts != null && contacts.size() > 0) {  // 未搜索并且为一级技能组
            SkillGroup unKnowSkillGroup = new SkillGroup();
            // Id -1 marks the placeholder group, and its name comes from the localized ungrouped
            // text.
            unKnowSkillGroup.setSkillGroupId(-1L);
            unKnowSkillGroup.setSkillGroupName(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_ungrouped_tip));
            InviteContact inviteContact = new InviteContact();
            inviteContact.setSkillGroup(unKnowSkillGroup);
            inviteContacts.add(0, inviteContact);
        } else if (contacts != null && contacts.size() > 0) {  // 属于二级技能组或者正在搜索
            for (InviteMemberAgentInfo contact : contacts) {
                if (contact != null) {
                    InviteContact inviteContact = new InviteContact();
                    inviteContact.setContactId(contact.getAgentUid());
                    String nick;
                    if (StringUtils.isNotEmpty(contact.getNickname())) {
                        nick = contact.getNickname();
                    } else {
                        // Agents without a nickname are shown by the form of their uid that
                        // StringUtils.encryptUID returns.
                        nick = StringUtils.encryptUID(contact.getAgentUid());
                    }
                    inviteContact.setNick(nick);
                    inviteContact.setAgentState(AgentState.fromType(contact.getStatus()));
                    inviteContact.setWorkStatus(AgentWorkStatus.fromValue(contact.getDutyStatus()));
                    inviteContact.setAvatar(contact.getAvatar());
                    inviteContact.setSkillGroupFullName(contact.getSkillGroupFullName());
                    inviteContact.setJobPosition(contact.getJobPosition());
                    inviteContacts.add(inviteContact);
                }
            }
        }

        return inviteContacts;
    }

    @Override
    public void inviteVendorAgents(List<String> uids) {
        // On success, updateGroupMembers refreshes the group and leaves the page. On failure, an
        // attached view shows a failure toast.
        IMPlusClient.getService(IMPlusContactService.class).inviteMembers(conversation.getBizType(), conversation.getConversationId(), uids, new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object o, String s) {
                if (statusCode == StatusCode.SUCCESS) {
                    updateGroupMembers();
                } else if (mView != null) {
                    mView.showToast(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_invite_members_failed));
                }
            }
        });
    }

    /**
     * 加载坐席工作班次信息
     */
    @Override
    public void loadAgentWorkSchedule(final InviteContact contact) {
        // The result is moved to the UI thread before the view is touched. On failure the view
        // still gets the contact, with a null schedule, and a toast is shown.
        IMPlusClient.getService(IMPlusAgentService.class).getAgentWorkingSchedule(contact.getContactId(), new ResultCallBack<WorkingScheduleInfo>() {
            @Override
            public void onResult(final StatusCode statusCode, final WorkingScheduleInfo info, String s) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (statusCode == StatusCode.SUCCESS) {
                            mView.showAgentWorkSchedule(contact, info);
                        } else {
                            mView.showAgentWorkSchedule(contact, null);
                            mView.showToast(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_get_work_time_failed));
                        }
                    }
                });
            }
        });
    }


    /**
     * Re-requests the first 100 members of a group conversation after an invitation. Only the
     * status is used, not the returned members. Non-group conversations and failed requests do
     * nothing further.
     */
    private void updateGroupMembers() {
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                if (conversation != null && conversation.getType() == ConversationType.GROUP) {
                    IMPlusClient.getService(IMPlusContactService.class).requestGroupMembers(conversation.getPartnerId(), 1, 100, new ResultCallBack() {
                        @Override
                        public void onResult(final StatusCode statusCode, final Object groupMembers, String s) {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (statusCode == StatusCode.SUCCESS) {
                                        if (mView == null) {
                                            // With the view detached, the outcome is posted as an
                                            // INVITE member-operation event instead of a toast.
                                            EventBusManager.post(new MemberOperationEvent(MemberOperationEvent.Operation.INVITE));
                                        } else {
                                            mView.showToast(SharkI18NManager.getInstance().getI18NString(null, R.string.key_implus_invite_members_success));
                                            mView.backToFrontPage();
                                        }
                                    }
                                }
                            });

                        }
                    });
                }
            }
        });
    }

}
