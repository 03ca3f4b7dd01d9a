/*
 * Shows the agent's quick-reply groups in a list that can be reordered by dragging, opens a
 * group's replies on tap, and opens an editor for a new group from the add button.
 * onActivityCreated builds the list and attaches an ItemTouchHelper whose callback passes the
 * reordered list to updateSort, then fetches the groups from IMPlusAgentService. Two things
 * trigger a refetch that refills replyGroupList and the adapter: a successful sort upload, or a
 * NickNameChangeEvent with change type "fast_reply_group". The event bus registration made in
 * onActivityCreated is undone in onDestroyView.
 */
package com.ctrip.implus.kit.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.adapter.ReplyGroupAdapter;
import com.ctrip.implus.kit.events.NickNameChangeEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.customrecyclerview.ItemTouchHelperCallback;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.SortInfo;
import com.ctrip.implus.lib.network.model.FastReplyGroup;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * @desc：快捷回复分组
 */
public class FastReplyGroupFragment extends BaseFragment implements OnRecyclerViewItemClickListener<FastReplyGroup>, View.OnClickListener, ItemTouchHelperCallback.UpdateSortListener<FastReplyGroup> {

    private ImageView ivAddGroup;

    private ReplyGroupAdapter replyGroupAdapter;

    /**
     * Holds the last fetched groups in sorted order; updateSort reads its sortNo values as the
     * slots to hand out, so it must match the order shown before a drag.
     */
    private List<FastReplyGroup> replyGroupList;

    public static FastReplyGroupFragment newInstance() {
        FastReplyGroupFragment fragment = new FastReplyGroupFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.implus_fragment_fast_reply_group, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBusManager.register(this);
        // Must exist before the fetch callback clears and fills it, and before any drag reaches
        // updateSort.
        replyGroupList = new ArrayList<>();

        initToolbar(SharkI18NManager.getInstance().getI18NString(getContext(),
                R.string.key_implus_set_quick_reply), true);
        initLoadingLayout(R.id.ll_fast_reply_group_loading);

        LinearLayout llMenuContent = (LinearLayout) $(getView(), R.id.ll_menu_content);
        llMenuContent.setVisibility(View.GONE);
        ivAddGroup = (ImageView) $(getView(), R.id.btn_add_group);
        ivAddGroup.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) $(getView(), R.id.rv_reply_group_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        replyGroupAdapter = new ReplyGroupAdapter(R.layout.implus_recycle_item_fast_reply_group, getContext());
        replyGroupAdapter.setOnRecyclerViewItemClickListener(this);
        replyGroupAdapter.setPullLoadMoreEnable(true);
        recyclerView.setAdapter(replyGroupAdapter);
        ItemTouchHelperCallback itemTouchHelperCallback = new ItemTouchHelperCallback();
        itemTouchHelperCallback.setRecyclerAdapter(replyGroupAdapter);
        itemTouchHelperCallback.setUpdateSortListener(this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        showLoadingLayoutLoading();
        // The add button stays hidden until the first fetch answers, whatever the result, because
        // the fetch callback is what makes it visible.
        ivAddGroup.setVisibility(View.GONE);
        requestFastReplyGroup();
    }

    @Override
    public void onItemClick(View view, int position, FastReplyGroup itemData) {
        if (itemData != null) {
            addFragment(FastReplyFragment.newInstance(itemData), this);
        }
    }

    @Override
    public void onItemLongClick(View view, int position, FastReplyGroup itemData) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_group) {
            // The last argument matches the change type that onEvent filters on.
            addFragmentWithBottomInAnim(FastReplyEditFragment.newInstance(null, null, "", "fast_reply_group"), this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusManager.unregister(this);
    }

    @Subscribe
    public void onEvent(NickNameChangeEvent event) {
        // Filters the shared event by change type, so changes to other kinds of items do not
        // trigger a group refetch.
        if (event != null && StringUtils.isEqualsIgnoreCase(event.changeType, "fast_reply_group")) {
            requestFastReplyGroup();
        }
    }

    @Override
    public void updateSort(List<FastReplyGroup> groupList) {

        // Skips the upload when either list is empty, for example after a fetch that returned
        // nothing.
        if (groupList == null || groupList.size() == 0 || replyGroupList == null || replyGroupList.size() == 0) {
            return;
        }

        showLoadingLayoutLoading();

        List<SortInfo> sortInfos = new ArrayList<>();
        // Gives position i of the new order the sortNo that held position i before the drag. For
        // example, A(1), B(2), C(3) dragged to C, A, B yields C→1, A→2, B→3. The loop runs over
        // replyGroupList, so groupList needs at least as many entries.
        for (int i = 0; i < replyGroupList.size(); i++) {
            SortInfo sortInfo = new SortInfo();
            sortInfo.setId(groupList.get(i).getId());
            sortInfo.setSortNo(replyGroupList.get(i).getSortNo());
            sortInfos.add(sortInfo);
        }

        IMPlusClient.getService(IMPlusAgentService.class).updateFastReplyGroupSort(sortInfos, new ResultCallBack() {
            @Override
            public void onResult(StatusCode code, Object data, String message) {
                // On success the list is refetched rather than kept locally, so the display
                // follows the order the server stored.
                if (code == StatusCode.SUCCESS) {
                    requestFastReplyGroup();
                } else {
                    // On failure no refetch happens; the loading layout is hidden and a retry
                    // toast is shown.
                    hideLoadingLayout();
                    ToastUtils.showShortToast(getContext(),
                            SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_operation_failed_retry));
                }
            }
        });

    }

    private void requestFastReplyGroup() {
        IMPlusClient.getService(IMPlusAgentService.class).requestFastReplyGroup(new ResultCallBack<List<FastReplyGroup>>() {
            @Override
            public void onResult(StatusCode code, List<FastReplyGroup> data, String message) {
                // Runs for every result, success or not, so the loading layout always clears and
                // the add button always appears.
                hideLoadingLayout();
                ivAddGroup.setVisibility(View.VISIBLE);
                // A failed call and an empty list both show the no-data state, and replyGroupList
                // and the adapter keep their previous contents.
                if (code == StatusCode.SUCCESS && data != null && data.size() > 0) {
                    replyGroupList.clear();
                    replyGroupList.addAll(data);
                    // Sorts by FastReplyGroup's natural ordering, so the sortNo slots that
                    // updateSort reads follow that order.
                    Collections.sort(replyGroupList);
                    replyGroupAdapter.setDataList(replyGroupList);
                } else {
                    showLoadingLayoutNoData();
                }
            }

        });
    }
}
