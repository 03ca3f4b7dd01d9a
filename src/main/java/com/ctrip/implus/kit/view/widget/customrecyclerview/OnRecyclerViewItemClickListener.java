package com.ctrip.implus.kit.view.widget.customrecyclerview;

import android.view.View;

/**
 * 列表条目点击、长按监听; position is the index in the adapter's data list.
 */
public interface OnRecyclerViewItemClickListener<T> {

    void onItemClick(View view, int position, T model);

    void onItemLongClick(View view, int position, T model);
}
