/*
 * Wraps the ImageLoaderManager image loader and Fresco behind static helpers for chat images. Each
 * helper builds DisplayImageOptions with memory and disk caching and RGB_565 bitmaps. The options
 * also set fallback drawables for failed loads and empty URIs, then hand the URI and target view
 * to the loader. Variants differ only in loading placeholders, circular cropping and listener
 * forwarding. GIFs go either through the shared gifLoadingOption or, for bundled resources,
 * through a Fresco controller. getDiskCache exposes the loader's cache file for network URLs.
 */
package com.ctrip.implus.kit.utils;

import android.common.lib.imageloader.ImageLoaderManager;
import android.common.lib.imageloader.core.BitmapLoaderListener;
import android.common.lib.imageloader.core.DisplayImageOptions;
import android.common.lib.imageloader.core.ImageLoaderListener;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ctrip.implus.kit.R;
import com.ctrip.implus.kit.view.widget.IMGifImageView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class IMImageLoaderUtil {

    /**
     * Built once and shared by every GIF display call; setIsStaticImage(false) asks the loader to
     * keep the image animated, and failures or empty paths fall back to implus_image_default.
     */
    private static DisplayImageOptions gifLoadingOption = new DisplayImageOptions.Builder()
            .setIsStaticImage(false)
            .showImageOnFail(R.drawable.implus_image_default)
            .showImageForEmptyUri(R.drawable.implus_image_default)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .setBitmapConfig(Bitmap.Config.RGB_565)
            .build();

    /**
     * failId serves both as the error image and the empty-URI image, while loadingId is shown
     * until the load finishes.
     */
    public static void displayImage(String uri, ImageView imageView, int failId, int loadingId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(failId)
                .showImageOnLoading(loadingId)
                .showImageForEmptyUri(failId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderManager.getInstance().displayImage(uri, imageView, options, null);

    }

    /**
     * Circular crop with tap-to-retry disabled, so a failed avatar just shows failId and stays
     * static.
     */
    public static void displayRoundImage(String uri, ImageView imageView, int failId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(failId)
                .showImageForEmptyUri(failId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .setIsCircle(true).setTapToRetryEnabled(false)
                .build();

        ImageLoaderManager.getInstance().displayImage(uri, imageView, options, null);
    }

    /**
     * Unlike the three-argument overload, a loading placeholder is set only when loadingRes is
     * positive; passing 0 leaves the view's current content visible during the load.
     */
    public static void displayRoundImage(String uriPath, ImageView iv, int failDrawableId, int loadingRes) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnFail(failDrawableId);
        builder.showImageForEmptyUri(failDrawableId);
        if (loadingRes > 0) {
            builder.showImageOnLoading(loadingRes);
        }
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.setBitmapConfig(Bitmap.Config.RGB_565);
        builder.setIsCircle(true).setTapToRetryEnabled(false);
        ImageLoaderManager.getInstance().displayImage(uriPath, iv, builder.build());
    }


    public static void displayImage(String imgPath, ImageView iv, int failDrawableId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(failDrawableId)
                .showImageForEmptyUri(failDrawableId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderManager.getInstance().displayImage(imgPath, iv, options, null);
    }

    /**
     * Same options as the three-argument displayImage, but the caller's listener receives the
     * loader's callbacks.
     */
    public static void displayImage(String imgPath, ImageView iv, int failDrawableId, final ImageLoaderListener listener) {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(failDrawableId)
                .showImageForEmptyUri(failDrawableId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderManager.getInstance().displayImage(imgPath, iv, options, listener);
    }

    /**
     * Loads a bitmap without binding it to a view in the loader. A wrapping listener forwards each
     * callback to the caller's listener when one is given. On completion it also sets the bitmap
     * on iv, so the image appears even with a null listener.
     */
    public static void loadImage(String url, final ImageView iv, int failDrawableId, final BitmapLoaderListener listener) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnFail(failDrawableId)
                .showImageForEmptyUri(failDrawableId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderManager.getInstance().loadBitmap(url, options, new BitmapLoaderListener() {
            @Override
            public void onLoadingStarted(String s, ImageView imageView) {
                if (listener != null) {
                    listener.onLoadingStarted(s, imageView);

                }
            }

            @Override
            public void onLoadingFailed(String s, ImageView imageView, Throwable throwable) {
                if (listener != null) {
                    listener.onLoadingFailed(s, imageView, throwable);

                }

            }

            @Override
            public void onLoadingComplete(String s, ImageView imageView, Bitmap bitmap) {
                if (listener != null) {
                    listener.onLoadingComplete(s, imageView, bitmap);

                }
                // The caller's listener runs before the bitmap is applied, so inside
                // onLoadingComplete iv still shows its previous image.
                if (iv != null) {
                    iv.setImageBitmap(bitmap);
                }
            }
        });
    }

    /**
     * 设置gif图片
     *
     * @param gifImgPath  gif图片的路径
     * @param gifImageVie gif容器
     * @return 是否成功设置
     */
    public static boolean displayGifImage(String gifImgPath, IMGifImageView gifImageVie) {

        // Always returns true; the loader reports success or failure only through the shared
        // options' fail image.
        ImageLoaderManager.getInstance().displayImage(gifImgPath, gifImageVie, gifLoadingOption);
        return true;
    }

    /**
     * 设置gif图片
     *
     * @param resId           gif资源id
     * @param frescoImageView gif容器
     * @param autoPlay        是否自动播放
     * @return 是否成功设置
     */
    public static boolean displayGifImage(@NonNull int resId, SimpleDraweeView frescoImageView, boolean autoPlay) {

        if (frescoImageView == null) return false;

        // Builds a URI with the res scheme and the numeric resource id as its path, which Fresco
        // resolves to a packaged resource.
        Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(resId)).build();

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(autoPlay)
                .setUri(uri)
                .build();

        // Replacing the controller discards any previous animation on the view; autoPlay decides
        // whether the GIF starts by itself.
        frescoImageView.setController(controller);
        return true;
    }

    /**
     * 获取缓存路径
     *
     * @param imgPath 图片地址
     * @return 网络图片的磁盘缓存文件，非网络地址返回null
     */
    public static File getDiskCache(String imgPath) {

        // Only paths beginning with http, which includes https, are looked up; local files and
        // empty or null paths return null.
        if (!TextUtils.isEmpty(imgPath) &&
                (imgPath.startsWith("http") || imgPath.startsWith("https"))) {
            return ImageLoaderManager.getInstance().getDiskCache(imgPath);

        } else {
            return null;
        }
    }
}
