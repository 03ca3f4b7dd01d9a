/*
 * Shows a list of time strings in one of three selection modes and reports the chosen strings to
 * an OnTimeSelectChangedListener. NONE shows each string as plain text with no click handling.
 * SINGLE remembers one selected position and, whenever that row is bound, resets selectItems to
 * its string. MULTI adds or removes strings in selectItems on each click. setSelectMode triggers
 * no refresh, so a mode change shows only on rows bound afterwards.
 */
package com.ctrip.implus.kit.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.utils.ContextHolder;
import com.ctrip.implus.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TimeSelectAdapter extends RecyclerView.Adapter<TimeSelectAdapter.ItemHolder> {
    public enum SelectMode {
        NONE, SINGLE, MULTI
    }

    private SelectMode selectMode = SelectMode.NONE;
    /**
     * A value of -1 means no row is selected in SINGLE mode.
     */
    private int selectedPosition = -1;

    private List<String> dataList = new ArrayList<>();
    /**
     * Holds selected strings compared by equals, so in MULTI mode equal strings at different
     * positions count as one selection.
     */
    private List<String> selectItems = new ArrayList<>();

    private OnTimeSelectChangedListener selectChangedListener;

    /**
     * Copies the given strings. selectItems and selectedPosition are kept, so previously chosen
     * strings still show as selected if they reappear.
     */
    public void updateDataList(List<String> timeList) {
        dataList.clear();
        dataList.addAll(timeList);
        notifyDataSetChanged();
    }

    public void setSelectMode(SelectMode selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.implus_recycle_item_time_select, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        final String item = dataList.get(position);
        if (StringUtils.isNotEmpty(item)) {
            boolean isSupportSelect;
            if (selectMode == SelectMode.NONE) {
                isSupportSelect = false;
                holder.ivCheckState.setVisibility(View.GONE);
                holder.tvTime.setVisibility(View.GONE);
                holder.tvWorkOrOffTime.setVisibility(View.VISIBLE);
                holder.tvWorkOrOffTime.setText(item);
            } else {
                isSupportSelect = true;
                holder.ivCheckState.setVisibility(View.VISIBLE);
                holder.tvTime.setVisibility(View.VISIBLE);
                holder.tvWorkOrOffTime.setVisibility(View.GONE);
                holder.tvTime.setText(item);
            }

            // SINGLE selection is reported during binding rather than on click. The listener fires
            // each time the selected row is bound, including rebinds while scrolling.
            if (selectMode == SelectMode.SINGLE) {
                if (selectedPosition == position) {
                    holder.ivCheckState.setBackgroundResource(R.drawable.implus_ic_select);
                    selectItems.clear();
                    selectItems.add(item);
                    if (selectChangedListener!=null){
                        selectChangedListener.onChanged(selectItems);
                    }
                } else {
                    holder.ivCheckState.setBackgroundResource(R.drawable.implus_select_none);
                }
            } else if (selectMode == SelectMode.MULTI) {
                holder.ivCheckState.setBackgroundResource(selectItems.contains(item) ? R.drawable.implus_ic_select : R.drawable.implus_select_none);
            }

            //如果不支持选择，不要设置item的点击事件
            if (isSupportSelect) {
                holder.itemContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectMode == SelectMode.SINGLE) {
                            // Reads the holder's current adapter position rather than the bound
                            // position, then rebinds every row. Example: row 2 is selected and row
                            // 5 is clicked; selectedPosition becomes 5, row 2 rebinds unchecked,
                            // and row 5 rebinds checked and fires the listener with its string.
                            selectedPosition = holder.getAdapterPosition();
                            notifyDataSetChanged();
                        } else if (selectMode == SelectMode.MULTI) {
                            // MULTI adds or removes the string and updates only this row's icon,
                            // without a rebind.
                            if (selectItems.contains(item)) {
                                selectItems.remove(item);
                                holder.ivCheckState.setBackgroundResource(R.drawable.implus_select_none);
                            } else {
                                selectItems.add(item);
                                holder.ivCheckState.setBackgroundResource(R.drawable.implus_ic_select);
                            }
                            if (selectChangedListener!=null){
                                selectChangedListener.onChanged(selectItems);
                            }
                        }

                    }
                });
            } else {
                // Clears any click listener a recycled holder may carry from an earlier selectable
                // bind.
                holder.itemContentView.setOnClickListener(null);
            }

        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemContentView;

        private TextView tvTime;
        private ImageView ivCheckState;
        private TextView tvWorkOrOffTime;

        ItemHolder(View itemView) {
            super(itemView);
            itemContentView = (RelativeLayout) FindViewUtils.findView(itemView, R.id.rl_item_view);
            tvTime = (TextView) FindViewUtils.findView(itemView, R.id.tv_time);
            ivCheckState = (ImageView) FindViewUtils.findView(itemView, R.id.iv_check_state);
            tvWorkOrOffTime = (TextView) FindViewUtils.findView(itemView, R.id.tv_off_or_work_time);
        }
    }

    public void setSelectChangedListener(OnTimeSelectChangedListener selectChangedListener) {
        this.selectChangedListener = selectChangedListener;
    }

    /**
     * The argument is the adapter's own selectItems list, so later selections also change any list
     * a receiver has kept.
     */
    public interface OnTimeSelectChangedListener {
        void onChanged(List<String> selectItems);
    }
}
