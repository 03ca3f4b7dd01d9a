package com.ctrip.implus.kit.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.model.TabInfo;
import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.view.widget.bottombar.BottomBarItem;
import com.ctrip.implus.lib.IMPlusClient;
import com.ctrip.implus.lib.IMPlusConversationService;
import com.ctrip.implus.lib.listener.OnConversationChangedListener;
import com.ctrip.implus.lib.listener.OnUnreadMsgCountListener;
import com.ctrip.implus.lib.model.Conversation;
import com.ctrip.implus.lib.sdkenum.ConversationType;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation tabs of the IM home: group chats, single chats and system notices, each a list
 * fragment under a tab bar item with its unread count. It is the default conversation-change
 * listener and hands each changed conversation to the tab of its type.
 */
public class ConTabFragment extends BaseFragment implements View.OnClickListener, OnConversationChangedListener, OnUnreadMsgCountListener {

    private static final String TAG_GROUP = "tab_group";
    private static final String TAG_SINGLE = "tab_single";
    private static final String TAG_SYSTEM = "tab_system";

    public BottomBarItem bbiGroup;
    public BottomBarItem bbiSingle;
    public BottomBarItem bbiSystem;

    private final List<TabInfo> tabs = new ArrayList<>();
    private GroupConListFragment groupConListFragment;
    private SingleConListFragment singleConListFragment;
    private NotifyConListFragment notifyConListFragment;
    private int containerId;
    private int currentTab;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout tabBar = new LinearLayout(getContext());
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        tabBar.setBackgroundColor(0xffffffff);
        bbiGroup = createTabItem(tabBar, R.string.key_implus_group_chat);
        bbiSingle = createTabItem(tabBar, R.string.key_implus_single_chat);
        bbiSystem = createTabItem(tabBar, R.string.key_implus_notify);
        root.addView(tabBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getContext(), 44)));

        View divider = new View(getContext());
        divider.setBackgroundColor(0xffdddddd);
        root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        FrameLayout content = new FrameLayout(getContext());
        containerId = View.generateViewId();
        content.setId(containerId);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    private BottomBarItem createTabItem(LinearLayout tabBar, int titleResId) {
        BottomBarItem item = new BottomBarItem(getContext());
        item.getTextView().setText(SharkI18NManager.getInstance().getI18NString(getContext(), titleResId));
        item.setOnClickListener(this);
        tabBar.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return item;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        groupConListFragment = (GroupConListFragment) getChildFragmentManager().findFragmentByTag(TAG_GROUP);
        singleConListFragment = (SingleConListFragment) getChildFragmentManager().findFragmentByTag(TAG_SINGLE);
        notifyConListFragment = (NotifyConListFragment) getChildFragmentManager().findFragmentByTag(TAG_SYSTEM);
        if (groupConListFragment == null) {
            groupConListFragment = new GroupConListFragment();
        }
        if (singleConListFragment == null) {
            singleConListFragment = new SingleConListFragment();
        }
        if (notifyConListFragment == null) {
            notifyConListFragment = new NotifyConListFragment();
        }
        tabs.clear();
        tabs.add(new TabInfo(TAG_GROUP, GroupConListFragment.class, groupConListFragment, bbiGroup));
        tabs.add(new TabInfo(TAG_SINGLE, SingleConListFragment.class, singleConListFragment, bbiSingle));
        tabs.add(new TabInfo(TAG_SYSTEM, NotifyConListFragment.class, notifyConListFragment, bbiSystem));

        FragmentTransaction trx = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < tabs.size(); i++) {
            TabInfo tab = tabs.get(i);
            if (!tab.getFragment().isAdded()) {
                trx.add(containerId, tab.getFragment(), tab.getTag());
            }
            if (i == currentTab) {
                trx.show(tab.getFragment());
            } else {
                trx.hide(tab.getFragment());
            }
            tab.getBottomBarItem().setStatus(i == currentTab);
        }
        trx.commitAllowingStateLoss();

        IMPlusClient.getService(IMPlusConversationService.class).addConversationChangedListener(null, this);
        IMPlusClient.getService(IMPlusConversationService.class).addUnreadMsgCountListener(this);
        updateUnreadCounts();
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getBottomBarItem() == v) {
                switchTab(i);
                return;
            }
        }
    }

    private void switchTab(int index) {
        if (index == currentTab || !isAdded()) {
            return;
        }
        FragmentTransaction trx = getChildFragmentManager().beginTransaction();
        trx.hide(tabs.get(currentTab).getFragment());
        trx.show(tabs.get(index).getFragment());
        trx.commitAllowingStateLoss();
        tabs.get(currentTab).getBottomBarItem().setStatus(false);
        tabs.get(index).getBottomBarItem().setStatus(true);
        currentTab = index;
    }

    @Override
    public void onChanged(Conversation conversation) {
        dispatch(conversation);
        updateUnreadCounts();
    }

    @Override
    public void onChanged(List<Conversation> conversations) {
        if (conversations == null) {
            return;
        }
        List<Conversation> groups = new ArrayList<>();
        List<Conversation> singles = new ArrayList<>();
        List<Conversation> notices = new ArrayList<>();
        for (Conversation conversation : conversations) {
            if (conversation == null) {
                continue;
            }
            if (conversation.getType() == ConversationType.GROUP) {
                groups.add(conversation);
            } else if (conversation.getType() == ConversationType.SINGLE) {
                singles.add(conversation);
            } else if (conversation.getType() == ConversationType.SYSTEM_NOTIFY) {
                notices.add(conversation);
            }
        }
        if (!groups.isEmpty() && groupConListFragment != null) {
            groupConListFragment.onConversationChanged(groups);
        }
        if (!singles.isEmpty() && singleConListFragment != null) {
            singleConListFragment.onConversationChanged(singles);
        }
        if (!notices.isEmpty() && notifyConListFragment != null) {
            notifyConListFragment.onConversationChanged(notices);
        }
        updateUnreadCounts();
    }

    private void dispatch(Conversation conversation) {
        if (conversation == null) {
            return;
        }
        if (conversation.getType() == ConversationType.GROUP && groupConListFragment != null) {
            groupConListFragment.onConversationChanged(conversation);
        } else if (conversation.getType() == ConversationType.SINGLE && singleConListFragment != null) {
            singleConListFragment.onConversationChanged(conversation);
        } else if (conversation.getType() == ConversationType.SYSTEM_NOTIFY && notifyConListFragment != null) {
            notifyConListFragment.onConversationChanged(conversation);
        }
    }

    @Override
    public void onAllUnreadMsgCountChanged(long total) {
        updateUnreadCounts();
    }

    private void updateUnreadCounts() {
        IMPlusConversationService service = IMPlusClient.getService(IMPlusConversationService.class);
        if (bbiGroup != null) {
            bbiGroup.setUnreadNum(service.getUnReadMsgCountWithConType(ConversationType.GROUP));
        }
        if (bbiSingle != null) {
            bbiSingle.setUnreadNum(service.getUnReadMsgCountWithConType(ConversationType.SINGLE));
        }
        if (bbiSystem != null) {
            bbiSystem.setUnreadNum(service.getUnReadMsgCountWithConType(ConversationType.SYSTEM_NOTIFY));
        }
    }

    @Override
    public void onDestroyView() {
        IMPlusClient.getService(IMPlusConversationService.class).removeConversationChangedListener(null, this);
        IMPlusClient.getService(IMPlusConversationService.class).removeUnreadMsgCountListener(this);
        super.onDestroyView();
    }
}
