/*
 * An image view that plays a local GIF file through IMImageLoaderUtil.
 */
package com.ctrip.implus.kit.view.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ctrip.implus.kit.utils.FileUtil;
import com.ctrip.implus.kit.utils.IMImageLoaderUtil;

public class IMGifImageView extends AppCompatImageView {
    public IMGifImageView(Context context) {
        super(context);
    }

    public IMGifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMGifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean showImage(String imgPath) {
        if (!TextUtils.isEmpty(imgPath) && FileUtil.isFileExist(imgPath)) {
            return IMImageLoaderUtil.displayGifImage(imgPath.startsWith("/") ? "file://" + imgPath
                : imgPath, this);
        }
        return false;
    }
}
