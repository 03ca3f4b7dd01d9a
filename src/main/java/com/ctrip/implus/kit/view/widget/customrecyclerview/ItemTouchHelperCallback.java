/*
 * Lets rows be dragged to new places by swapping entries of the adapter's own data list as each
 * onMove step arrives. After the drop, clearView hands the reordered list to UpdateSortListener if
 * the last step changed position. fromPos and toPos carry that last step between the callbacks and
 * are reset after reporting. FixedViewHolder rows cannot move, and swiping is off.
 */
package com.ctrip.implus.kit.view.widget.customrecyclerview;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import java.util.Collections;
import java.util.List;

/**
 * Drag-to-reorder for a CustomRecyclerViewAdapter without header row. setRecyclerAdapter must be
 * called first. The new order is reported once, when a drag that moved a row ends.
 */
public class ItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private CustomRecyclerViewAdapter adapter;
    private UpdateSortListener updateSortListener;
    /**
     * Ends of the latest onMove step; both are 0 when nothing has moved since the last report.
     */
    private int fromPos, toPos;

    public void setRecyclerAdapter(CustomRecyclerViewAdapter adapter) {
        this.adapter = adapter;
    }

    public void setUpdateSortListener(UpdateSortListener updateSortListener) {
        this.updateSortListener = updateSortListener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The footer row can't be dragged; swiping is off everywhere.
        if (viewHolder instanceof CustomRecyclerViewAdapter.FixedViewHolder) {
            return makeMovementFlags(0, 0);
        } else if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // Grids allow moves in all four directions; other layouts allow only up and down.
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        List dataList = adapter.getDataList();
        // Positions are used directly as data indexes. This check rejects a target at or past the
        // end of the data, such as the footer.
        if (toPosition < dataList.size() && fromPosition < dataList.size()) {
            // Adjacent swaps move the row one step at a time. Going from 1 to 4 swaps (1,2), (2,3)
            // and (3,4), so the item ends at 4 and rows 2 to 4 move up one.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(dataList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(dataList, i, i - 1);
                }
            }
            fromPos = fromPosition;
            toPos = toPosition;
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder != null) {
            // Light grey marks the row while it is held; clearView sets it to white on release.
            viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        viewHolder.itemView.setBackgroundColor(Color.WHITE);
        if (fromPos != toPos) {
            if (updateSortListener != null) {
                updateSortListener.updateSort(adapter.getDataList());
            }
            toPos = 0;
            fromPos = 0;
        }
    }

    public interface UpdateSortListener<T> {
        void updateSort(List<T> array);
    }
}
