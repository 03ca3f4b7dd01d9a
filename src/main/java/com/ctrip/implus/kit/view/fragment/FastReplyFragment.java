/*
 * Shows the quick replies of one group, loaded from IMPlusAgentService, in a swipeable,
 * drag-sortable list, and lets the user add, edit, move and delete replies or rename and delete
 * the group. onActivityCreated reads the group from the arguments, wires the RecyclerView, adapter
 * and ItemTouchHelper, and starts the first load. Changes go to the service, and their callbacks
 * either reload the list or post a NickNameChangeEvent. onEvent receives those events while the
 * fragment is registered and reloads, retitles or reopens the move dialog. The fragment shares
 * fastReplyGroup, replyContentList and itemClickContent across these callbacks, so a move started
 * by a swipe can resume after an event.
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
import com.ctrip.implus.kit.adapter.FastReplySwipeAdapter;
import com.ctrip.implus.kit.adapter.ReplyGroupSelectAdapter;
import com.ctrip.implus.kit.events.NickNameChangeEvent;
import com.ctrip.implus.kit.manager.EventBusManager;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.ToastUtils;
import com.ctrip.implus.kit.view.widget.RecyclerViewDecoration;
import com.ctrip.implus.kit.view.widget.dialog.DialogCallBackContainer;
import com.ctrip.implus.kit.view.widget.dialog.DialogHandleEvent;
import com.ctrip.implus.kit.view.widget.dialog.DialogManager;
import com.ctrip.implus.kit.view.widget.dialog.DialogModel;
import com.ctrip.implus.kit.view.widget.dialog.DialogType;
import com.ctrip.implus.kit.view.widget.dialog.FastReplyGroupSelectDialog;
import com.ctrip.implus.kit.view.widget.swipe.SwipeItemTouchHelperCallback;
import com.ctrip.implus.lib.IMPlusAgentService;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.model.SortInfo;
import com.ctrip.implus.lib.network.model.FastReplyContent;
import com.ctrip.implus.lib.network.model.FastReplyGroup;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * 快捷回复列表页
 */
