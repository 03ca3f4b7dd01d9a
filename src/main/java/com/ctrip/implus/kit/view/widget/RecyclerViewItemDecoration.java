/*
 * Adds gaps between RecyclerView items but not along the list's outer edges. Vertical lists get
 * topSpace above every item except the first, and horizontal lists get leftSpace before every item
 * except the first. A grid with itemNumRow columns gets topSpace above every row except the first
 * and leftSpace before every column except the first. When rightSpace is set, the grid also gets
 * rightSpace after every column except the last.
 */
package com.ctrip.implus.kit.view.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 对RecyclerView 加饰的灵活处理，标准列表，标准格式还是交由RecyclerView以外的分割线较好，这个主要
 * 是对上下左右有边距，中间没有的列表进行偏移的添加
 */
@SuppressWarnings("all")
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * These are the accepted viewType values, and any other value leaves every offset at 0.
     */
    public static final int TYPE_LINEAR_VERTICAL = 1;
    public static final int TYPE_LINEAR_HORIZONTAL = 2;
    public static final int TYPE_GRID = 3;

    private int viewType = TYPE_LINEAR_VERTICAL;
    private int topSpace = 0;
    private int leftSpace = 0;
    private int bottomSpace = 0;
    private int rightSpace = 0;
    private int itemNumRow = 0;

    /**
     * 网格模型一行多列的时候的构造方法
     *
     * @param viewType
     * @param topSpace
     * @param leftSpace
     */
    public RecyclerViewItemDecoration(int viewType, int topSpace, int leftSpace, int itemNumRow) {
        // This constructor leaves rightSpace at 0, so grid items get no right offset.
        this.viewType = viewType;
        this.topSpace = topSpace;
        this.leftSpace = leftSpace;
        this.itemNumRow = itemNumRow;
    }

    /**
     * 网格模型一行多列的时候的构造方法
     *
     * @param viewType
     * @param topSpace
     * @param leftSpace
     */
    public RecyclerViewItemDecoration(int viewType, int topSpace, int leftSpace, int rightSpace, int itemNumRow) {
        this.viewType = viewType;
        this.topSpace = topSpace;
        this.leftSpace = leftSpace;
        this.rightSpace = rightSpace;
        this.itemNumRow = itemNumRow;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The base call zeroes outRect, so any side not set below stays 0.
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildLayoutPosition(view);
        switch (viewType) {
            case TYPE_LINEAR_VERTICAL:
                if (position == 0) {
                    return;
                }
                outRect.top = topSpace;
                break;
            case TYPE_LINEAR_HORIZONTAL:
                if (position == 0) {
                    return;
                }
                outRect.left = leftSpace;
                break;
            case TYPE_GRID:
                // Positions 0 to itemNumRow - 1 form the first row and get no top gap.
                if (position >= itemNumRow) {
                    if (topSpace != 0) {
                        outRect.top = topSpace;
                    }
                }
                // Keeps the modulo below from dividing by zero; with zero columns the grid gets
                // top offsets only.
                if (itemNumRow == 0) {
                    return;
                }
                if (position % itemNumRow != 0) {
                    outRect.left = leftSpace;
                }
                if (itemNumRow == 0 || rightSpace == 0) {
                    return;
                }

                // The column is position % itemNumRow. With 3 columns, position 3 gets a right gap
                // only, 4 gets left and right, and 5 gets left only, each plus topSpace.
                if (position % itemNumRow != itemNumRow - 1) {
                    outRect.right = rightSpace;
                }

                break;
            default:
                break;
        }


    }
}
