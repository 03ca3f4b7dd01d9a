/*
 * Tracks which adapter positions have their swipe row open, so a recycled row view shows the state
 * of the position it is now bound to. bind finds the SwipeLayout in the row, attaches one
 * PositionListener per layout the first time, restores open or closed without animation, then
 * points the listener at the new position. The listener's onOpen and onClose keep openPositions in
 * step with user swipes, and closeAll clears the record and animates every layout ever bound shut.
 */
package com.ctrip.implus.kit.view.widget.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter whose rows hold a SwipeLayout. Subclasses call mItemManger.bind in
 * onBindViewHolder, so the open rows are remembered by position across view recycling.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected final ItemManager mItemManger = new ItemManager();

    /**
     * Id of the SwipeLayout inside the row at position.
     */
    public abstract int getSwipeLayoutResourceId(int position);

    /**
     * Returns a copy, so callers can't change the tracked positions through it.
     */
    public List<Integer> getOpenItems() {
        return new ArrayList<>(mItemManger.openPositions);
    }

    public void closeAllItems() {
        mItemManger.closeAll();
    }

    public class ItemManager {
        /**
         * Positions are stored rather than views because views are reused for other positions
         * while scrolling.
         */
        private final List<Integer> openPositions = new ArrayList<>();
        /**
         * Every layout ever bound, each added once; closeAll walks this list.
         */
        private final List<SwipeLayout> shownLayouts = new ArrayList<>();

        public void bind(View view, int position) {
            // If the row has no view with that id, or it isn't a SwipeLayout, the row is left
            // unbound.
            View found = view.findViewById(getSwipeLayoutResourceId(position));
            if (!(found instanceof SwipeLayout)) {
                return;
            }
            final SwipeLayout layout = (SwipeLayout) found;
            // The listener is kept in the layout's tag under the same id, so a recycled view
            // reuses its listener instead of gaining a second one.
            PositionListener listener = (PositionListener) layout.getTag(getSwipeLayoutResourceId(position));
            if (listener == null) {
                listener = new PositionListener();
                layout.addSwipeListener(listener);
                layout.setTag(getSwipeLayoutResourceId(position), listener);
                shownLayouts.add(layout);
            }
            // The position is set before the state is restored, so the restore records nothing new.
            listener.position = -1;
            if (openPositions.contains(position)) {
                layout.open(false);
            } else {
                layout.close(false);
            }
            // Only after the restore does the listener follow this position, so later user swipes
            // are recorded against it.
            listener.position = position;
        }

        void closeAll() {
            // Cleared first; the close calls below then fire onClose, whose remove finds nothing.
            openPositions.clear();
            for (SwipeLayout layout : shownLayouts) {
                layout.close(true);
            }
        }

        private class PositionListener implements SwipeLayout.SwipeListener {
            int position = -1;

            @Override
            public void onOpen(SwipeLayout layout) {
                // The contains check keeps each position in the list at most once.
                if (position >= 0 && !openPositions.contains(position)) {
                    openPositions.add(position);
                }
            }

            @Override
            public void onClose(SwipeLayout layout) {
                if (position >= 0) {
                    // Integer.valueOf selects remove(Object) instead of remove(int), which would
                    // remove by index.
                    openPositions.remove(Integer.valueOf(position));
                }
            }
        }
    }
}
