/*
 * Lists agents and skill groups for a conversation so the user can tick members and invite them,
 * with keyword search and a filter panel for chat state, work status and job type. The presenter
 * loads, searches and invites; it reports back through showMembersInfo, showAgentWorkSchedule and
 * backToFrontPage. Tapping a skill-group row opens another instance of this fragment for that
 * group. Selections, filters and the search keyword live in static fields, so every open instance
 * reads and writes the same state. Only the root instance (no skill group) clears that state when
 * its view is destroyed; confirming an invite also clears it.
 */
package com.ctrip.implus.kit.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.InviteMemberListAdapter;
import com.ctrip.implus.kit.contract.InviteMemberContract;
import com.ctrip.implus.kit.events.MemberOperationEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.presenter.InviteMembersPresenter;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.InputMethodUtils;
import com.ctrip.implus.kit.view.widget.RecyclerViewDecoration;
import com.ctrip.implus.kit.view.widget.customrecyclerview.CustomRecyclerView;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewRefreshListener;
import com.ctrip.implus.kit.view.widget.dialog.InviteSelectedDialog;
import com.ctrip.implus.kit.view.widget.dialog.WorkScheduleShowDialog;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.GroupMember;
import com.ctrip.implus.lib.model.InviteContact;
import com.ctrip.implus.lib.network.model.SkillGroup;
import com.ctrip.implus.lib.network.model.WorkingScheduleInfo;
import com.ctrip.implus.lib.sdkenum.AgentState;
import com.ctrip.implus.lib.sdkenum.AgentWorkStatus;
import com.ctrip.implus.lib.sdkenum.IBaseFilterStatus;
import com.ctrip.implus.lib.sdkenum.JobInfoType;
import com.ctrip.implus.lib.utils.StringUtils;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class InviteMemberFragment extends MVPBaseFragment<InviteMemberContract.IInviteMemberPresenter, InviteMemberContract.IInviteMemberView>
        implements InviteMemberContract.IInviteMemberView, View.OnClickListener,
        InviteMemberListAdapter.OnItemClickListener, OnRecyclerViewRefreshListener,
        OnRecyclerViewItemClickListener<InviteContact> {

    private static final String EXTRA_SKILLGROUP = "skillgroup";
    /**
     * Set by every newInstance call and read only by generateTag, so it holds the skill group of
     * the most recently created instance rather than of this one.
     */
    private static SkillGroup skillGroupTag;

    /**
     * Shared by all instances so ticks made inside a nested skill-group page still count on the
     * parent page; kept alongside selectedMemberIds, which holds the contact ids of the same picks
     * and is the list actually sent for invitation.
     */
    public static List<InviteContact> selectedInviteContacts = new ArrayList<>();
    public static List<String> selectedMemberIds = new ArrayList<>();

    /**
     * Static so a recreated fragment can reopen the search bar with the last keyword; an empty
     * value means no search is active.
     */
    private static String searchKeyword;
    /**
     * Active filters, shared across instances; the order of entries follows the order of taps, and
     * an empty list means no filtering on that dimension.
     */
    private static List<AgentState> chatStatusFilterList = new ArrayList<>();
    private static List<AgentWorkStatus> workStatusFilterList = new ArrayList<>();
    private static List<JobInfoType> jobInfoFilterList = new ArrayList<>();

    private CustomRecyclerView recyclerView;
    private InviteMemberListAdapter adapter;
    private EditText etSearch;
    private ImageView ivInviteSearch;
    private RelativeLayout rlSearchFilter;
    private RelativeLayout commonTitleContainer;
    private LinearLayout searchContainer;
    private LinearLayout chatStatusContainer, workStatusContainer, jobInfoContainer;
    /**
     * Chip labels for the three filter rows; the position of a label is the index converted to an
     * enum value when the chip is drawn or tapped.
     */
    private List<String> jobItemList, workItemList, chatItemList;
    private ImageView ivFilterRedDot;
    private TextView tvSelectedNum;
    private SkillGroup skillGroup;
    private Conversation conversation;

    /**
     * Stores the skill group statically for generateTag before building the argument bundle; a
     * null skill group marks the root page, which owns the reset of the shared state in
     * onDestroyView.
     */
    public static InviteMemberFragment newInstance(Conversation conversation, SkillGroup skillGroup) {
        skillGroupTag = skillGroup;
        Bundle args = new Bundle();
        args.putParcelable("CONVERSATION", conversation);
        args.putParcelable(EXTRA_SKILLGROUP, skillGroup);
        InviteMemberFragment inviteFragment = new InviteMemberFragment();
        inviteFragment.setArguments(args);

        return inviteFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.implus_fragment_invite_member, container, false);
        return view;
    }

    @Override
    protected InviteMemberContract.IInviteMemberPresenter createPresenter() {
        // Arguments are those written by newInstance; conversation and skillGroup are read here,
        // so onActivityCreated can use them along with mPresenter.
        Bundle bundle = getArguments();
        conversation = bundle.getParcelable("CONVERSATION");
        skillGroup = bundle.getParcelable(EXTRA_SKILLGROUP);
        return new InviteMembersPresenter(conversation);
    }

    @Override
    protected InviteMemberContract.IInviteMemberView createView() {
        return this;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A skill group with a non-empty name titles the page with that name; otherwise the
        // localized generic invite title is used.
        if (skillGroup != null && StringUtils.isNotEmpty(skillGroup.getSkillGroupName())) {
            initToolbar(skillGroup.getSkillGroupName(), true);
        } else {
            initToolbar(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_invite), true);
        }
        initLoadingLayout(R.id.ll_loading);
        commonTitleContainer = $(getView(), R.id.rl_common_title);
        // The recycler view is set up before the search component because initSearchComponent
        // attaches a touch listener to it.
        initRecyclerView();
        initSearchComponent();
        initFilterViewComponent();
        initInviteSelectedComponent();

        // The loading view stays until showMembersInfo replaces it with the list or the empty
        // state.
        showLoadingLayoutLoading();

        // First load uses the current shared filters, so a nested page opens already filtered; the
        // final false marks it as a fresh load rather than load-more.
        mPresenter.loadMembersInfo(skillGroup, 1, chatStatusFilterList,
                workStatusFilterList, jobInfoFilterList, false);

        mPresenter.loadGroupMembers();
    }

    private void initRecyclerView() {
        recyclerView = $(getView(), R.id.rv_result);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerViewDecoration itemDecoration = new RecyclerViewDecoration();
        // One-pixel divider between rows.
        itemDecoration.setSize(1);
        itemDecoration.setColor(0xffdddddd);
        recyclerView.addItemDecoration(itemDecoration);
        // Load-more calls back into onLoadMore through the refresh listener set on the next line.
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setOnRecyclerViewRefreshListener(this);
        adapter = new InviteMemberListAdapter(R.layout.implus_recycle_item_invite_member, getContext());
        // The adapter reports tick changes to onSelectChanged and onInviteMemberClick, and row
        // taps to onItemClick.
        adapter.setSelectChangedListener(this);
        adapter.setOnRecyclerViewItemClickListener(this);
        if (skillGroup != null) {
            adapter.setSkillGroupFullName(skillGroup.getSkillGroupName());
        }
        recyclerView.setAdapter(adapter);
    }

    private void initSearchComponent() {
        searchContainer = $(getView(), R.id.ll_search_container);
        $(getView(), R.id.iv_search_close).setOnClickListener(this);
        ivInviteSearch = $(getView(), R.id.iv_invite_search);
        ivInviteSearch.setOnClickListener(this);

        etSearch = $(getView(), R.id.et_search);
        etSearch.setHint(SharkI18NManager.getInstance().getI18NString
                (getContext(), R.string.key_implus_enter_search_content));
        // Focus is cleared and the keyboard hidden so the page does not open with the keyboard up.
        etSearch.clearFocus();

        InputMethodUtils.hideSoftKeyboard(etSearch);
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Left alignment is applied only on gaining focus and never reverted when
                    // focus is lost.
                    etSearch.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                }
            }
        });

        // A leftover keyword from the shared state reopens the search bar in place of the title;
        // the text is set before the TextWatcher below is attached, so restoring it starts no
        // search of its own.
        if (StringUtils.isNotEmpty(searchKeyword)) {
            commonTitleContainer.setVisibility(View.GONE);
            searchContainer.setVisibility(View.VISIBLE);
            etSearch.setText(searchKeyword);
        } else {
            commonTitleContainer.setVisibility(View.VISIBLE);
            searchContainer.setVisibility(View.GONE);
        }

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Guarded because the watcher can fire before a presenter exists.
                if (mPresenter != null) {
                    String keyword = editable.toString();
                    searchKeyword = editable.toString();
                    // A non-empty keyword searches with only the chat and work filters, and
                    // jobInfoFilterList is not passed; clearing the box falls back to the regular
                    // filtered first-page load.
                    if (StringUtils.isNotEmpty(keyword)) {
                        mPresenter.searchMembersInfo(keyword, skillGroup,
                                chatStatusFilterList, workStatusFilterList);
                    } else {
                        mPresenter.loadMembersInfo(skillGroup, 1, chatStatusFilterList,
                                workStatusFilterList, jobInfoFilterList, false);
                    }
                }
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 隐藏键盘
                    InputMethodUtils.hideSoftKeyboard(etSearch);
                    handled = true;
                }
                return handled;
            }
        });

        // Returning false hides the keyboard on any touch of the list without consuming the event,
        // so scrolling and row taps still work.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                closeSoftKeyboard(etSearch);
                return false;
            }
        });
    }

    /**
     * Casts the context to Activity to check for a focused view; the keyboard is hidden only when
     * something holds focus.
     */
    private void closeSoftKeyboard(EditText et){
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && ((Activity) getContext()).getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initFilterViewComponent() {
        $(getView(), R.id.iv_invite_filter).setOnClickListener(this);
        rlSearchFilter = $(getView(), R.id.rl_search_filter);
        $(getView(), R.id.tv_filter_ok).setOnClickListener(this);
        ivFilterRedDot = $(getView(), R.id.iv_invite_filter_red_dot);
        $(getView(), R.id.tv_filter_reset).setOnClickListener(this);
        chatStatusContainer = $(getView(), R.id.ll_chat_status);
        workStatusContainer = $(getView(), R.id.ll_work_status);
        jobInfoContainer = $(getView(), R.id.ll_job_info_container);
        // Four chat labels, in positions 0 to 3, matched by index to AgentState.fromType.
        chatItemList = new ArrayList<>();
        chatItemList.add(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_idle));
        chatItemList.add(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_busy));
        chatItemList.add(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_leave));
        chatItemList.add(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_offline));

        jobItemList = new ArrayList<>();
        jobItemList.add(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_principal));
        jobItemList.add(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_finance));
        jobItemList.add(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_operation));
        jobItemList.add(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_customer_service));

        // Work status has only two real options; the two empty entries pad the row to four cells
        // so its weighted chips have the same width as the other rows, and addItemView draws them
        // invisible and not clickable.
        workItemList = new ArrayList<>();
        workItemList.add(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_on_work));
        workItemList.add(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_off_work));
        workItemList.add("");
        workItemList.add("");

        // Shows the dot at once if filters survive from another instance.
        showOrHideFilterRedRot();
    }

    private void initInviteSelectedComponent() {
        tvSelectedNum = $(getView(), R.id.tv_selected_number);
        tvSelectedNum.setOnClickListener(this);
        // The localized pattern is formatted with a count, starting at 0 and replaced by the
        // shared id count when earlier picks exist.
        tvSelectedNum.setText(String.format(SharkI18NManager.getInstance()
                .getI18NString(getContext(), R.string.key_implus_select_people), 0));
        TextView tvSelectedConfirm = $(getView(), R.id.tv_selected_confirm);
        tvSelectedConfirm.setOnClickListener(this);
        if(selectedMemberIds.size() > 0){
            tvSelectedNum.setText(String.format(SharkI18NManager.getInstance()
                    .getI18NString(getContext(), R.string.key_implus_select_people), (selectedMemberIds.size())));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when this page shows again, for example after a nested skill-group page on top of
        // it is removed, so picks made there are pushed into this adapter; the count label is
        // rewritten only when at least one id is selected.
        if (!hidden) {
            adapter.updateSelectContact(selectedInviteContacts);
            adapter.updateSelectMembers(selectedMemberIds, true);
            if(selectedMemberIds.size() > 0){
                tvSelectedNum.setText(String.format(SharkI18NManager.getInstance()
                        .getI18NString(getContext(), R.string.key_implus_select_people), (selectedMemberIds.size())));
            }
            showOrHideFilterRedRot();
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_invite_filter) {
            toggleFilterView();
        } else if (viewId == R.id.tv_filter_ok) {
            // Applying filters only acts while the panel is open: it reloads page one with the
            // current filters, closes the panel and updates the red dot.
            if (rlSearchFilter.getVisibility() == View.VISIBLE) {
                mPresenter.loadMembersInfo(skillGroup, 1, chatStatusFilterList,
                        workStatusFilterList, jobInfoFilterList, false);
                rlSearchFilter.setVisibility(View.GONE);
                // The panel's buttons are rebuilt each time it opens in toggleFilterView. Clearing
                // them on close keeps a second opening from adding duplicate rows.
                chatStatusContainer.removeAllViews();
                workStatusContainer.removeAllViews();
                jobInfoContainer.removeAllViews();

                showOrHideFilterRedRot();
            }
        } else if (viewId == R.id.tv_filter_reset) {
            resetFilterCheckStatus();
        } else if (viewId == R.id.tv_selected_number) {
            showHasSelectedDialog();
        } else if (viewId == R.id.tv_selected_confirm) {
            // The shared selection is cleared right after the invite call, including filters and
            // keyword; an empty selection only shows a toast.
            if (selectedMemberIds.size() > 0) {
                mPresenter.inviteVendorAgents(selectedMemberIds);
                resetStaticSelectedList();
            } else {
                showToast(SharkI18NManager.getInstance().getI18NString
                        (getContext(), R.string.key_implus_choose_customer_service));
            }
        } else if (viewId == R.id.iv_invite_search) {
            etSearch.requestFocus();
            InputMethodUtils.showSoftKeyboard(etSearch);
            commonTitleContainer.setVisibility(View.GONE);
            searchContainer.setVisibility(View.VISIBLE);
        } else if (viewId == R.id.iv_search_close) {
            commonTitleContainer.setVisibility(View.VISIBLE);
            searchContainer.setVisibility(View.GONE);
            InputMethodUtils.hideSoftKeyboard(etSearch);
            // Clearing non-empty text triggers afterTextChanged, which already reloads the list;
            // when the box is already empty no watcher fires, so the reload is requested here.
            if (etSearch.getText().toString().length() > 0) {
                etSearch.setText("");
            } else {
                mPresenter.loadMembersInfo(skillGroup, 1, chatStatusFilterList,
                        workStatusFilterList, jobInfoFilterList, false);
            }
        }
    }

    @Override
    public void showMembersInfo(final List<InviteContact> contacts, final List<GroupMember> members, final boolean hasMore) {
        // Posted to the UI thread because the presenter may deliver results from another thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.hideLoading();
                recyclerView.setHasMoreData(hasMore);
                // A null or empty contact list shows the no-data view and leaves the adapter
                // untouched; hasMore is applied in both cases.
                if (contacts == null || contacts.size() <= 0) {
                    showLoadingLayoutNoData();
                } else {
                    hideLoadingLayout();
                    // Keyword, selections and group members are set before setDataList so rows
                    // bind with the right highlight and tick state.
                    adapter.setSearchKeyword(etSearch.getText().toString());
                    adapter.updateSelectContact(selectedInviteContacts);
                    adapter.updateSelectMembers(selectedMemberIds, false);
                    adapter.setGroupMembers(members);
                    adapter.setDataList(contacts);
                }
            }
        });
    }

    @Override
    public void showAgentWorkSchedule(InviteContact contact, WorkingScheduleInfo workingScheduleInfo) {
        // A null schedule opens no dialog.
        if (workingScheduleInfo != null) {
            WorkScheduleShowDialog workScheduleShowDialog = new WorkScheduleShowDialog(getContext());
            workScheduleShowDialog.updateAgentInfo(contact);
            workScheduleShowDialog.updateWorkSchedule(workingScheduleInfo);
            // Reads the conversation's bizType, so it relies on the conversation from the fragment
            // arguments being non-null.
            workScheduleShowDialog.setBizType(conversation.getBizType());
            workScheduleShowDialog.setJobPosition(contact.getJobPosition());
            workScheduleShowDialog.show();
        }
    }

    @Override
    public void backToFrontPage() {
        // The invite event is posted before the activity finishes so listeners hear of the change
        // before this screen closes.
        EventBusManager.post(new MemberOperationEvent(MemberOperationEvent.Operation.INVITE));
        getAttachActivity().finish();
    }

    @Override
    public boolean dismissSelf() {
        InputMethodUtils.hideSoftKeyboard(etSearch);
        return super.dismissSelf();
    }

    @Override
    public boolean onBackPressed() {
        // An open filter panel is closed and the back press consumed; unlike the OK button, this
        // reloads nothing and leaves the red dot as it was.
        if (rlSearchFilter.getVisibility() == View.VISIBLE) {
            rlSearchFilter.setVisibility(View.GONE);
            chatStatusContainer.removeAllViews();
            workStatusContainer.removeAllViews();
            jobInfoContainer.removeAllViews();
            return true;
        } else {
            return dismissSelf();
        }
    }

    @Override
    public void onSelectChanged(List<String> members) {
        // The adapter's list only drives the count label; the shared lists are updated in
        // onInviteMemberClick.
        if (members != null) {
            tvSelectedNum.setText(String.format(SharkI18NManager.getInstance()
                    .getI18NString(getContext(), R.string.key_implus_select_people), (members.size())));
        }
    }

    @Override
    public void onInviteMemberClick(InviteContact member) {
        // Contact and id are toggled separately: a tap adds the item if absent and removes it if
        // present, so a second tap undoes the first; a contact with an empty id toggles only in
        // selectedInviteContacts.
        if (member != null) {
            if (selectedInviteContacts.contains(member)) {
                selectedInviteContacts.remove(member);
            } else {
                selectedInviteContacts.add(member);
            }

            String memberId = member.getContactId();
            if (StringUtils.isNotEmpty(memberId)) {
                if (selectedMemberIds.contains(memberId)) {
                    selectedMemberIds.remove(memberId);
                } else {
                    selectedMemberIds.add(memberId);
                }
            }
        }
    }

    @Override
    public void onWorkStatusClick(InviteContact member) {
        // The result comes back through showAgentWorkSchedule.
        mPresenter.loadAgentWorkSchedule(member);
    }

    @Override
    public void onLoadMore() {
        // The trailing true marks this as a load-more call; the page argument stays 1 as in every
        // other call here.
        mPresenter.loadMembersInfo(skillGroup, 1, chatStatusFilterList,
                workStatusFilterList, jobInfoFilterList, true);
    }

    @Override
    public void onPullRefresh() {

    }

    @Override
    public void onItemClick(View ithemView, int pos, InviteContact data) {
        // Only rows that carry a skill group open a nested page; the nested instance shares the
        // static selection and filter state with this one.
        if(data != null && data.getSkillGroup() != null) {
            addFragment(InviteMemberFragment.newInstance(conversation, data.getSkillGroup()), this);
        }
    }

    @Override
    public void onItemLongClick(View itemView, int pos, InviteContact data) {

    }

    @Override
    public String generateTag() {
        // Appends the skill group id so nested pages get distinct tags, for example id 42 gives
        // the base tag followed by 42; a null group or id 0 keeps the base tag.
        if(skillGroupTag != null && skillGroupTag.getSkillGroupId() != 0){
            return super.generateTag() + skillGroupTag.getSkillGroupId();
        }

        return super.generateTag();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the root instance clears the shared state, so closing a nested skill-group page
        // keeps the picks for the page below it.
        if (skillGroup == null) {
            resetStaticSelectedList();
        }
    }

    private void showHasSelectedDialog() {
        // Nothing opens when no contact is selected.
        if (selectedInviteContacts.size() > 0) {
            final InviteSelectedDialog selectedDialog = new InviteSelectedDialog(getContext());
            selectedDialog.setConversation(conversation);
            selectedDialog.updateContacts(selectedInviteContacts);
            // The dialog adapter is given the shared id list, so unticking inside the dialog
            // changes the same list this page reads.
            selectedDialog.getAdapter().updateSelectMembers(selectedMemberIds, false);
            selectedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // On dismiss the list is re-synced from the shared state to show any changes
                    // made in the dialog.
                    adapter.updateSelectMembers(selectedMemberIds, true);
                    adapter.updateSelectContact(selectedInviteContacts);
                }
            });
            selectedDialog.setInviteClickListener(new InviteSelectedDialog.OnConfirmClickListener() {
                @Override
                public void onConfirmClick(List<String> members) {
                    // The members argument is not used; the shared id list is sent, then all
                    // shared state is cleared.
                    mPresenter.inviteVendorAgents(selectedMemberIds);
                    resetStaticSelectedList();
                }
            });
            selectedDialog.show();
        }
    }

    /**
     * Clears every piece of shared state, filters and keyword included, so the next invite flow
     * starts from scratch.
     */
    private void resetStaticSelectedList() {
        selectedMemberIds.clear();
        selectedInviteContacts.clear();
        chatStatusFilterList.clear();
        workStatusFilterList.clear();
        jobInfoFilterList.clear();
        searchKeyword = "";
    }

    private void showOrHideFilterRedRot() {
        // The dot shows when any of the three filter lists has at least one entry.
        if (chatStatusFilterList.size() > 0 ||
                workStatusFilterList.size() > 0 ||
                jobInfoFilterList.size() > 0) {
            ivFilterRedDot.setVisibility(View.VISIBLE);
        } else {
            ivFilterRedDot.setVisibility(View.GONE);
        }
    }

    private void toggleFilterView() {
        // Rows are built on opening and removed on closing, so each opening draws chips from the
        // current filter lists without stacking duplicates.
        if (rlSearchFilter.getVisibility() == View.VISIBLE) {
            rlSearchFilter.setVisibility(View.GONE);
            chatStatusContainer.removeAllViews();
            workStatusContainer.removeAllViews();
            jobInfoContainer.removeAllViews();
        } else {
            rlSearchFilter.setVisibility(View.VISIBLE);

            // The enum constants passed here only pick the row type by their class; their values
            // are not read.
            addItemView(chatItemList, chatStatusContainer, AgentState.IDLE);
            addItemView(workItemList, workStatusContainer,AgentWorkStatus.WORK);
            addItemView(jobItemList, jobInfoContainer,JobInfoType.MASTER);
        }
    }

    private void addItemView(final List<String> items, LinearLayout containersView, final IBaseFilterStatus filterStatus) {
        // Each chip has a weight of 1 and zero width, so the cells of a row share its width
        // equally; every chip after the first gets a 13dp left margin.
        final int dp2Pxh = DensityUtils.dp2px(getContext(), 32);
        int margin = DensityUtils.dp2px(getContext(), 13);
        for (int i = 0; i < items.size(); i++) {
            TextView itemView = new TextView(getContext());
            LinearLayout.LayoutParams itemLP = new LinearLayout.LayoutParams(0, dp2Pxh, 1f);
            if (i > 0) {
                itemLP.leftMargin = margin;
            }

            String itemString = items.get(i);
            itemView.setText(itemString);
            itemView.setGravity(Gravity.CENTER);
            boolean containItems=false;
            // The chip index is turned into an enum value of the row's type, so chip 2 in the job
            // row stands for JobInfoType.fromValue(2), and is drawn pressed if that value is
            // already in the shared filter list.
            if (filterStatus instanceof JobInfoType){
                containItems=jobInfoFilterList.contains(JobInfoType.fromValue(i));
            }else if (filterStatus instanceof AgentWorkStatus){
                containItems=workStatusFilterList.contains(AgentWorkStatus.fromIndex(i));
            }else if (filterStatus instanceof AgentState){
                containItems=chatStatusFilterList.contains(AgentState.fromType(i));
            }
            if (containItems) {
                itemView.setBackground(getContext().getResources().getDrawable(R.drawable.implus_bg_btn_search_press));
                itemView.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                itemView.setBackground(getContext().getResources().getDrawable(R.drawable.implus_bg_btn_search_normal));
                itemView.setTextColor(Color.parseColor("#111111"));
            }

            // Copied to a final local so the click listener keeps this chip's own index.
            final int index = i;
            if (StringUtils.isEmpty(itemString)) {//会有空的情况，其实表示没有选项，ui里工作状态就是这样的
                itemView.setVisibility(View.INVISIBLE);
            } else {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleFilterItemClick(v, index,filterStatus);
                    }
                });
            }
            containersView.addView(itemView, itemLP);
        }
    }

    /**
     * Toggles the enum for index i in the list matching the row type; containItems holds the state
     * before the toggle, so a chip that was selected is redrawn normal and one that was not is
     * drawn pressed.
     */
    private void handleFilterItemClick(View view,int i,IBaseFilterStatus filterStatus) {
        boolean containItems=false;
        if (filterStatus instanceof JobInfoType){
            containItems=jobInfoFilterList.contains(JobInfoType.fromValue(i));
            if (containItems) {
                jobInfoFilterList.remove(JobInfoType.fromValue(i));
            } else {
                jobInfoFilterList.add(JobInfoType.fromValue(i));
            }
        }else if (filterStatus instanceof AgentWorkStatus){
            containItems=workStatusFilterList.contains(AgentWorkStatus.fromIndex(i));
            if (containItems) {
                workStatusFilterList.remove(AgentWorkStatus.fromIndex(i));
            } else {
                workStatusFilterList.add(AgentWorkStatus.fromIndex(i));
            }
        }else if (filterStatus instanceof AgentState){
            containItems=chatStatusFilterList.contains(AgentState.fromType(i));
            if (containItems) {
                chatStatusFilterList.remove(AgentState.fromType(i));
            } else {
                chatStatusFilterList.add(AgentState.fromType(i));
            }
        }
        // The red dot is not updated here; that happens when the panel is applied with OK or
        // reset.
        if (containItems) {
            view.setBackground(getContext().getResources().getDrawable(R.drawable.implus_bg_btn_search_normal));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.parseColor("#111111"));
            }
        } else {
            view.setBackground(getContext().getResources().getDrawable(R.drawable.implus_bg_btn_search_press));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.parseColor("#FFFFFF"));
            }
        }
    }

    /**
     * Reads chips by position with getChildAt, so it expects the panel rows to exist, which holds
     * while the panel is open and the reset button can be tapped.
     */
    private void resetFilterCheckStatus() {
        int i = 0;
        for (i = 0; i < chatItemList.size(); i++) {
            View view = chatStatusContainer.getChildAt(i);
            view.setBackground(getContext().getResources().getDrawable(R.drawable.implus_bg_btn_search_normal));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.parseColor("#111111"));
            }
        }
        chatStatusFilterList.clear();

        for (i = 0; i < workItemList.size(); i++) {
            String workItem = workItemList.get(i);
            // Empty padding cells in the work row are never highlighted, so they are skipped.
            if (StringUtils.isNotEmpty(workItem)) {
                View view = workStatusContainer.getChildAt(i);
                view.setBackground(getContext().getResources().getDrawable(R.drawable.implus_bg_btn_search_normal));
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(Color.parseColor("#111111"));
                }
            }
        }
        workStatusFilterList.clear();

        for (i = 0; i < jobItemList.size(); i++) {
            View view = jobInfoContainer.getChildAt(i);
            view.setBackground(getContext().getResources().getDrawable(R.drawable.implus_bg_btn_search_normal));
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(Color.parseColor("#111111"));
            }
        }
        jobInfoFilterList.clear();

        // All three lists are empty at this point, so the red dot is hidden; the member list is
        // not reloaded until OK is tapped.
        showOrHideFilterRedRot();
    }
}
