/*
 * Maps adapter positions onto three row kinds: an optional header at position 0, the data rows,
 * and an optional footer after them. Data indexes are offset by headerCount. Subclasses supply the
 * row holder and the binding, and may supply a header view, which getHeader creates lazily. Header
 * and footer rows use FixedViewHolder and skip binding. Data rows get click handlers that work out
 * their index at tap time. Toggling refresh or load-more changes the row count and redraws the
 * whole list.
 */
package com.ctrip.implus.kit.view.widget.customrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of CustomRecyclerView: rows inflated from one layout and bound by the subclass, with an
 * optional pull-refresh header as the first row (when isPullRefreshHeader and pull-refresh are on
 * and getHeaderView gives a view) and a footer as the last row while load-more is on. Positions
 * handed to the subclass and to the click listener are indexes in the data list.
 */
public abstract class CustomRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header and footer types are distinct negative values, apart from TYPE_ITEM 0.
     */
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_HEADER = -100;
    public static final int TYPE_FOOTER = -101;

    protected Context mContext;
    private final int layoutId;
    /**
     * Owned list. setDataList copies into it, but getDataList returns this same list, so edits
     * made through it, such as the drag helper's swaps, change the rows directly.
     */
    private final List<T> dataList = new ArrayList<>();
    private boolean pullRefreshEnable = true;
    private boolean pullLoadMoreEnable = false;
    private OnRecyclerViewItemClickListener<T> onRecyclerViewItemClickListener;
    private OnRecyclerViewRefreshListener onRecyclerViewRefreshListener;
    /**
     * Cached header view, created once by getHeader and reused for every header holder.
     */
    private View headerView;

    public CustomRecyclerViewAdapter(int layoutId, Context context) {
        this.layoutId = layoutId;
        this.mContext = context;
    }

    public abstract RecyclerView.ViewHolder setItemViewHolder(View itemView);

    public abstract void initItemView(RecyclerView.ViewHolder itemHolder, int position, T item);

    /**
     * Whether this list shows a pull-refresh header as its first row.
     */
    public abstract boolean isPullRefreshHeader();

    protected View getHeaderView(Context context) {
        return null;
    }

    protected View getFooterView(Context context) {
        return new RecyclerViewFooter(context);
    }

    /**
     * The header row's view, created on first use; null when this list has none.
     */
    public View getHeader() {
        if (headerView == null && isPullRefreshHeader()) {
            headerView = getHeaderView(mContext);
        }
        return headerView;
    }

    private int headerCount() {
        // The header counts only while pull-refresh is on and a header view exists; calling
        // getHeader here may create it.
        return pullRefreshEnable && getHeader() != null ? 1 : 0;
    }

    private int footerCount() {
        return pullLoadMoreEnable ? 1 : 0;
    }

    public boolean isPullRefreshEnable() {
        return pullRefreshEnable;
    }

    public void setPullRefreshEnable(boolean enable) {
        if (pullRefreshEnable != enable) {
            pullRefreshEnable = enable;
            notifyDataSetChanged();
        }
    }

    public boolean getPullLoadMoreEnable() {
        return pullLoadMoreEnable;
    }

    public void setPullLoadMoreEnable(boolean enable) {
        if (pullLoadMoreEnable != enable) {
            pullLoadMoreEnable = enable;
            notifyDataSetChanged();
        }
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener<T> listener) {
        this.onRecyclerViewItemClickListener = listener;
    }

    public OnRecyclerViewItemClickListener<T> getOnRecyclerViewItemClickListener() {
        return onRecyclerViewItemClickListener;
    }

    /**
     * A tap on the footer row asks this listener for more.
     */
    public void setOnRecyclerViewRefreshListener(OnRecyclerViewRefreshListener listener) {
        this.onRecyclerViewRefreshListener = listener;
    }

    public List<T> getDataList() {
        return dataList;
    }

    /**
     * Replaces the rows with a copy of list (null empties the list) and redraws.
     */
    public void setDataList(List<T> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public T getObject(int position) {
        if (position >= 0 && position < dataList.size()) {
            return dataList.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // For example, with the header on, 3 items and load-more on: 1 + 3 + 1 = 5 rows, with the
        // header at 0, data at 1 to 3 and the footer at 4.
        return headerCount() + dataList.size() + footerCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        // Every position at or past the end of the data is the footer, which exists only when
        // footerCount is 1.
        if (position >= headerCount() + dataList.size()) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // The single header view may still be attached to a parent from an earlier holder. It
            // is removed first because a view can have only one parent.
            return new FixedViewHolder(detach(getHeader()));
        }
        if (viewType == TYPE_FOOTER) {
            // Each holder gets a new footer view, and a tap on it calls onLoadMore when a refresh
            // listener is set.
            View footer = getFooterView(parent.getContext());
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onRecyclerViewRefreshListener != null) {
                        onRecyclerViewRefreshListener.onLoadMore();
                    }
                }
            });
            return new FixedViewHolder(footer);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        // Subclass holders must not be FixedViewHolder, or onBindViewHolder skips them.
        return setItemViewHolder(itemView);
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FixedViewHolder) {
            return;
        }
        // Data index for binding; with a header, position 3 binds item 2.
        final int index = position - headerCount();
        final T item = getObject(index);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerViewItemClickListener != null) {
                    // The index is worked out again at tap time from the holder's current
                    // position, so a row that moved after binding still reports the right item. An
                    // unplaced holder gives a negative index and a null model.
                    int pos = holder.getAdapterPosition() - headerCount();
                    onRecyclerViewItemClickListener.onItemClick(v, pos, getObject(pos));
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onRecyclerViewItemClickListener != null) {
                    int pos = holder.getAdapterPosition() - headerCount();
                    onRecyclerViewItemClickListener.onItemLongClick(v, pos, getObject(pos));
                    // The long press is consumed only when a listener is set; otherwise it returns
                    // false and is not consumed.
                    return true;
                }
                return false;
            }
        });
        initItemView(holder, index, item);
    }

    /**
     * Holder of the header and footer rows, which need no binding.
     */
    public static class FixedViewHolder extends RecyclerView.ViewHolder {
        public FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
