/*
 * Styles a TextView entirely in code, with no layout attributes needed. The view gets white
 * centred text on a rounded dark background.
 */
package com.nornetec.android.srm.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The splash screen's "n秒 跳过" button: white text on a rounded, half transparent dark pill.
 */
public class CountDownBar extends TextView {

    public CountDownBar(Context context) {
        // Delegates so that both constructors apply the same styling.
        this(context, null);
    }

    public CountDownBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        // Alpha 0x80 is 128 of 255, so the black fill is about half opaque.
        background.setColor(0x80000000);
        // The radius is 16 dp in pixels; for example, a density of 2 gives 32 px.
        background.setCornerRadius(getResources().getDisplayMetrics().density * 16);
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }
}
