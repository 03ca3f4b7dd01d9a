/*
 * Text view whose typeface is set from an asset font named by the icon_font_file attribute, loaded
 * through the shared IconFontManager cache so views naming the same file reuse one Typeface.
 */
package com.ctrip.implus.kit.view.widget.iconfont;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ctrip.implus.kit.R;

public class IconFontView extends AppCompatTextView {

    /**
     * This constructor skips setupIconFont, so the view keeps its default typeface.
     */
    public IconFontView(Context context) {
        super(context);
    }

    public IconFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupIconFont(attrs);
    }

    public IconFontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupIconFont(attrs);
    }


    private void setupIconFont(AttributeSet attrs) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.IMPlusIconFontView);
        // A missing attribute gives null, which the manager replaces with its default font path.
        String file = array.getString(R.styleable.IMPlusIconFontView_icon_font_file);
        // Recycled right after reading, since only the one string is needed.
        array.recycle();
        Typeface iconfont = IconFontManager
                .getInstance().getTypeFaceFramAsset(file);
        setTypeface(iconfont);
    }

}
