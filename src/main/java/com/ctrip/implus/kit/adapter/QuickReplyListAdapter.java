/*
 * Lists quick-reply strings and passes the tapped string to an OnItemClickListener. The adapter
 * keeps its own copy of the strings and inflates rows with the context held by ContextHolder, not
 * the parent's context.
 */
package com.ctrip.implus.kit.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.lib.utils.ContextHolder;

import java.util.ArrayList;
import java.util.List;

public class QuickReplyListAdapter extends RecyclerView.Adapter<QuickReplyListAdapter.ItemHolder> {
    private List<String> dataList = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    /**
     * Clearing comes first, so a null argument empties the list instead of being ignored. Null
     * entries inside the list are kept and counted as rows.
     */
    public void updateDataList(List<String> dataList) {
        this.dataList.clear();
        if (dataList != null) {
            this.dataList.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.implus_recycle_item_reply, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int posion) {
        final String content = dataList.get(posion);
        // A null entry is counted but not bound, so its row keeps whatever text and click listener
        // an earlier bind set.
        if (content != null) {
            itemHolder.tvContent.setText(content);
            // The whole row area is clickable. content is captured as final, so the listener sends
            // the value bound here.
            itemHolder.itemContentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(content);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemContentView;
        private TextView tvContent;

        ItemHolder(View itemView) {
            super(itemView);
            itemContentView = (RelativeLayout) FindViewUtils.findView(itemView, R.id.rl_item_view);
            tvContent = (TextView) FindViewUtils.findView(itemView, R.id.tv_content);
        }
    }

    /**
     * Receives the exact string shown in the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(String content);
    }
}
