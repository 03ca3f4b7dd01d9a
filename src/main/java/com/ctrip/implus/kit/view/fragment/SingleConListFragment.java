/*
 * Shows the list of one-to-one conversations and opens the chat page for a tapped row. On start it
 * asks the presenter for the first load and also calls requestConversations. Later pages come
 * through onLoadMore, and outside code can push changed conversations in through the two
 * onConversationChanged overloads. Results return through showConversations and
 * loadConversationComplate, which post to the UI thread. When the settings manager reports that
 * internationalisation is needed, a locale listener reloads from the first load on each locale
 * change, and onDestroyView removes it.
 */
package com.ctrip.implus.kit.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ctrip.ibu.localization.site.IBULocaleManager;
import com.ctrip.ibu.localization.site.ILocaleService;
import com.ctrip.ibu.localization.site.model.IBULocale;
import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.SingleConListAdapter;
import com.ctrip.implus.kit.contract.SingleConListContract;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.presenter.SingleConListPresenter;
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

public class SingleConListFragment extends MVPBaseFragment<SingleConListContract.ISingleConListPresenter, SingleConListContract.ISingleConListView> implements SingleConListContract.ISingleConListView, OnRecyclerViewItemClickListener<Conversation>, OnRecyclerViewRefreshListener {
    private CustomRecyclerView recyclerView;
    private SingleConListAdapter adapter;
    /**
     * Stays null unless registerLanguageChangeListener ran; onDestroyView uses that to decide
     * whether to unregister.
     */
    private ILocaleService.LocaleChangeListener listener;

    @Override
    protected SingleConListContract.ISingleConListPresenter createPresenter() {
        return new SingleConListPresenter();
    }

    @Override
    protected SingleConListContract.ISingleConListView createView() {
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.implus_fragment_single_con_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initLoadingLayout(R.id.ll_conversation_loading);
        recyclerView = (CustomRecyclerView) $(getView(), R.id.rv_conversation_list);
        RecyclerViewDecoration decoration = new RecyclerViewDecoration();
        decoration.setSize(1);
        decoration.setColor(0xffdddddd);
        recyclerView.addItemDecoration(decoration);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        adapter = new SingleConListAdapter(R.layout.implus_recycle_item_single_con, getContext());
        adapter.setOnRecyclerViewItemClickListener(this);
        // The adapter and the recycler get the same settings: load-more on, pull-refresh off.
        adapter.setPullRefreshEnable(false);
        adapter.setPullLoadMoreEnable(true);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setPullRefreshEnable(false);
        recyclerView.setOnRecyclerViewRefreshListener(this);
        recyclerView.setAdapter(adapter);
        showLoadingLayoutLoading();
        // 1 is passed here and on locale change, 2 from onLoadMore. requestConversations is issued
        // right after the load.
        mPresenter.loadConversations(1);
        mPresenter.requestConversations();
        // The listener is only created in this branch, so otherwise it stays null.
        if ((IMPlusSettingManager.getInstance().isNeedI18N())) {
            registerLanguageChangeListener();
        }
    }

    private void registerLanguageChangeListener() {

        listener = new ILocaleService.LocaleChangeListener() {
            @Override
            public void onLocaleChange(IBULocale ibuLocale) {
                // A locale change reloads with the same argument as the first load.
                mPresenter.loadConversations(1);
            }
        };

        IBULocaleManager.getInstance().registerLocaleChangeListener(listener);
    }


    /**
     * Forwards one changed conversation. The null check skips calls that arrive while mPresenter
     * is null.
     */
    public void onConversationChanged(Conversation conversation) {
        if (mPresenter != null) {
            mPresenter.onConversationChanged(conversation);
        }
    }

    /**
     * Same as the single-item overload, but for a batch.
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
    public void onItemLongClick(View view, int position, Conversation obj) {

    }


    /**
     * Only hides the loading layout; the has-more state and the rows are left to
     * showConversations.
     */
    @Override
    public void loadConversationComplate() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoadingLayout();
            }
        });
    }

    /**
     * hasMore of 3 keeps the current has-more flag, 1 enables more loading and any other value
     * disables it. A non-empty list hides the loading layout, while a null or empty one shows a
     * localised no-information message. In either case the list goes to the adapter.
     */
    @Override
    public void showConversations(final List<Conversation> listData, final int hasMore) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hasMore != 3) {
                    recyclerView.setHasMoreData(hasMore == 1);
                }
                if (listData != null && listData.size() > 0) {
                    hideLoadingLayout();
                } else {
                    showLoadingLayoutNoData(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_no_information));
                }
                adapter.updateConversations(listData);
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


    /**
     * Null conversations are ignored. The chat starts with the context from ContextHolder rather
     * than this fragment's activity, and then the click is logged.
     */
    protected void gotoChatPage(Conversation conversation) {
        if (conversation != null) {
            ChatActivity.startChat(ContextHolder.getContext(), conversation);
            LogTraceUtils.logConListItemClick(conversation);
        }
    }

    @Override
    protected String generatePageCode() {
        return "IMPlus_Vendor_singlechatmessagelist";
    }

    /**
     * Pairs with the registration in onActivityCreated: each created view registers at most one
     * listener, and it is removed here.
     */
    @Override
    public void onDestroyView() {
        if (listener != null) {
            IBULocaleManager.getInstance().unRegisterLocaleChangeListener(listener);
        }
        super.onDestroyView();
    }

}
