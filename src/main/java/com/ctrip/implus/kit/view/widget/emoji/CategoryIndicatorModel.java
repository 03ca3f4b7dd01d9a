package com.ctrip.implus.kit.view.widget.emoji;

import android.graphics.drawable.Drawable;

/**
 * 表情分类下标: icon of the category, its flag and whether it is the current one.
 */
public class CategoryIndicatorModel {

    public Drawable icon;
    public String flag;
    public boolean isSelected;
}
