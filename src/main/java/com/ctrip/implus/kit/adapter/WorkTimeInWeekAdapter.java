/*
 * Lists WorkTimeModel entries, one row per model, each showing a week label and two working time
 * ranges formatted as start - end. Taps on either range or on the delete view are passed to an
 * ItemClickListener together with that row's model. updateWorkTime replaces the rows and refreshes
 * the list. setIsSupportEdit triggers no refresh, so it affects only rows bound afterwards.
 */
package com.ctrip.implus.kit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.model.WorkTimeModel;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.ArrayList;
import java.util.List;

public class WorkTimeInWeekAdapter extends RecyclerView.Adapter<WorkTimeInWeekAdapter.ItemHolder> {
    private List<WorkTimeModel> workTimeList;
    private boolean isSupportEdit;
    private ItemClickListener itemClickListener;


    public WorkTimeInWeekAdapter(Context context) {
        workTimeList = new ArrayList<>();
    }

    /**
     * Copies the models into the adapter's own list before notifying.
     */
    public void updateWorkTime(List<WorkTimeModel> workTime) {
        workTimeList.clear();
        workTimeList.addAll(workTime);
        notifyDataSetChanged();
    }


    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setIsSupportEdit(boolean isSupportEdit) {
        this.isSupportEdit = isSupportEdit;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.implus_recycle_item_work_time, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final WorkTimeModel time = workTimeList.get(position);
        // A null model leaves the row's views as inflated or as last bound.
        if (time != null) {
            holder.workTimeWeekView.setText(time.getWeek());
            //工作时间段1
            holder.timeViewSectionA.setText(String.format("%s - %s", time.getWorkTimeA(), time.getOffWorkTimeA()));

            //工作时间段2
            if (time.getWorkTimeB() != null && time.getOffWorkTimeB() != null) {
                // The second range needs both ends; for example, 13:00 and 18:00 give "13:00 -
                // 18:00", while a null on either side shows "00:00 - 00:00".
                holder.timeViewSectionB.setText(String.format("%s - %s", time.getWorkTimeB(), time.getOffWorkTimeB()));
            } else {
                holder.timeViewSectionB.setText(String.format("%s - %s", "00:00", "00:00"));
            }

            // Listeners are rebuilt on each bind so they carry this row's model. The null check
            // runs at tap time, so a listener set after binding still receives taps.
            holder.timeViewSectionA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onSectionTimeAClick(time);
                    }
                }
            });

            holder.timeViewSectionB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onSectionTimeBClick(time);
                    }
                }
            });

            // With editing off, the delete view is hidden. With editing on, this bind leaves its
            // visibility unchanged and only sets the tap handler.
            if (isSupportEdit) {
                holder.deleteTimeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onDeleteItemClick(time);
                        }

                    }
                });
            } else {
                holder.deleteTimeView.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public int getItemCount() {
        return workTimeList.size();
    }

    /**
     * Holds the row's four views, found once when the row is inflated.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        private TextView workTimeWeekView;
        private TextView timeViewSectionA;
        private TextView timeViewSectionB;
        private TextView deleteTimeView;


        public ItemHolder(View itemView) {
            super(itemView);
            workTimeWeekView = (TextView) FindViewUtils.findView(itemView, R.id.tv_work_time_week);
            timeViewSectionA = (TextView) FindViewUtils.findView(itemView, R.id.tv_work_time_section_a);
            timeViewSectionB = (TextView) FindViewUtils.findView(itemView, R.id.tv_work_time_section_b);
            deleteTimeView = (TextView) FindViewUtils.findView(itemView, R.id.iv_delete_work_time);

        }
    }

    /**
     * Each callback receives the WorkTimeModel of the tapped row.
     */
    public interface ItemClickListener {
        void onSectionTimeAClick(WorkTimeModel time);

        void onSectionTimeBClick(WorkTimeModel time);

        void onDeleteItemClick(WorkTimeModel time);
    }
}
