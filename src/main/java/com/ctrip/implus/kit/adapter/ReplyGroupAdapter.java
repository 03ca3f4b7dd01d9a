/*
 * Binds fast-reply groups to rows that show the group name and a localized count of its scripts,
 * on top of CustomRecyclerViewAdapter. It supplies its own ItemHolder, answers false to
 * isPullRefreshHeader and provides a RecyclerViewFooterDragTip as the footer view.
 */
package com.ctrip.implus.kit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.customrecyclerview.CustomRecyclerViewAdapter;
import com.ctrip.implus.kit.view.widget.customrecyclerview.RecyclerViewFooterDragTip;
import com.ctrip.implus.lib.network.model.FastReplyGroup;
import com.ctrip.implus.lib.utils.ContextHolder;

public class ReplyGroupAdapter extends CustomRecyclerViewAdapter<FastReplyGroup> {
    public ReplyGroupAdapter(int layoutId, Context context) {
        super(layoutId, context);
    }

    @Override
    public RecyclerView.ViewHolder setItemViewHolder(View itemView) {
        return new ItemHolder(itemView);
    }

    @Override
    public void initItemView(RecyclerView.ViewHolder itemHolder, int posion, FastReplyGroup item) {
        final ItemHolder holder = (ItemHolder) itemHolder;
        // A null group leaves the row as it was last bound.
        if (item != null) {
            holder.groupName.setText(item.getName());
            // The count fills the localized format string key_implus_some_pair with the script
            // list size, so 3 scripts fill it with 3. A null list clears the text, so a recycled
            // row does not keep an old count.
            if (item.getCustomerScripts() != null) {
                holder.groupSize.setText(String.format(SharkI18NManager.getInstance().getI18NString(ContextHolder.getContext(), R.string.key_implus_some_pair), item.getCustomerScripts().size()));
            } else {
                holder.groupSize.setText("");
            }
        }

    }

    @Override
    public boolean isPullRefreshHeader() {
        return false;
    }

    @Override
    protected View getFooterView(Context context) {
        // A new footer view is created from the given context on each call.
        return new RecyclerViewFooterDragTip(context);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        private TextView groupName;
        private TextView groupSize;

        public ItemHolder(View itemView) {
            super(itemView);
            groupName = (TextView) FindViewUtils.findView(itemView, R.id.tv_fast_reply_group_name);
            groupSize = (TextView) FindViewUtils.findView(itemView, R.id.tv_number_tip);
        }
    }
}
