/*
 * Drag-to-reorder support for a RecyclerView backed by FastReplySwipeAdapter. getMovementFlags
 * disables swiping and blocks the footer row from moving. It allows dragging in four directions in
 * a grid and only up and down in a list. Each onMove step reorders the adapter's data list in
 * place and records the step's positions. When the gesture ends, clearView restores the background
 * and hands the reordered list to UpdateSortListener if the last step changed a position.
 * setRecyclerAdapter must be called before any drag, since onMove and clearView read the adapter.
 */
package com.ctrip.implus.kit.view.widget.swipe;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.ctrip.implus.kit.adapter.FastReplySwipeAdapter;

import java.util.Collections;
import java.util.List;

public class SwipeItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private FastReplySwipeAdapter adapter;
    private UpdateSortListener updateSortListener;
    /**
     * Positions of the latest onMove step; clearView resets both to 0 after reporting, so equal
     * values mean there is nothing to report.
     */
    private int fromPos,toPos;
    public void setRecyclerAdapter(FastReplySwipeAdapter adapter) {
        this.adapter = adapter;
    }

    public void setUpdateSortListener(UpdateSortListener updateSortListener) {
        this.updateSortListener = updateSortListener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        //第一个参数是拖动方向，第二个参数是滑动方向，这里设置为0，代表禁用滑动
        if (viewHolder instanceof FastReplySwipeAdapter.SwipeFooterHolder) {
            return makeMovementFlags(0, 0);
        } else if (recyclerView.getLayoutManager() instanceof GridLayoutManager) { //不在footer
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;//上下左右拖动。
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();  //得到拖动ViewHolder的位置
        int toPosition = target.getAdapterPosition();
        // Positions at or past the data list's size have no data entry, so the move is refused and
        // false is returned.
        if (toPosition < adapter.getDataList().size() && fromPosition < adapter.getDataList().size()) {
            // Adjacent swaps shift the items between the two positions by one. Example: moving 1
            // to 4 swaps (1,2), (2,3), (3,4), so the item lands at 4 and the former items 2–4 move
            // up to 1–3.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(adapter.getDataList(), i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(adapter.getDataList(), i, i - 1);
                }
            }
            fromPos = fromPosition;
            toPos = toPosition;
            // Notified after the list is changed so the view animates the same move the data made.
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }else{
            return false;
        }
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        int position = viewHolder.getAdapterPosition();  //获取列表position
        adapter.notifyItemRemoved(position);
        adapter.getDataList().remove(position);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Tints only when a drag or swipe starts. ItemSwipeHolder tints its item view instead of
        // itemView, and clearView restores the same view.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            //滑动或拖动时，改变颜色
            if (viewHolder instanceof FastReplySwipeAdapter.ItemSwipeHolder) {
                ((FastReplySwipeAdapter.ItemSwipeHolder) viewHolder).item.setBackgroundColor(Color.LTGRAY);
            } else {
                viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
            }
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        //拖动或滑动结束后颜色恢复
        if (viewHolder instanceof FastReplySwipeAdapter.ItemSwipeHolder) {
            ((FastReplySwipeAdapter.ItemSwipeHolder) viewHolder).item.setBackgroundColor(Color.WHITE);
        } else {
            viewHolder.itemView.setBackgroundColor(Color.WHITE);
        }
        // Reports the whole data list, not just the moved entry. It then clears both positions so
        // the next gesture starts with nothing pending.
        if(fromPos != toPos){
            if(updateSortListener != null){
                updateSortListener.updateSort(adapter.getDataList());
            }
            toPos = 0;
            fromPos = 0;
        }

    }

    /**
     * Generic callback given the adapter's data list after a reorder; the type argument is not
     * checked here.
     */
    public interface UpdateSortListener<T>{
        void updateSort(List<T> array);
    }
}
