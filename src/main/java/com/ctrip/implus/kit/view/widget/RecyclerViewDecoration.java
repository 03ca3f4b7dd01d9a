/*
 * Reserves space below list rows and paints a filled bar into it with one shared Paint, whose
 * colour setColor changes. getItemOffsets and onDraw both ask hasDivider, so space is reserved
 * exactly where a bar is drawn.
 */
package com.ctrip.implus.kit.view.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider of a vertical list: a line of the given size and colour below each item, inset on the
 * left by the padding. With showLast false the last item gets no divider.
 */
public class RecyclerViewDecoration extends RecyclerView.ItemDecoration {

    private final boolean showLast;
    private int size = 1;
    private int padding = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RecyclerViewDecoration() {
        this(true);
    }

    public RecyclerViewDecoration(boolean showLast) {
        this.showLast = showLast;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffdddddd);
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        if (showLast) {
            return true;
        }
        // With showLast off, only the row at the last adapter position is skipped. A missing
        // adapter, or an unplaced row at position -1, still gets a divider.
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        return adapter == null || position < adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom inset is set, so rows sit size px apart.
        outRect.set(0, 0, 0, hasDivider(view, parent) ? size : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft() + padding;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the row's translation keeps the bar under the row while it animates. For
            // example, bottom 100, margin 0 and size 1 paint y 100 to 101.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + size, paint);
        }
    }
}
