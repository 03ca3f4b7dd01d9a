/*
 * Two list callbacks. CustomRecyclerViewAdapter calls onLoadMore when its footer row is tapped.
 */
package com.ctrip.implus.kit.view.widget.customrecyclerview;

/**
 * 下拉刷新、上拉加载更多监听
 */
public interface OnRecyclerViewRefreshListener {

    void onPullRefresh();

    void onLoadMore();
}
