/*
 * Shows a paged list of notification conversations, with a presenter doing the loading. The
 * fragment is its own view in an MVP pair. onActivityCreated builds the list, shows the loading
 * layout, asks the presenter to load with mode 1 and to request conversations. The presenter
 * answers through showConversations and loadConversationComplate, and both move to the UI thread
 * before touching views. Reaching the list end loads with mode 2, a locale change reloads with
 * mode 1 when i18n is enabled, and tapping an item opens a chat for that conversation.
 */
package com.ctrip.implus.kit.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ctrip.ibu.localization.site.IBULocaleManager;
import com.ctrip.ibu.localization.site.ILocaleService;
import com.ctrip.ibu.localization.site.model.IBULocale;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.NotifyConListAdapter;
import com.ctrip.implus.kit.contract.SystemNotifyContract;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.presenter.SystemNotifyPresenter;
import com.ctrip.implus.kit.view.activity.ChatActivity;
import com.ctrip.implus.kit.view.widget.RecyclerViewDecoration;
import com.ctrip.implus.kit.view.widget.customrecyclerview.CustomRecyclerView;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewRefreshListener;
import com.ctrip.implus.lib.logtrace.LogTraceUtils;
import com.ctrip.implus.lib.manager.IMPlusSettingManager;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.List;

public class NotifyConListFragment extends MVPBaseFragment<SystemNotifyContract.ISystemNotifyPresenter, SystemNotifyContract.ISystemNotifyView>
        implements SystemNotifyContract.ISystemNotifyView,
        OnRecyclerViewItemClickListener<Conversation>, OnRecyclerViewRefreshListener {

    private CustomRecyclerView recyclerView;
    private NotifyConListAdapter systemNotifyListAdapter;
    /**
     * Set only when i18n is enabled; while it stays null, onDestroyView has nothing to unregister.
     */
    private ILocaleService.LocaleChangeListener listener;

    @Override
    protected SystemNotifyContract.ISystemNotifyPresenter createPresenter() {
        return new SystemNotifyPresenter();
    }

    @Override
    protected SystemNotifyContract.ISystemNotifyView createView() {
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.implus_fragment_system_notify, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list and adapter are built first so that results the presenter delivers later find
        // recyclerView and systemNotifyListAdapter in place.
        setupConListView();
        initLoadingLayout(R.id.ll_conversation_loading);
        showLoadingLayoutLoading();
        // Mode 1 is the initial load and is reused on locale change; mode 2 is used only by
        // onLoadMore.
        mPresenter.loadConversations(1);
        mPresenter.requestConversations();
        if (IMPlusSettingManager.getInstance().isNeedI18N()) {
            registerLanguageChangeListener();
        }
    }

    private void registerLanguageChangeListener() {
        listener = new ILocaleService.LocaleChangeListener() {
            @Override
            public void onLocaleChange(IBULocale ibuLocale) {
                // Reloads with the same mode 1 used at start so the list is rebuilt after the
                // language switch.
                mPresenter.loadConversations(1);
            }
        };
        IBULocaleManager.getInstance().registerLocaleChangeListener(listener);
    }

    private void setupConListView() {
        this.recyclerView = (CustomRecyclerView) this.$(this.getView(), R.id.rv_system_notify_list);

        RecyclerViewDecoration dividerItem = new RecyclerViewDecoration();
        dividerItem.setSize(1);
        dividerItem.setColor(0xFFDDDDDD);
        this.recyclerView.addItemDecoration(dividerItem);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        this.recyclerView.setLayoutManager(layoutManager);
        ((DefaultItemAnimator) this.recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        this.systemNotifyListAdapter = new NotifyConListAdapter(R.layout.implus_recycle_item_system_notify, this.getContext());
        this.systemNotifyListAdapter.setOnRecyclerViewItemClickListener(this);
        this.recyclerView.setAdapter(this.systemNotifyListAdapter);
        // Pull-to-refresh is off, which is why onPullRefresh is empty; load-more on scroll drives
        // onLoadMore.
        this.recyclerView.setPullRefreshEnable(false);
        this.recyclerView.setLoadingMoreEnabled(true);
        this.recyclerView.setOnRecyclerViewRefreshListener(this);
    }

    @Override
    public void onItemClick(View view, int position, Conversation model) {
        // A null model is ignored, so a click on a row without data opens nothing and logs
        // nothing.
        if (model != null) {
            ChatActivity.startChat(ContextHolder.getContext(), model);
            LogTraceUtils.logConListItemClick(model);
        }
    }

    @Override
    public void onItemLongClick(View view, int position, Conversation model) {

    }

    /**
     * Both overloads forward outside updates to the presenter and are ignored while mPresenter is
     * null.
     */
    public void onConversationChanged(Conversation conversation) {
        if (this.mPresenter != null) {
            this.mPresenter.onConversationChanged(conversation);
        }
    }

    public void onConversationChanged(List<Conversation> conversations) {
        if (this.mPresenter != null) {
            this.mPresenter.onConversationChanged(conversations);
        }
    }

    @Override
    public void loadConversationComplate() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoadingLayout();
            }
        });
    }

    @Override
    public void showConversations(final List<Conversation> conversations, final int hasMore) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // hasMore 3 leaves the load-more flag unchanged; 1 sets it true and any other
                // value sets it false, so 0 ends loading more.
                if (hasMore != 3) {
                    recyclerView.setHasMoreData(hasMore == 1);
                }

                // A null or empty list swaps the loading layout for the localized no-information
                // message, yet the adapter still receives the list, null included.
                if (conversations != null && conversations.size() > 0) {
                    hideLoadingLayout();
                } else {
                    showLoadingLayoutNoData(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_no_information));
                }
                NotifyConListFragment.this.systemNotifyListAdapter.refershData(conversations);
            }
        });
    }

    @Override
    public void onLoadMore() {
        mPresenter.loadConversations(2);
    }

    @Override
    public void onPullRefresh() {

    }

    @Override
    protected String generatePageCode() {
        return "IMPlus_Vendor_notifylist";
    }

    @Override
    public void onDestroyView() {
        // The locale listener is unregistered before super so the manager stops calling a
        // presenter whose view is going away.
        if (listener != null)
            IBULocaleManager.getInstance().unRegisterLocaleChangeListener(listener);
        super.onDestroyView();
    }
}
