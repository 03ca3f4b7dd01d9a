/*
 * Shows the group conversation list in a RecyclerView and passes every data operation to a
 * GroupConListPresenter, which calls back into showConversations and loadConversationComplate to
 * fill the list and end the refresh and load-more indicators. The user can switch between all and
 * starred conversations through the list header, and isShowStarConv remembers that choice so an
 * empty result shows the right tip. A tap opens the chat page, and a long press opens a star menu.
 * When i18n is on, a locale listener reloads the list and is removed in onDestroyView.
 */
package com.ctrip.implus.kit.view.fragment;

import android.common.lib.logcat.L;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ctrip.ibu.localization.site.IBULocaleManager;
import com.ctrip.ibu.localization.site.ILocaleService;
import com.ctrip.ibu.localization.site.model.IBULocale;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.GroupConListAdapter;
import com.ctrip.implus.kit.contract.GroupConListContract;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.presenter.GroupConListPresenter;
import com.ctrip.implus.kit.view.activity.ChatActivity;
import com.ctrip.implus.kit.view.activity.SearchActivity;
import com.ctrip.implus.kit.view.widget.RecyclerViewDecoration;
import com.ctrip.implus.kit.view.widget.customrecyclerview.HeaderLayout;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewRefreshListener;
import com.ctrip.implus.kit.view.widget.customrecyclerview.RecyclerViewEn;
import com.ctrip.implus.kit.view.widget.dialog.OptionsPopupDialog;
import com.ctrip.implus.kit.view.widget.i18n.IMPlusI18nTextView;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.sdkenum.ConversationType;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.List;

/**
 * Acts as its own presenter view, item click listener, header button listener and refresh
 * listener, so all of these callbacks come back to this one instance.
 */
