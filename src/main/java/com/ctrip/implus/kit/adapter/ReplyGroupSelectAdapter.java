/*
 * Lists fast-reply groups for single selection and appends one extra footer row for adding a
 * group. selectedPosition is the shared state: a row tap stores the row's adapter position and
 * redraws everything, and that redraw marks the matching row and sends its group through
 * OnGroupSelectChangedListener. A tap on the footer goes to OnPlaceHolderClickListener instead.
 * getItemViewType tells the row kinds apart, returning the footer type only for the position just
 * past the data.
 */
package com.ctrip.implus.kit.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.network.model.FastReplyGroup;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.ArrayList;
import java.util.List;

public class ReplyGroupSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The two values only need to differ. onCreateViewHolder compares viewType against TYPE_FOOTER
     * and treats anything else as an item.
     */
    private static final int TYPE_ITEM = 256478;
    private static final int TYPE_FOOTER = 9621147;
    private List<FastReplyGroup> dataList = new ArrayList<>();
    /**
     * -1 means nothing is selected, because it matches no row position.
     */
    private int selectedPosition = -1;
    private OnPlaceHolderClickListener placeHolderClickListener;
    private OnGroupSelectChangedListener selectChangedListener;
    /**
     * Holds at most one group and is refilled whenever the selected row is bound. The same list
     * instance is passed to the listener each time.
     */
    private List<FastReplyGroup> selectItems = new ArrayList<>();

    /**
     * The list must be non-null. The stored selection position is kept, so after the data changes
     * it may point at a different group.
     */
    public void updateDataList(List<FastReplyGroup> list) {
        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Only stores the position. The check mark and the listener call appear when that row is next
     * bound.
     */
    public void updateSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder itemHolder;
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.implus_recycle_item_footer_add_group, parent, false);
            itemHolder = new FooterHolder(view);
        } else {
            View view = LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.implus_recycle_item_reply_group_select, parent, false);
            itemHolder = new ItemHolder(view);
        }
        return itemHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The footer has no data to bind, so it only gets a click listener.
        if (holder instanceof FooterHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (placeHolderClickListener != null) {
                        placeHolderClickListener.onClick();
                    }
                }
            });
        } else {
            // Only positions below dataList.size() are items, so this index is always inside the
            // data list.
            final FastReplyGroup item = dataList.get(position);
            if (item != null) {
                ItemHolder itemHolder = (ItemHolder) holder;
                // The listener is called during binding, so it fires every time the selected row
                // is bound. That includes rebinds after scrolling or notifyDataSetChanged, not
                // only changes of choice.
                if (selectedPosition == position) {
                    itemHolder.ivCheckState.setVisibility(View.VISIBLE);
                    selectItems.clear();
                    selectItems.add(item);
                    if (selectChangedListener != null) {
                        selectChangedListener.onChanged(selectItems);
                    }
                } else {
                    itemHolder.ivCheckState.setVisibility(View.GONE);
                }
                itemHolder.tvGroupName.setText(item.getName());
                itemHolder.itemContentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition read at click time gives the row's current position,
                        // not the one captured at bind. The full refresh then unmarks the old row
                        // and marks the new one.
                        selectedPosition = holder.getAdapterPosition();
                        notifyDataSetChanged();
                    }
                });
            }

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 groups, positions 0 to 2 are items and position 3 is the footer.
        if (position == dataList.size()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row is counted for the footer, so an empty data list still shows the footer on
        // its own.
        return dataList.size() + 1;
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemContentView;
        private TextView tvGroupName;
        private ImageView ivCheckState;

        ItemHolder(View itemView) {
            super(itemView);
            itemContentView = (LinearLayout) FindViewUtils.findView(itemView, R.id.ll_item_view);
            tvGroupName = (TextView) FindViewUtils.findView(itemView, R.id.tv_group_name);
            ivCheckState = (ImageView) FindViewUtils.findView(itemView, R.id.iv_check_state);
        }
    }

    /**
     * Holds no views of its own. Its click listener is attached to itemView in onBindViewHolder.
     */
    static class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);

        }
    }

    public void setSelectChangedListener(OnGroupSelectChangedListener selectChangedListener) {
        this.selectChangedListener = selectChangedListener;
    }

    public void setPlaceHolderClickListener(OnPlaceHolderClickListener placeHolderClickListener) {
        this.placeHolderClickListener = placeHolderClickListener;
    }

    public interface OnGroupSelectChangedListener {
        void onChanged(List<FastReplyGroup> list);
    }

    public interface OnPlaceHolderClickListener {
        void onClick();
    }

}
