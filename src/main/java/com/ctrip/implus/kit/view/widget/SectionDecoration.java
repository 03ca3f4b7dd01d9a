/*
 * Reserves groupHeight px above each row that starts a new group, and in onDrawOver paints a
 * header view over the list for each group among the visible rows. The GroupListener supplies
 * group names by adapter position and the header view to draw. A null name puts a row in no group,
 * so it gets neither space nor a header. Objects are made only through Builder.init(...).build(),
 * which can set groupHeight first.
 */
package com.ctrip.implus.kit.view.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

/**
 * Section headers for a vertical list: the first item of each group (items with the same group
 * name) gets a header view above it, and the current group's header sticks to the top.
 */
public class SectionDecoration extends RecyclerView.ItemDecoration {

    public interface GroupListener {
        String getGroupName(int position);

        View getGroupView(int position);
    }

    private final GroupListener groupListener;
    /**
     * Header height in px; default 80.
     */
    private int groupHeight = 80;

    private SectionDecoration(GroupListener groupListener) {
        this.groupListener = groupListener;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);
        String name = groupListener.getGroupName(pos);
        if (name == null) {
            return;
        }
        // A row whose name differs from the one before it, compared by TextUtils.equals, starts a
        // group and gets the header gap above it.
        if (pos == 0 || isFirstInGroup(pos)) {
            outRect.top = groupHeight;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int itemCount = state.getItemCount();
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        String preGroupName;
        String currentGroupName = null;
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(view);
            preGroupName = currentGroupName;
            currentGroupName = groupListener.getGroupName(position);
            // Only the first visible row of each run of equal names draws a header. The topmost
            // visible row draws one whenever it is named, which makes that header sticky.
            if (currentGroupName == null || TextUtils.equals(currentGroupName, preGroupName)) {
                continue;
            }
            int viewBottom = view.getBottom();
            // Pinning: the header's bottom is kept at or below groupHeight, so the top row's
            // header stays at the list top while its row scrolls past.
            int top = Math.max(groupHeight, view.getTop());
            // The next group's header pushes this one up.
            if (position + 1 < itemCount) {
                String nextGroupName = groupListener.getGroupName(position + 1);
                // When the next row starts another group, the header's bottom follows this row's
                // bottom. With height 80, row top -30 and bottom 40, top becomes 40 and the header
                // is drawn from -40 to 40, sliding off as the next header arrives.
                if (nextGroupName != null && !nextGroupName.equals(currentGroupName) && viewBottom < top) {
                    top = viewBottom;
                }
            }
            View groupView = groupListener.getGroupView(position);
            if (groupView == null) {
                continue;
            }
            // The header view is sized and laid out on every draw, exactly to the list's inner
            // width by groupHeight, because it is drawn straight onto the canvas rather than laid
            // out by the list.
            groupView.setLayoutParams(new RecyclerView.LayoutParams(right - left, groupHeight));
            groupView.measure(View.MeasureSpec.makeMeasureSpec(right - left, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(groupHeight, View.MeasureSpec.EXACTLY));
            groupView.layout(left, 0, right, groupHeight);
            c.save();
            // Shifts the canvas so the header, laid out at y 0, ends at top. save/restore keeps
            // the shift from reaching the next header.
            c.translate(left, top - groupHeight);
            groupView.draw(c);
            c.restore();
        }
    }

    private boolean isFirstInGroup(int pos) {
        if (pos == 0) {
            return true;
        }
        String prevGroupId = groupListener.getGroupName(pos - 1);
        String groupId = groupListener.getGroupName(pos);
        return !TextUtils.equals(prevGroupId, groupId);
    }

    public static class Builder {
        private final SectionDecoration mDecoration;

        private Builder(GroupListener groupListener) {
            mDecoration = new SectionDecoration(groupListener);
        }

        public static Builder init(GroupListener groupListener) {
            return new Builder(groupListener);
        }

        public Builder setGroupHeight(int groupHeight) {
            mDecoration.groupHeight = groupHeight;
            return this;
        }

        public SectionDecoration build() {
            return mDecoration;
        }
    }
}
