/*
 * RecyclerView adapter for a single grid page of classic emoji. It keeps its own list, which
 * updateEmojis fills. onBindViewHolder shows each item either as its emoji text or, for code -1,
 * as a delete icon. Clicks and long clicks are forwarded to the listener together with the bound
 * position and item.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ClassicEmojiAdapter extends RecyclerView.Adapter<ClassicEmojiAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Starts empty, so getItemCount is 0 until updateEmojis receives data.
     */
    private List<ClassicEmojiItemInfo> emojicons;
    private OnRecyclerViewItemClickListener<ClassicEmojiItemInfo> clickListener;

    public ClassicEmojiAdapter(Context context) {
        mContext = context;
        emojicons = new ArrayList<>();
    }

    /**
     * 显示当前选择分类的表情
     *
     * @param emojis
     */
    public void updateEmojis(List<ClassicEmojiItemInfo> emojis) {
        // A null or empty list is ignored and the current items stay. Otherwise the contents are
        // replaced as a whole and the entire list is refreshed.
        if (emojis != null && emojis.size() > 0) {
            emojicons.clear();
            emojicons.addAll(emojis);
            notifyDataSetChanged();
        }
    }

    /**
     * Binding checks the listener, so a listener set later only reaches holders bound after that
     * point.
     */
    public void setClickListener(OnRecyclerViewItemClickListener<ClassicEmojiItemInfo> clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.implus_grid_item_emoji_classic, parent, false);
        ViewHolder mViewHolder = new ViewHolder(convertView);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final ClassicEmojiItemInfo info = emojicons.get(position);
        // A null entry leaves the recycled holder showing whatever it last displayed.
        if (info != null) {
            // code -1 marks the delete button
            if (info.getCode() == -1) {
                // Both visibilities are set on every bind because a holder can be reused between a
                // delete slot and a normal emoji.
                holder.textview.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageResource(R.drawable.implus_common_sym_keyboard_delete);
            } else {
                holder.imageView.setVisibility(View.GONE);
                holder.textview.setVisibility(View.VISIBLE);
                holder.textview.setText(info.getValue());
            }
            if (clickListener != null) {
                // Each handler captures the position at bind time. The long-click handler returns
                // true, which consumes the event so no plain click follows.
                holder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.onItemClick(view, position, info);
                    }
                });
                holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        clickListener.onItemLongClick(view, position, info);
                        return true;
                    }
                });
            }

        }

    }


    @Override
    public int getItemCount() {
        return emojicons.size();
    }


    /**
     * contentView is the item's root view, and it is the view that receives the click handlers.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public View contentView;
        public ImageView imageView;
        public TextView textview;

        public ViewHolder(View itemView) {
            super(itemView);
            contentView = itemView;
            textview = FindViewUtils.findView(itemView, R.id.tv_emoji_item);
            imageView = FindViewUtils.findView(itemView, R.id.iv_emoji_delete);
        }
    }
}
