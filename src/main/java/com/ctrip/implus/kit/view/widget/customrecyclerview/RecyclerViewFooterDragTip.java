/*
 * Builds a fixed-height, centred grey text row whose localized text comes from the I18N manager,
 * with all styling applied in the constructor so the view is ready to be added as soon as it
 * exists.
 */
package com.ctrip.implus.kit.view.widget.customrecyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.manager.SharkI18NManager;
import com.ctrip.implus.kit.utils.DensityUtils;

/**
 * Footer of sortable lists: tells the user that rows are reordered by long-press and drag.
 */
public class RecyclerViewFooterDragTip extends TextView {

    public RecyclerViewFooterDragTip(Context context) {
        super(context);
        // Width spans the parent, and the height is 44dp converted to pixels for the screen
        // density, e.g. 132px at density 3.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(context, 44)));
        setGravity(Gravity.CENTER);
        setTextColor(0xff999999);
        setTextSize(12);
        setText(SharkI18NManager.getInstance().getI18NString(context, R.string.key_implus_drag_sort_tip));
    }
}