public class GroupConListFragment extends MVPBaseFragment<GroupConListContract.IGroupConListPresenter,
        GroupConListContract.IGroupConListView> implements GroupConListContract.IGroupConListView, OnRecyclerViewItemClickListener<Conversation>, HeaderLayout.ExtendButtonClickListener, OnRecyclerViewRefreshListener {
    private RecyclerViewEn recyclerView;

    private GroupConListAdapter groupConListAdapter;

    private IMPlusI18nTextView noStarTipView, addStarTipView, addStarMethodView;

    private LinearLayout noStarConvTipView;
    private HeaderLayout headerLayout;
    /**
     * Set to true by onClickShowStar and to false by onClickShowAll; showConversations reads it
     * only when the result is empty.
     */
    private boolean isShowStarConv;
    /**
     * Kept so that onDestroyView can unregister the same instance; it stays null when i18n is off.
     */
    private ILocaleService.LocaleChangeListener listener;

    public GroupConListFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.implus_fragment_group_con_list, container, false);
        // The presenter is null-checked here, while later callbacks such as onActivityCreated call
        // it directly.
        if (mPresenter != null) {
            mPresenter.onCreateView();
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run first: showConversations and the listeners below dereference recyclerView and
        // the adapter, and getView() is only non-null after onCreateView has returned.
        setupConListView();

        initLoadingLayout(R.id.ll_conversation_loading);

        noStarTipView = (IMPlusI18nTextView) $(getView(), R.id.tv_no_star_tip_view);
        addStarTipView = (IMPlusI18nTextView) $(getView(), R.id.tv_method_of_add_star_tip);
        addStarMethodView = (IMPlusI18nTextView) $(getView(), R.id.tv_method_of_add_star);
        noStarConvTipView = (LinearLayout) $(getView(), R.id.tv_no_star_tip);
        noStarConvTipView.setVisibility(View.GONE);
        headerLayout = (HeaderLayout) $(getView(), R.id.head_layout);
        headerLayout.setTopMargin(0);

        // The loading layout stays up until the first showConversations call hides it or replaces
        // it with an empty-state view.
        showLoadingLayoutLoading();
        mPresenter.loadConversations(GroupConListContract.LOAD_CONVERSATION_TYPE_REFRESH);

        // Called after the refresh load, so the list is filled by the first load and this second
        // request can update it later through the same callbacks.
        mPresenter.requestConversations();

        if (IMPlusSettingManager.getInstance().isNeedI18N()) {
            registerLanguageChangeListener();
        }
    }

    private void registerLanguageChangeListener() {
        listener = new ILocaleService.LocaleChangeListener() {
            @Override
            public void onLocaleChange(IBULocale newLocale) {
                // Reloading makes the presenter call showConversations again, so rows are redrawn
                // with strings in the new locale; the header tip text is refreshed separately.
                GroupConListFragment.this.mPresenter.loadConversations(GroupConListContract.LOAD_CONVERSATION_TYPE_REFRESH);
                if (recyclerView.getHeaderView() != null) {
                    recyclerView.getHeaderView().initTipView();
                }
            }
        };
        IBULocaleManager.getInstance().registerLocaleChangeListener(listener);
    }

    private void setupConListView() {
        recyclerView = (RecyclerViewEn) $(getView(), R.id.rv_conversation_list);
        RecyclerViewDecoration dividerItemDecoration = new RecyclerViewDecoration();
        dividerItemDecoration.setSize(1);
        // ARGB value: fully opaque light grey, used with the size of 1 set above.
        dividerItemDecoration.setColor(0xffdddddd);
        recyclerView.addItemDecoration(dividerItemDecoration);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        groupConListAdapter = new GroupConListAdapter(R.layout.implus_recycle_item_group_con, getContext());
        groupConListAdapter.setOnRecyclerViewItemClickListener(this);
        recyclerView.setAdapter(groupConListAdapter);

        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setOnRecyclerViewRefreshListener(this);
        recyclerView.setExtendBtnClickListener(this);
    }

    /**
     * Builds a one-entry menu whose label depends on the current star state, so index 0 is the
     * only option that can be clicked.
     */
    private void showPopupView(final Conversation conversation) {
        String[] items;
        if (conversation.isStar()) {
            items = new String[]{SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_close_star)};
        } else {
            items = new String[]{SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_open_star)};
        }
        OptionsPopupDialog.newInstance(getActivity(), items).
                setOptionsPopupDialogListener(new OptionsPopupDialog.OnOptionsItemClickedListener() {
                    @Override
                    public void onOptionsItemClicked(final int which) {
                        L.d("onOptionsItemClicked = " + which);
                        if (0 == which) {
                            // Gets the same call whether the label said open or close; the
                            // presenter decides what to change from the conversation's state.
                            mPresenter.setConversationStar(conversation);
                            LogTraceUtils.logConStarClick(conversation,"con_list");
                        }
                    }
                }).show();
    }

    @Override
    public void showConversations(final List<Conversation> conversations, final int hasMore) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // hasMore has three states: unknown leaves the load-more state as it was, YES
                // enables more loading, and any other value turns it off.
                if (hasMore != GroupConListContract.HAS_MORE_UNKNOW) {
                    recyclerView.setHasMoreData(hasMore == GroupConListContract.HAS_MORE_YES);
                }

                hideLoadingLayout();

                // A null or empty list shows the no-star tip in starred mode, or else the generic
                // no-information message; a non-empty list hides the no-star tip.
                if (conversations != null && conversations.size() > 0) {
                    hideNoStarConvLayout();
                } else {
                    if (isShowStarConv) {
                        showNoStarConvLayout();
                    } else {
                        showLoadingLayoutNoData(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_no_information));
                    }
                }
                // The adapter is updated in every case, including the empty one, so rows from an
                // earlier result do not stay on screen.
                groupConListAdapter.updateConversations(conversations);
            }
        });

    }

    @Override
    protected GroupConListContract.IGroupConListPresenter createPresenter() {
        return new GroupConListPresenter();
    }

    @Override
    protected GroupConListContract.IGroupConListView createView() {
        return this;
    }

    /**
     * Forwarded only when a presenter exists; otherwise the change is dropped silently.
     */
    public void onConversationChanged(Conversation conversation) {
        if (mPresenter != null) {
            mPresenter.onConversationChanged(conversation);
        }
    }

    /**
     * Batch form of the single-conversation forwarder above, with the same null guard.
     */
    public void onConversationChanged(List<Conversation> conversations) {
        if (mPresenter != null) {
            mPresenter.onConversationChanged(conversations);
        }
    }

    @Override
    public void onItemClick(View view, int position, Conversation conversation) {
        gotoChatPage(conversation);
    }

    @Override
    public void onItemLongClick(View view, int position, Conversation conversation) {
        // Long presses on a null item are ignored so that showPopupView never reads isStar on
        // null.
        if (conversation != null) {
            showPopupView(conversation);
        }
    }

    @Override
    public void onLoadMore() {
        // Uses the load-more type, so the presenter adds rows instead of replacing the list.
        mPresenter.loadConversations(GroupConListContract.LOAD_CONVERSATION_TYPE_LOAD_MORE);
    }

    @Override
    public void onPullRefresh() {
        // The spinner is stopped 2000 later, whatever happens to the sync, and the sync asks only
        // for GROUP conversations; any new data arrives later through the presenter.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recyclerView.stopRefresh();
                IMPlusClient.getService(IMPlusConversationService.class).syncConsByConType(ConversationType.GROUP);
            }
        },2000L);
    }

    @Override
    public void loadConversationComplate() {
        // Each indicator is checked on its own, so whichever of pull refresh or load-more is
        // active is ended, and both if both are.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (recyclerView.isPullRefreshing()) {
                    recyclerView.stopRefresh();
                }
                if (recyclerView.isLoadMoreing()) {
                    recyclerView.loadMoreComplete();
                }
            }
        });
    }


    @Override
    public void onClickShowAll() {
        // The flag is cleared before reloading so that an empty result shows the no-data message
        // and not the no-star tip.
        isShowStarConv = false;
        if (recyclerView.getHeaderView() != null) {
            recyclerView.getHeaderView().setShowAllSelectedStyle();
            recyclerView.setIsStarSelected(false);
        }
        mPresenter.loadConversations(GroupConListContract.LOAD_CONVERSATION_TYPE_REFRESH);
    }

    @Override
    public void onClickShowStar() {
        isShowStarConv = true;
        // No header style is set here; showNoStarConvLayout sets the star-selected style only when
        // the starred result is empty.
        mPresenter.loadConversationsOnlyStar();
    }

    @Override
    public void onClickSearch() {
        SearchActivity.start(getAppContext());
    }

    private void showNoStarConvLayout() {
        // Header extend clicks reach this fragment only while the no-star tip is visible;
        // hideNoStarConvLayout clears the listener again.
        headerLayout.setExtendClickListener(this);
        headerLayout.setShowStarSelectedStyle();
        noStarConvTipView.setVisibility(View.VISIBLE);
        // The texts are looked up on every call, so they follow the current locale.
        noStarTipView.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_no_star));
        addStarTipView.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_add_star_method));
        addStarMethodView.setText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_add_star_tip));
    }

    private void hideNoStarConvLayout() {
        headerLayout.clearExtendClickListener();
        noStarConvTipView.setVisibility(View.GONE);
    }

    /**
     * Starts the chat with the app-wide context from ContextHolder, not the fragment's own
     * context, and logs the click only after a non-null conversation has opened.
     */
    protected void gotoChatPage(Conversation conversation) {
        if (null != conversation) {
            ChatActivity.startChat(ContextHolder.getContext(), conversation);
            LogTraceUtils.logConListItemClick(conversation);
        }
    }

    @Override
    protected String generatePageCode() {
        // Fixed page code handed to the base fragment for this screen.
        return "IMPlus_Vendor_groupchatmessagelist";
    }

    @Override
    public void onDestroyView() {
        // The guard covers the case where i18n was off and no listener was ever registered;
        // unregistering happens before super tears down the view.
        if (listener != null) {
        IBULocaleManager.getInstance().unRegisterLocaleChangeListener(listener);
        }
        super.onDestroyView();
    }
}
