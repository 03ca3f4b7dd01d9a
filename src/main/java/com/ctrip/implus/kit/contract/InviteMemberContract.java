/*
 * Declares the view and presenter sides of a member-invitation screen. The presenter loads or
 * searches contacts with filters, loads group members, invites agents by id list and fetches one
 * contact's work schedule. The view shows contacts with group members, shows a schedule and
 * returns to the previous page.
 */
package com.ctrip.implus.kit.contract;

import com.ctrip.implus.kit.presenter.IPresenter;
import com.ctrip.implus.kit.view.IView;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.InviteContact;
import com.ctrip.implus.lib.network.model.SkillGroup;
import com.ctrip.implus.lib.network.model.WorkingScheduleInfo;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.AgentWorkStatus;
import com.ctrip.implus.lib.sdkenum.JobInfoType;

import java.util.List;

public interface InviteMemberContract {

    /**
     * 邀请列表V层接口
     */
    interface IInviteMemberView extends IView {
        void showMembersInfo(List<InviteContact> contacts, List<GroupMember> groupMemberList, boolean isSearchMode);

        void showAgentWorkSchedule(InviteContact inviteContact, WorkingScheduleInfo info);

        void backToFrontPage();
    }

    /**
     * 邀请列表P层接口
     */
    interface IInviteMemberPresenter extends IPresenter {
        /**
         * offSet is a long paging position; isSearchMode matches the flag of the same name in
         * showMembersInfo.
         */
        void loadMembersInfo(SkillGroup skillGroup, long offSet, List<AgentState> contactStates, List<AgentWorkStatus> agentWorkStatuses,List<JobInfoType> jobInfoTypes,boolean isSearchMode);

        /**
         * Unlike loadMembersInfo, takes a keyword but no offset and no job-type filter.
         */
        void searchMembersInfo(String keyword, SkillGroup skillGroup, List<AgentState> contactStates, List<AgentWorkStatus> agentWorkStatuses);

        void loadGroupMembers();

        void inviteVendorAgents(List<String> sids);

        void loadAgentWorkSchedule(InviteContact mCheckedContact);
    }

}
