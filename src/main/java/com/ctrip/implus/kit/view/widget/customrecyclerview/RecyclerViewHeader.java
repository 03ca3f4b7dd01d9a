package com.ctrip.implus.kit.view.widget.customrecyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Pull-down header that CustomRecyclerView drives as the first row: it is hidden by a negative
 * top margin of its real height and revealed as the list is pulled. States: 0 normal, 1 release
 * to refresh, 2 refreshing.
 */
public abstract class RecyclerViewHeader extends LinearLayout {

    public RecyclerViewHeader(Context context) {
        super(context);
    }

    public RecyclerViewHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract int getTopMargin();

    public abstract void setTopMargin(int topMargin);

    public abstract int getRealHeight();

    public abstract void setState(int state);
}