public class FastReplyFragment extends BaseFragment implements View.OnClickListener,
        SwipeItemTouchHelperCallback.UpdateSortListener<FastReplyContent>, FastReplySwipeAdapter.ExpandClickListener {

    /**
     * Bundle key that newInstance writes and onActivityCreated reads back, so both must use this
     * same constant.
     */
    private static final String FAST_REPLY_GROUP = "fast_reply_group";

    /**
     * 当前快捷回复分组
     */
    private FastReplyGroup fastReplyGroup;

    /**
     * 新增快捷回复按钮
     */
    private ImageView ivAddFastReply;

    /**
     * 快捷回复列表
     */
    private List<FastReplyContent> replyContentList;

    /**
     * 快捷回复列表 Adapter
     */
    private FastReplySwipeAdapter fastReplySwipeAdapter;

    /**
     * 记录点击的快捷回复
     */
    private FastReplyContent itemClickContent;


    /**
     * The group travels as a Parcelable argument rather than a field, so it can be read again when
     * the fragment is recreated from its arguments.
     */
    public static FastReplyFragment newInstance(FastReplyGroup fastReplyGroup) {

        Bundle args = new Bundle();
        args.putParcelable(FAST_REPLY_GROUP, fastReplyGroup);
        FastReplyFragment fragment = new FastReplyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.implus_fragment_fast_reply, container, false);
    }

    /**
     * Registration here is paired with the unregister in onDestroyView, so events are handled only
     * while the view exists.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        EventBusManager.register(this);

        Bundle bundle = getArguments();

        if (bundle != null) {

            // Without a group, requestFastReplyContent, the add button and the group menu actions
            // all do nothing, so the loading view stays shown.
            fastReplyGroup = bundle.getParcelable(FAST_REPLY_GROUP);

            if (fastReplyGroup != null) {

                initToolbar(fastReplyGroup.getName(), true);
            }
        }

        // A new empty list on each call, filled only by a successful load.
        replyContentList = new ArrayList<>();

        initLoadingLayout(R.id.ll_fast_reply_loading);

        // Must run before the view lookups that follow, because the rename and delete icons exist
        // only after this inflates them into the menu container.
        initMenuItem();

        ivAddFastReply = (ImageView) $(getView(), R.id.btn_add_fast_reply);
        ivAddFastReply.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) $(getView(), R.id.rv_fast_reply_list);

        // Adds a 10dp gap between items in the common background color.
        RecyclerViewDecoration decoration = new RecyclerViewDecoration(false);
        decoration.setSize(DensityUtils.dp2px(getContext(), 10.0F));
        decoration.setColor(getResources().getColor(R.color.implus_common_background_color));
        recyclerView.addItemDecoration(decoration);

        // Any scroll state change, including the start of a drag or a fling, closes open swipe
        // menus so no half-open row scrolls out of view.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                //当快捷回复列表滑动时，关闭侧滑项
                closeSwipeItems();
            }
        });

        fastReplySwipeAdapter = new FastReplySwipeAdapter(getContext());
        fastReplySwipeAdapter.setExpandClickListener(this);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(fastReplySwipeAdapter);

        //填充SwipeItemTouchHelperCallback的参数
        final SwipeItemTouchHelperCallback touchHelperCallback = new SwipeItemTouchHelperCallback();
        touchHelperCallback.setRecyclerAdapter(fastReplySwipeAdapter);
        touchHelperCallback.setUpdateSortListener(this);

        final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(touchHelperCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // The add button stays hidden until the first load answers; the load callback shows it
        // again whatever the result.
        showLoadingLayoutLoading();

        ivAddFastReply.setVisibility(View.GONE);

        requestFastReplyContent();
    }

    private void initMenuItem() {

        LinearLayout llMenuContent = (LinearLayout) $(getView(), R.id.ll_menu_content);
        llMenuContent.setVisibility(View.VISIBLE);

        // The application context from ContextHolder is enough here because the icons are inflated
        // straight into llMenuContent.
        LayoutInflater layoutInflater = LayoutInflater.from(ContextHolder.getContext());
        layoutInflater.inflate(R.layout.implus_menu_fast_reply_right_icon, llMenuContent);

        $(getView(), R.id.iv_update_group_name).setOnClickListener(this);

        $(getView(), R.id.iv_delete_current_group).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        int resId = view.getId();

        if (resId == R.id.btn_add_fast_reply) {

            if (fastReplyGroup != null) {

                // A null reply with empty text opens the editor for a new reply; the
                // "fast_reply_content" tag is the change type that onEvent matches to reload this
                // list.
                addFragmentWithBottomInAnim(FastReplyEditFragment.newInstance(fastReplyGroup, null,
                        "", "fast_reply_content"), this);
            }

        } else if (resId == R.id.iv_update_group_name) {

            updateCurrentGroupName();

        } else if (resId == R.id.iv_delete_current_group) {

            deleteCurrentGroup();
        }
    }


    /**
     * 侧滑按钮编辑触发操作
     */
    @Override
    public void onReplyEdit(FastReplyContent replyContent) {

        // The editor opens only when closeSwipeItems reports that nothing had to be closed;
        // otherwise this tap just closes the open menu.
        if (replyContent != null && !closeSwipeItems()) {

            addFragmentWithBottomInAnim(FastReplyEditFragment.newInstance(fastReplyGroup, replyContent,
                    replyContent.getContent(), "fast_reply_content"), this);
        }
    }

    /**
     * 侧滑按钮移动触发操作
     */
    @Override
    public void onReplyMove(FastReplyContent replyContent) {

        closeSwipeItems();

        //记录点击移动的item
        itemClickContent = replyContent;

        moveReplyContent(replyContent, true);
    }

    /**
     * 侧滑按钮删除触发操作
     */
    @Override
    public void onReplyDelete(FastReplyContent replyContent) {

        closeSwipeItems();

        deleteReplyContent(replyContent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBusManager.unregister(this);
    }

    /**
     * Two change types are handled: "fast_reply_content" reloads this list, and "fast_reply_group"
     * either renames the group when a name is given or, with an empty name, reopens the move
     * dialog for itemClickContent with the last group preselected.
     */
    @Subscribe
    public void onEvent(NickNameChangeEvent event) {

        if (event != null && StringUtils.isEquals(event.changeType, "fast_reply_content")) {

            requestFastReplyContent();

        } else if (event != null && StringUtils.isEquals(event.changeType, "fast_reply_group")) {

            if (StringUtils.isNotEmpty(event.nickName)) {

                updateTitle(event.nickName);

                // The local group object is renamed as well, so later dialogs and edits use the
                // new name.
                fastReplyGroup.setName(event.nickName);

            } else {

                //移动快捷回复的分组
                moveReplyContent(itemClickContent, false);
            }
        }
    }

    /**
     * Loads all replies of the current group by its code, with an empty second argument.
     */
    private void requestFastReplyContent() {

        if (fastReplyGroup != null) {

            IMPlusClient.getService(IMPlusAgentService.class).requestFastReplyContent(fastReplyGroup.getCode(), "", new ResultCallBack<List<FastReplyContent>>() {
                @Override
                public void onResult(StatusCode code, List<FastReplyContent> results, String reason) {

                    hideLoadingLayout();
                    ivAddFastReply.setVisibility(View.VISIBLE);

                    // An empty or failed result shows the no-data view, and replyContentList and
                    // the adapter are left as they were.
                    if (code == StatusCode.SUCCESS && results != null && results.size() > 0) {

                        replyContentList.clear();
                        replyContentList.addAll(results);

                        // Orders the replies by FastReplyContent's natural ordering before they
                        // reach the adapter, and updateSort pairs positions with this order.
                        Collections.sort(replyContentList);

                        fastReplySwipeAdapter.setDataList(replyContentList);

                    } else {

                        showLoadingLayoutNoData();
                    }
                }
            });
        }
    }

    /**
     * 删除分组
     */
    private void deleteCurrentGroup() {

        // Asks for confirmation with the group name as the dialog text; only the positive button
        // goes on to the real deletion.
        if (fastReplyGroup != null) {

            // The dialog is passed this fragment as well as the fragment manager.
            final DialogModel.DialogModelBuilder builder = new DialogModel.DialogModelBuilder(DialogType.EXCUTE, "aaa");
            builder.setPostiveText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_ok))
                    .setNegativeText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_cancel));
            builder.setDialogContext(fastReplyGroup.getName());
            builder.setDialogTitle(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_delete_confirm))
                    .setBackable(true).setSpaceable(true).setHasTitle(true);
            DialogModel exchangeModel = builder.creat();

            final DialogCallBackContainer listenContainer = new DialogCallBackContainer();
            //点击确定
            listenContainer.positiveClickCallBack = new DialogHandleEvent() {
                @Override
                public void callBack() {

                    realDeleteCurrentGroup();
                }
            };

            DialogManager.showDialogFragment(getActivity().getSupportFragmentManager(), exchangeModel, listenContainer, this, null);
        }
    }

    /**
     * 删除快捷回复内容
     */
    private void deleteReplyContent(final FastReplyContent replyContent) {

        if (replyContent != null) {

            // Unlike the group dialog, this one sets no title and shows a fixed localized
            // confirmation text.
            final DialogModel.DialogModelBuilder builder = new DialogModel.DialogModelBuilder(DialogType.EXCUTE, "aaa");
            builder.setPostiveText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_ok))
                    .setNegativeText(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_cancel));
            builder.setDialogContext(SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_delete_quick_reply_confirm));
            DialogModel exchangeModel = builder.creat();

            final DialogCallBackContainer listenContainer = new DialogCallBackContainer();
            //点击确定
            listenContainer.positiveClickCallBack = new DialogHandleEvent() {
                @Override
                public void callBack() {

                    // The reply is captured as a final parameter, so the callback deletes the
                    // reply that was swiped even if another is swiped meanwhile.
                    realDeleteReplyContent(replyContent);
                }
            };

            DialogManager.showDialogFragment(getActivity().getSupportFragmentManager(), exchangeModel, listenContainer, this, null);
        }
    }

    /**
     * 执行删除分组操作
     */
    private void realDeleteCurrentGroup() {

        if (fastReplyGroup != null) {

            // The group is deleted by its id, while the list load uses its code.
            IMPlusClient.getService(IMPlusAgentService.class).deleteFastReplyGroup(fastReplyGroup.getId(), new ResultCallBack() {
                @Override
                public void onResult(StatusCode code, Object results, String reason) {

                    if (code == StatusCode.SUCCESS) {

                        // The event is posted before the fragment dismisses itself; this fragment
                        // is still registered, so its own onEvent also receives it and, for a
                        // non-empty name, retitles itself.
                        EventBusManager.post(new NickNameChangeEvent(fastReplyGroup.getName(), "fast_reply_group"));

                        dismissSelf();

                    } else {

                        ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_operation_failed_retry));
                    }
                }
            });
        }
    }

    /**
     * 执行删除快捷回复内容
     */
    private void realDeleteReplyContent(FastReplyContent fastReplyContent) {

        if (fastReplyContent != null) {

            // The numeric id is turned into a string by concatenation, as the service takes it.
            IMPlusClient.getService(IMPlusAgentService.class).deleteFastReplyContent("" + fastReplyContent.getId(), new ResultCallBack() {
                @Override
                public void onResult(StatusCode code, Object results, String reason) {

                    if (code == StatusCode.SUCCESS) {

                        // A successful delete reloads the whole list rather than removing the row
                        // locally.
                        requestFastReplyContent();

                    } else {

                        ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_operation_failed_retry));
                    }
                }
            });
        }
    }


    /**
     * 更新当前分组名
     */
    private void updateCurrentGroupName() {

        if (fastReplyGroup != null) {

            // Opens the editor with the current name filled in and the "fast_reply_group" tag,
            // which onEvent uses to update the title.
            addFragmentWithBottomInAnim(FastReplyEditFragment.newInstance(fastReplyGroup, null,
                    fastReplyGroup.getName(), "fast_reply_group"), this);
        }
    }

    /**
     * 移动快捷回复
     *
     * @param directMove true--以当前分组为选中项，false--以最后一个分组为选中项
     */
    private void moveReplyContent(final FastReplyContent fastReplyContent, final boolean directMove) {

        // The full group list is fetched anew for every move, so the dialog reflects groups added
        // since the fragment opened.
        IMPlusClient.getService(IMPlusAgentService.class).requestFastReplyGroup(new ResultCallBack<List<FastReplyGroup>>() {
            @Override
            public void onResult(StatusCode code, List<FastReplyGroup> results, String reason) {

                if (code == StatusCode.SUCCESS && results != null && results.size() > 0) {

                    if (directMove) {

                        showGroupSelectDialog(results, fastReplyContent, fastReplyGroup);

                    } else {

                        // With directMove false the last group of the returned list is
                        // preselected; for example, with groups A, B, C the dialog opens on C.
                        showGroupSelectDialog(results, fastReplyContent, results.get(results.size() - 1));
                    }

                } else {

                    ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_operation_failed_retry));
                }
            }
        });
    }

    /**
     * 显示分组选择框
     */
    private void showGroupSelectDialog(final List<FastReplyGroup> results, final FastReplyContent fastReplyContent, final FastReplyGroup currentReplyGroup) {

        FastReplyGroupSelectDialog dialog = new FastReplyGroupSelectDialog(getContext());
        dialog.updateDataSource(results, currentReplyGroup);
        dialog.setAddGroupClickListener(new ReplyGroupSelectAdapter.OnPlaceHolderClickListener() {
            @Override
            public void onClick() {

                // The placeholder row opens the editor for a new group with an empty name.
                addFragmentWithBottomInAnim(FastReplyEditFragment.newInstance(currentReplyGroup, null,
                        "", "fast_reply_group"), FastReplyFragment.this);
            }
        });
        dialog.setConfirmClickListener(new FastReplyGroupSelectDialog.ConfirmClickListener() {
            @Override
            public void confirmClick(FastReplyGroup selectReplyGroup) {

                // The check compares with this fragment's group, not the preselected one, so
                // choosing the group the reply is already in sends nothing.
                if (!StringUtils.isEquals(selectReplyGroup.getCode(), fastReplyGroup.getCode())) {

                    updateReplyContent(selectReplyGroup, fastReplyContent);
                }
            }
        });

        dialog.show();
    }

    /**
     * 将快捷回复移动到新分组
     */
    private void updateReplyContent(final FastReplyGroup toNewGroup, final FastReplyContent fastReplyContent) {

        if (fastReplyContent != null && toNewGroup != null) {

            // The reply keeps its id and text; only its group code changes.
            IMPlusClient.getService(IMPlusAgentService.class).updateFastReplyContent("" + fastReplyContent.getId(), fastReplyContent.getContent(),
                    toNewGroup.getCode(), new ResultCallBack() {
                        @Override
                        public void onResult(StatusCode code, Object results, String reason) {

                            if (code == StatusCode.SUCCESS) {

                                // The first event makes onEvent reload this list, where the moved
                                // reply no longer appears.
                                EventBusManager.post(new NickNameChangeEvent(fastReplyContent.getContent(), "fast_reply_content"));

                                //同时刷新分组列表
                                EventBusManager.post(new NickNameChangeEvent(fastReplyGroup.getName(), "fast_reply_group"));

                            } else {

                                ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_operation_failed_retry));

                            }
                        }
                    });
        }
    }

    /**
     * Called through the touch helper callback after a drag ends, with the new order of the
     * replies.
     */
    @Override
    public void updateSort(List<FastReplyContent> sortList) {

        // An empty new order or an empty loaded list means there is nothing to send.
        if (sortList == null || sortList.size() == 0 || replyContentList == null || replyContentList.size() == 0) {

            return;
        }

        showLoadingLayoutLoading();

        List<SortInfo> sortInfos = new ArrayList<>();

        // Pairs the id at index i of sortList with the sortNo at index i of replyContentList. For
        // example, if replyContentList holds A(1), B(2), C(3) and sortList is C, A, B, the request
        // maps C to 1, A to 2 and B to 3. The loop runs over replyContentList, so sortList must be
        // at least as long.
        for (int i = 0; i < replyContentList.size(); i++) {

            SortInfo sortInfo = new SortInfo();
            sortInfo.setId(sortList.get(i).getId());
            sortInfo.setSortNo(replyContentList.get(i).getSortNo());

            sortInfos.add(sortInfo);
        }

        IMPlusClient.getService(IMPlusAgentService.class).updateFastReplyContentSort(sortInfos, new ResultCallBack() {
            @Override
            public void onResult(StatusCode code, Object results, String reason) {

                if (code == StatusCode.SUCCESS) {

                    // On success the list is reloaded and sorted again, and that callback hides
                    // the loading view.
                    requestFastReplyContent();

                } else {

                    // On failure the loading view is hidden here and the list keeps its dragged
                    // order.
                    hideLoadingLayout();
                    ToastUtils.showShortToast(getContext(), SharkI18NManager.getInstance().getI18NString(getContext(), R.string.key_implus_operation_failed_retry));
                }
            }
        });
    }

    /**
     * 关闭侧滑菜单
     *
     * @return true--关闭，false--未关闭
     */
    private boolean closeSwipeItems() {

        if (fastReplySwipeAdapter != null) {

            final List<Integer> list = fastReplySwipeAdapter.getOpenItems();

            // An empty list, or one that contains -1, counts as nothing open, so nothing is closed
            // and false is returned.
            if (list != null && list.size() > 0 && !list.contains(-1)) {

                fastReplySwipeAdapter.closeAllItems();

                return true;
            }
        }

        return false;
    }
}
