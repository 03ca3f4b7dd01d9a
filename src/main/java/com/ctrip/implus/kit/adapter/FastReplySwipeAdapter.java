/*
 * Shows quick replies as swipeable rows, followed by a single drag-tip footer row that is always
 * present. A row's main area opens the reply for editing. The buttons revealed by swiping trigger
 * move or delete, and all three actions go through ExpandClickListener with the reply itself.
 * Swipe handling is inherited from RecyclerSwipeAdapter, which gets each row with its position
 * through mItemManger. The swipe layout id comes from getSwipeLayoutResourceId.
 */
package com.ctrip.implus.kit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.customrecyclerview.RecyclerViewFooterDragTip;
import com.ctrip.implus.kit.view.widget.swipe.RecyclerSwipeAdapter;
import com.ctrip.implus.kit.view.widget.swipe.SwipeLayout;
import com.ctrip.implus.lib.network.model.FastReplyContent;

import java.util.ArrayList;
import java.util.List;

public class FastReplySwipeAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {
    /**
     * These values only need to differ from each other; getItemViewType and onCreateViewHolder
     * compare against them.
     */
    private static final int TYPE_FOOTER = 9621112;
    private static final int TYPE_ITEM = 256472;
    private LayoutInflater mInflater;
    private List<FastReplyContent> dataList;
    private ExpandClickListener expandClickListener;

    public FastReplySwipeAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        dataList = new ArrayList<>();
    }

    /**
     * Live list: changes made through it show only after a notify call.
     */
    public List<FastReplyContent> getDataList() {
        return dataList;
    }

    public void setDataList(List<FastReplyContent> dataList) {
        // A null input leaves an empty list, so only the footer row remains.
        this.dataList.clear();
        if (null != dataList) {
            this.dataList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    public void setExpandClickListener(ExpandClickListener expandClickListener) {
        this.expandClickListener = expandClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TYPE_FOOTER) {
            // The footer is built in code rather than inflated, and needs no data.
            View footerView = new RecyclerViewFooterDragTip(parent.getContext());
            viewHolder = new SwipeFooterHolder(footerView);
        } else {
            View view = mInflater.inflate(R.layout.implus_recycle_item_fast_reply_swipe, parent, false);
            viewHolder = new ItemSwipeHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The footer sits at position dataList.size(), which would be out of range for
        // dataList.get, so it is skipped.
        if (!(viewHolder instanceof SwipeFooterHolder)) {
            final ItemSwipeHolder holder = (ItemSwipeHolder) viewHolder;
            final FastReplyContent item = dataList.get(position);
            if (item != null) {
                holder.groupName.setText(item.getContent());
                // Set again on every bind because holders are recycled.
                holder.swipeLayout.setSwipeEnabled(true);
                // Passes the row and its current position to the inherited mItemManger on every
                // bind, since a recycled holder may have shown another position before.
                mItemManger.bind(holder.itemView, position);

                // 点击 Item 回调
                holder.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (expandClickListener != null) {
                            expandClickListener.onReplyEdit(item);
                        }
                    }
                });

                holder.moveReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (expandClickListener != null) {
                            expandClickListener.onReplyMove(item);
                        }
                    }
                });

                holder.deleteReply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (expandClickListener != null) {
                            expandClickListener.onReplyDelete(item);
                        }
                    }
                });
            }
        }

    }

    @Override
    public int getItemCount() {
        // One extra row for the footer: 3 replies give 4 rows, and an empty list gives 1.
        return dataList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always last; with 3 replies, position 3 is the footer and positions 0 to 2
        // are items.
        return position == dataList.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The same id for every row, matching the SwipeLayout looked up in ItemSwipeHolder.
        return R.id.swipe_list;
    }

    public static class ItemSwipeHolder extends RecyclerView.ViewHolder {
        public LinearLayout item;
        /**
         * Swiping is switched on for each bound row in onBindViewHolder.
         */
        SwipeLayout swipeLayout;
        TextView groupName;
        LinearLayout moveReply;
        LinearLayout deleteReply;

        public ItemSwipeHolder(View itemView) {
            super(itemView);
            item = (LinearLayout) itemView.findViewById(R.id.ll_fast_reply);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe_list);
            groupName = (TextView) FindViewUtils.findView(itemView, R.id.tv_fast_reply_content_name);
            moveReply = (LinearLayout) FindViewUtils.findView(itemView, R.id.ll_reply_move);
            deleteReply = (LinearLayout) FindViewUtils.findView(itemView, R.id.ll_reply_delete);
        }
    }

    public static class SwipeFooterHolder extends RecyclerView.ViewHolder {

        /**
         * Holds only the footer view; no fields are bound.
         */
        public SwipeFooterHolder(View itemView) {
            super(itemView);
        }
    }

    public interface ExpandClickListener {
        void onReplyMove(FastReplyContent fastReplyContent);

        void onReplyEdit(FastReplyContent fastReplyContent);

        void onReplyDelete(FastReplyContent fastReplyContent);
    }

}
