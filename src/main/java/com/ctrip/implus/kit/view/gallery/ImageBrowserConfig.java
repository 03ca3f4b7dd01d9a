/*
 * Holds the browser settings. GalleryImageBrowser writes them and ImageBrowserActivity reads them
 * once in onCreate. The defaults are position 0, indicator hidden, full screen on and page
 * transform animation off. The image list and both listeners are null until set.
 */
package com.ctrip.implus.kit.view.gallery;

import android.app.Activity;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 图片浏览工具类配置Bean
 */

public class ImageBrowserConfig {

    private int position;
    /**
     * Stored by reference; setImageList keeps the list it is given as is.
     */
    private ArrayList<ImageItem> imageList;
    //点击事件与长按的监听器
    private OnClickListener onClickListener;
    private OnLongClickListener onLongClickListener;
    //不显示indicator
    private boolean indicatorHide = true;
    /**
     * Full screen is on by default and is checked first in the activity's window setup.
     */
    private boolean isFullScreenMode = true;
    private boolean isTransformAnim = false;

    /**
     * Both callbacks receive the browser activity, the PhotoView on the page, the page index and
     * the item's largeUrl, even when smallUrl was the image displayed.
     */
    public interface OnClickListener {
        void onClick(Activity activity, ImageView view, int position, String imageUrl);
    }

    public interface OnLongClickListener {
        void onLongClick(Activity activity, ImageView view, int position, String imageUrl);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ArrayList<ImageItem> getImageList() {
        return imageList;
    }

    public void setImageList(ArrayList<ImageItem> imageList) {
        this.imageList = imageList;
    }

    public OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public OnLongClickListener getOnLongClickListener() {
        return onLongClickListener;
    }

    public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    public boolean isIndicatorHide() {
        return indicatorHide;
    }

    public void setIndicatorHide(boolean indicatorHide) {
        this.indicatorHide = indicatorHide;
    }

    public boolean isFullScreenMode() {
        return isFullScreenMode;
    }

    public void setFullScreenMode(boolean fullScreenMode) {
        isFullScreenMode = fullScreenMode;
    }

    public boolean isTransformAnim() {
        return isTransformAnim;
    }

    public void setTransformAnim(boolean transformAnim) {
        isTransformAnim = transformAnim;
    }
}
