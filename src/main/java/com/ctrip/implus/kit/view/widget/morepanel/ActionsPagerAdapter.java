/*
 * Splits the action list into pages of eight and builds each page as a four-column RecyclerView
 * grid backed by ActionsRecyclerAdapter. The page count is recomputed whenever the list changes.
 * Every page is rebuilt on notifyDataSetChanged because getItemPosition reports each old page as
 * gone. The page view itself serves as the key object, so adding, removing and matching pages all
 * work on that one view.
 */
package com.ctrip.implus.kit.view.widget.morepanel;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ctrip.implus.kit.view.widget.morepanel.actions.BaseAction;

import java.util.ArrayList;
import java.util.List;

public class ActionsPagerAdapter extends PagerAdapter {
    private final Context context;
    private List<BaseAction> actions;
    /**
     * Eight items fill two rows of the four-column grid.
     */
    private final int ITEM_COUNT_PER_GRID_VIEW = 8;
    private int gridViewCount;

    public ActionsPagerAdapter(ViewPager viewPager, List<BaseAction> actions) {
        context = viewPager.getContext();
        this.actions = new ArrayList<>(actions);
        // Ceiling division: 9 actions give (9 + 7) / 8 = 2 pages, 8 give 1, and an empty list
        // gives 0.
        gridViewCount = (actions.size() + ITEM_COUNT_PER_GRID_VIEW - 1) / ITEM_COUNT_PER_GRID_VIEW;
    }

    public void updateActions(List<BaseAction> actions) {
        this.actions.clear();
        this.actions.addAll(actions);   //更新actions即时更新动作面板
        gridViewCount = (actions.size() + ITEM_COUNT_PER_GRID_VIEW - 1) / ITEM_COUNT_PER_GRID_VIEW;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Clamps the page end to the list size; with 9 actions, page 1 covers indexes 8 to 9, a
        // single action.
        int to = (position + 1) * ITEM_COUNT_PER_GRID_VIEW > this.actions.size() ? this.actions.size() : (position + 1) * ITEM_COUNT_PER_GRID_VIEW;
        List<BaseAction> subBaseActions = this.actions.subList(position * ITEM_COUNT_PER_GRID_VIEW, to);
        RecyclerView recyclerView = new RecyclerView(this.context);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.context, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        ActionsRecyclerAdapter adapter = new ActionsRecyclerAdapter(this.context);
        recyclerView.setAdapter(adapter);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter.updateDataList(subBaseActions);
        container.addView(recyclerView);
        return recyclerView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return this.gridViewCount;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
