/*
 * Holds one bottom-bar tab: its tag, the fragment class, the fragment instance and the bar item
 * shown for it.
 */
package com.ctrip.implus.kit.model;

import com.ctrip.implus.kit.view.fragment.BaseFragment;
import com.ctrip.implus.kit.view.widget.bottombar.BottomBarItem;

public class TabInfo {
    private BottomBarItem bottomBarItem;

    public String tag;
    public Class<?> clss;
    /**
     * Public and replaceable through setFragment, so it may be null until a fragment is created
     * and stored.
     */
    public BaseFragment fragment;

    public TabInfo(String tag, Class<?> clss, BaseFragment fragment,BottomBarItem bottomBarItem) {
        this.tag = tag;
        this.clss = clss;
        this.fragment = fragment;
        this.bottomBarItem = bottomBarItem;
    }

    public BottomBarItem getBottomBarItem() {
        return bottomBarItem;
    }

    public String getTag() {
        return tag;
    }

    public Class<?> getClss() {
        return clss;
    }

    public BaseFragment getFragment() {
        return fragment;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }
}
