/*
 * Binds a list of gif emotion entries to grid cells in a RecyclerView, where each cell shows the
 * entry's cover image and its description text. The adapter owns the list. updateEmojis replaces
 * the list wholesale and triggers a full refresh. Clicks and long presses on a cell go to a single
 * listener, together with the cell's position and entry. Cover images are loaded through the
 * IMFileDownloader singleton.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.utils.FindViewUtils;
import com.ctrip.implus.kit.view.widget.IMGifImageView;
import com.ctrip.implus.kit.view.widget.customrecyclerview.OnRecyclerViewItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class GifEmotionAdapter extends RecyclerView.Adapter<GifEmotionAdapter.ViewHolder> {
    /**
     * Callers' lists are copied into this list, so later changes to a caller's list do not reach
     * the grid until updateEmojis is called again.
     */
    private List<GifEmotionItemInfo> emotionIcons;
    private Context mContext;
    private OnRecyclerViewItemClickListener<GifEmotionItemInfo> clickListener;

    public GifEmotionAdapter(Context context) {
        mContext = context;
        emotionIcons = new ArrayList<>();
    }

    public void updateEmojis(List< GifEmotionItemInfo > emojiIcons) {
        // A null or empty list is ignored, so the previous items stay on screen and the grid is
        // not cleared.
        if (emojiIcons != null && emojiIcons.size() > 0) {
            emotionIcons.clear();
            emotionIcons.addAll(emojiIcons);
            notifyDataSetChanged();
        }
    }

    public void setClickListener(OnRecyclerViewItemClickListener<GifEmotionItemInfo> clickListener) {
        this.clickListener = clickListener;
    }



    @NonNull
    @Override
    public GifEmotionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mContext)
                .inflate(R.layout.implus_grid_item_emoji_gif, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull final GifEmotionAdapter.ViewHolder holder, final int position) {
        final GifEmotionItemInfo emotion = emotionIcons.get(position);
        if (emotion != null) {
            IMFileDownloader.getInstance().loadEmotionCover(holder.imageView, emotion);
            holder.gifDes.setText(emotion.getDes());
            // Handlers are attached only if a listener is registered when the cell is bound. Cells
            // bound before setClickListener get no handlers until they are bound again.
            if (clickListener != null) {
                holder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position and emotion are captured at bind time, so they describe the
                        // item this cell showed when it was bound.
                        clickListener.onItemClick(view, position, emotion);
                    }
                });

                holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        clickListener.onItemLongClick(v, position, emotion);
                        // Returning true consumes the long press, so the regular click handler
                        // does not also fire.
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return emotionIcons.size();
    }


    static class ViewHolder extends RecyclerView.ViewHolder {
        public IMGifImageView imageView;
        public TextView gifDes;
        public View contentView;

        public ViewHolder(View contentView) {
            super(contentView);
            this.contentView = contentView;
            this.imageView = FindViewUtils.findView(contentView, R.id.iv_emoji_gif);
            this.gifDes = FindViewUtils.findView(contentView, R.id.iv_emoji_des);
        }
    }
}
