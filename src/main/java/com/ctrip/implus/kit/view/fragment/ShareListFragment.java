/*
 * Lets the user pick a conversation to share a chat message into. The factory stores a partner ID
 * and a message in the fragment arguments. onActivityCreated reads them back, builds the list and
 * asks ShareListPresenter for the first load; later pages come through onLoadMore. The presenter
 * reports back through refreshUI and loadConversationComplete, which both post to the UI thread
 * before touching views. Tapping a row opens a confirmation dialog whose positive button hands the
 * conversation, the message and a same-partner flag to the presenter.
 */
package com.ctrip.implus.kit.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.ShareListAdapter;
import com.ctrip.implus.kit.contract.ShareListContract;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.presenter.ShareListPresenter;
import com.ctrip.implus.kit.view.widget.RecyclerViewDecoration;
import com.ctrip.implus.kit.view.widget.customrecyclerview.CustomRecyclerView;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewRefreshListener;
import com.ctrip.implus.kit.view.widget.dialog.DialogCallBackContainer;
import com.ctrip.implus.kit.view.widget.dialog.DialogHandleEvent;
import com.ctrip.implus.kit.view.widget.dialog.DialogManager;
import com.ctrip.implus.kit.view.widget.dialog.DialogModel;
import com.ctrip.implus.kit.view.widget.dialog.DialogType;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.model.message.Message;
import com.ctrip.implus.lib.utils.ThreadUtils;

import java.util.List;

public class ShareListFragment extends MVPBaseFragment<ShareListContract.ISharePresenter, ShareListContract.IShareView> implements ShareListContract.IShareView, OnRecyclerViewItemClickListener<Conversation>, OnRecyclerViewRefreshListener {
    private CustomRecyclerView recyclerView;
    private ShareListAdapter conversationAdapter;
    /**
     * Partner ID of the chat the message came from; it is compared with the chosen conversation to
     * compute the deliverable flag.
     */
    private String fromPartnerID;
    /**
     * Message to share, restored from the arguments rather than kept from the factory call.
     */
    private Message chatMessage;
    private static final String KEY_PARTNER_ID = "partnerId";
    private static final String KEY_MESSAGE = "message";

    /**
     * Both values travel in the arguments, so a fragment the system recreates still has them.
     */
    public static ShareListFragment newInstance(String partnerID, Message message) {
        Bundle args = new Bundle();
        ShareListFragment fragment = new ShareListFragment();
        fragment.setArguments(args);
        // Arguments are added after setArguments, which still works because the fragment holds
        // this same Bundle instance.
        args.putString(KEY_PARTNER_ID, partnerID);
        args.putParcelable(KEY_MESSAGE, Message.copy(message));
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.implus_fragment_share_list, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here, so a fragment restored by the system takes them from its saved
        // Bundle; the fragment must have been built through newInstance for getArguments() to be
        // non-null.
        fromPartnerID = getArguments().getString(KEY_PARTNER_ID);
        chatMessage = getArguments().getParcelable(KEY_MESSAGE);
        initToolbar(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_message), true);
        this.initLoadingLayout(R.id.ll_share_list_loading);
        recyclerView = (CustomRecyclerView) $(getView(), R.id.rv_share_list);
        RecyclerViewDecoration decoration = new RecyclerViewDecoration();
        decoration.setSize(1);
        decoration.setColor(0xffdddddd);
        recyclerView.addItemDecoration(decoration);
        ((DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        conversationAdapter = new ShareListAdapter(R.layout.implus_recycle_item_share, getContext());

        conversationAdapter.setOnRecyclerViewItemClickListener(this);
        conversationAdapter.setOnRecyclerViewRefreshListener(this);
        recyclerView.setAdapter(conversationAdapter);
        // Only load-more is used: pull-to-refresh is off, and onPullRefresh is left empty to
        // match.
        recyclerView.setPullRefreshEnable(false);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setOnRecyclerViewRefreshListener(this);
        showLoadingLayoutLoading();
        // The first load passes 1; onLoadMore passes 2 for each later page.
        mPresenter.loadConversations(1);
    }


    @Override
    protected ShareListContract.ISharePresenter createPresenter() {
        return new ShareListPresenter();
    }

    @Override
    protected ShareListContract.IShareView createView() {
        return this;
    }

    /**
     * hasMore of 3 leaves the recycler's has-more state untouched, 1 enables further loading and
     * any other value disables it. A null or empty list shows the no-data layout, but the list is
     * still passed to the adapter.
     */
    @Override
            public void refreshUI(final List<Conversation> listData, final int hasMore) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoadingLayout();
                if (hasMore != 3) {
                    recyclerView.setHasMoreData(hasMore == 1);
                }
                if (listData == null || listData.size() == 0) {
                    showLoadingLayoutNoData();
                }
                conversationAdapter.updateConversations(listData);
            }
        });

    }


    @Override
    public void onItemClick(View view, int position, final Conversation conversation) {
        if (conversation != null) {
            // Builds a send/cancel confirmation whose body is the target conversation's title,
            // under a localised "send to" heading.
            final DialogModel.DialogModelBuilder builder = new DialogModel.DialogModelBuilder(DialogType.EXCUTE, "aaa");
            builder.setPostiveText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_send)).setNegativeText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_cancel));
            builder.setDialogContext(conversation.getTitle());
            builder.setDialogTitle(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_send_to)).setBackable(true).setSpaceable(true).setHasTitle(true);

            DialogModel exchangeModel = builder.creat();
            DialogCallBackContainer listenContainer = new DialogCallBackContainer();
            listenContainer.positiveClickCallBack = new DialogHandleEvent() {
                @Override
                public void callBack() {
                    // deliverable is true only when the source partner ID is non-empty and matches
                    // the target's partner ID ignoring case. For example, "Abc" against "abc"
                    // gives true, and an empty source ID always gives false.
                    boolean deliverable = !TextUtils.isEmpty(fromPartnerID) && fromPartnerID.equalsIgnoreCase(conversation.getPartnerId());
                    mPresenter.shareToConversation(conversation, chatMessage, deliverable);
                }
            };
            // The dialog is shown through the attached activity's support fragment manager;
            // nothing is shared until the positive button runs its callback.
            DialogManager.showDialogFragment(getAttachActivity().getSupportFragmentManager(), exchangeModel, listenContainer, this, null);
        }
    }

    /**
     * Long presses do nothing on this list.
     */
    @Override
    public void onItemLongClick(View view, int position, Conversation obj) {

    }


    @Override
    public void onLoadMore() {
        mPresenter.loadConversations(2);
    }

    @Override
    public void onPullRefresh() {

    }

    /**
     * Each indicator is stopped only if it is currently active, so either a refresh or a load-more
     * run can end here.
     */
    @Override
    public void loadConversationComplete() {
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


}
