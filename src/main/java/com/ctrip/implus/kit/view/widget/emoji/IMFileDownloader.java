/*
 * A lazily created singleton that puts emotion images into views from local files: the animated
 * gif through IMGifImageView.showImage and the still cover through ImageLoaderManager. Both
 * loaders do nothing when the view or the emotion is null. The cover loader also does nothing when
 * the cover file does not exist, leaving the view as it was.
 */
package com.ctrip.implus.kit.view.widget.emoji;

import android.common.lib.imageloader.ImageLoaderManager;
import android.common.lib.imageloader.core.DisplayImageOptions;
import android.common.lib.imageloader.fresco.ImageResizeOptions;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ctrip.implus.kit.utils.DensityUtils;
import com.ctrip.implus.kit.utils.FileUtil;
import com.ctrip.implus.kit.view.widget.IMGifImageView;

import java.io.File;

public class IMFileDownloader {
    private static final String IM_FILE_FOLDER = FileUtil.FOLDER + "File" + File.separator;
    private static IMFileDownloader sInstance;


    /**
     * Creation is double-checked, so the lock is taken only while no instance exists yet.
     */
    public static IMFileDownloader getInstance() {
        if (sInstance == null) {
            synchronized (IMFileDownloader.class) {
                if (sInstance == null) {
                    sInstance = new IMFileDownloader();
                }
            }
       }
        return sInstance;
    }

    /**
     * 加载表情gif
     */
    public void loadEmotionGif(IMGifImageView imageView, GifEmotionItemInfo emotionItemInfo) {
        if (imageView != null && emotionItemInfo != null) {
            if (showGif(imageView, emotionItemInfo)) {
                return ;
            }
        }
    }

    private boolean showGif(IMGifImageView imageView, GifEmotionItemInfo emotion) {
        if (emotion == null) {
            return false;
        }
        String imgPath = emotion.getGifPath();
        // The gif is shown from its local path, and the boolean returned is whatever showImage
        // reports.
        return imageView.showImage(imgPath);
    }


    /**
     * 加载静态图
     */
    public void loadEmotionCover(ImageView imageView, GifEmotionItemInfo emotionItemInfo) {
        if (imageView != null && emotionItemInfo != null) {
            if (showCover(imageView, emotionItemInfo)) {
                return ;
            }
        }
    }

    private boolean showCover(ImageView imageView, GifEmotionItemInfo emotion) {
        if (emotion == null) {
            return  false;
        }
        String imgPath = emotion.getCoverPath();
        // Only an existing local cover file is displayed. Otherwise false is returned and the view
        // is left as it was.
        if (FileUtil.isFileExist(imgPath)) {
            // Images are cached in memory only, decoded as RGB_565, cropped to fill the view and
            // shown with no fade. They are resized to a fifth of the screen width on each side,
            // matching the five-column grid, so a 1080px-wide screen gives 216 by 216.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(false)
                    .setBitmapConfig(Bitmap.Config.RGB_565)
                    .setScaleType(ImageView.ScaleType.CENTER_CROP)
                    .setImageResizeOptions(new ImageResizeOptions(DensityUtils.getScreenWidth()/5, DensityUtils.getScreenWidth()/5))
                    .setFadeDuration(0)
                    .build();
            ImageLoaderManager.getInstance().displayImage( imgPath, imageView, options);
            return true;

        }
        return false;
    }
}
