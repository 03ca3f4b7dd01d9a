/*
 * Feeds a RecyclerView of category icons from a list of models owned by the caller. Each cell is a
 * plain ImageView built in code. Binding sets the icon, the grey highlight from isSelected, and
 * click handlers that forward to one listener. The adapter never changes isSelected itself, so the
 * listener must update the models and notify the adapter for the highlight to move.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ctrip.implus.kit.utils.DensityUtils;

import java.util.List;

/**
 * 表情分类下标栏: one icon cell per emoji category; the selected category gets a grey background.
 */
public class CategoryIndicatorAdapter extends RecyclerView.Adapter<CategoryIndicatorAdapter.IndicatorHolder> {

    public interface OnClickItemListener {
        void onItemClick(View view, int position, List<CategoryIndicatorModel> datas);

        void onItemLongClick(View view, int position, List<CategoryIndicatorModel> datas);
    }

    private final Context context;
    private final List<CategoryIndicatorModel> datas;
    private OnClickItemListener onClickItemListener;

    public CategoryIndicatorAdapter(Context context, List<CategoryIndicatorModel> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        this.onClickItemListener = listener;
    }

    @Override
    public IndicatorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // Each cell is 60dp wide and as tall as the bar, with 8dp padding on every side, e.g.
        // 180px wide with 24px padding at density 3.
        int width = DensityUtils.dp2px(context, 60);
        int padding = DensityUtils.dp2px(context, 8);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new IndicatorHolder(imageView);
    }

    @Override
    public void onBindViewHolder(final IndicatorHolder holder, int position) {
        CategoryIndicatorModel model = datas.get(position);
        holder.icon.setImageDrawable(model.icon);
        // Unselected cells get a fully transparent colour, so a recycled cell drops a grey
        // background left from an earlier bind.
        holder.icon.setBackgroundColor(model.isSelected ? 0xffe5e5e5 : 0x00000000);
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickItemListener != null) {
                    // getAdapterPosition is read at click time rather than using the bound
                    // position, so the index stays right after items move; it can be NO_POSITION
                    // (-1) while a layout is pending.
                    onClickItemListener.onItemClick(v, holder.getAdapterPosition(), datas);
                }
            }
        });
        holder.icon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press so no click follows; without a listener
                // it returns false and the normal click can still run.
                if (onClickItemListener != null) {
                    onClickItemListener.onItemLongClick(v, holder.getAdapterPosition(), datas);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, and onBindViewHolder is then never called.
        return datas == null ? 0 : datas.size();
    }

    static class IndicatorHolder extends RecyclerView.ViewHolder {
        ImageView icon;

        IndicatorHolder(ImageView itemView) {
            super(itemView);
            icon = itemView;
        }
    }
}
