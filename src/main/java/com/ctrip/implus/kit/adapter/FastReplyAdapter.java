/*
 * Binds quick-reply texts into rows managed by CustomRecyclerViewAdapter. The subclass supplies
 * the row holder and fills in the text. It also turns off the pull-refresh header and uses a
 * drag-tip footer. Tapping a row passes its item to onReplyEdit.
 */
package com.ctrip.implus.kit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.customrecyclerview.CustomRecyclerViewAdapter;
import com.ctrip.implus.kit.view.widget.customrecyclerview.RecyclerViewFooterDragTip;
import com.ctrip.implus.lib.network.model.FastReplyContent;

public class FastReplyAdapter extends CustomRecyclerViewAdapter<FastReplyContent> {
    private ExpandClickListener expandClickListener;

    public FastReplyAdapter(int state, Context context) {
        super(state, context);
    }

    public void setExpandClickListener(ExpandClickListener expandClickListener) {
        this.expandClickListener = expandClickListener;
    }

    @Override
    public RecyclerView.ViewHolder setItemViewHolder(View v) {
        return new ItemHolder(v);
    }

    @Override
    public void initItemView(RecyclerView.ViewHolder itemHolder, int posion, final FastReplyContent item) {
        ItemHolder holder = (ItemHolder) itemHolder;
        // A null item leaves the recycled row with its earlier text and click handler.
        if (item != null) {
            holder.groupName.setText(item.getContent());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expandClickListener != null) {
                        // Only the edit callback fires from this adapter; move and delete belong
                        // to the shared listener interface.
                        expandClickListener.onReplyEdit(item);
                    }
                }
            });
        }
    }

    @Override
    public boolean isPullRefreshHeader() {
        // Returning false means no pull-to-refresh header row is added.
        return false;
    }

    @Override
    protected View getFooterView(Context context) {
        return new RecyclerViewFooterDragTip(context);
    }

    /**
     * Each callback receives the tapped FastReplyContent itself rather than its position.
     */
    public interface ExpandClickListener {
        void onReplyMove(FastReplyContent fastReplyContent);

        void onReplyEdit(FastReplyContent fastReplyContent);

        void onReplyDelete(FastReplyContent fastReplyContent);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        private TextView groupName;

        public ItemHolder(View itemView) {
            super(itemView);
            groupName = (TextView) FindViewUtils.findView(itemView, R.id.tv_fast_reply_content_name);
        }
    }
}
