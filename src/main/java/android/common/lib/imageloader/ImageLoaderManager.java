/*
 * Facade singleton that picks an image-loading engine in init and forwards every IImageLoader call
 * to it. init stores the context in CommonUtil and uses ImageLoaderOptions.createDefault when no
 * options are passed. For FRESCO, and for any value without its own case, it builds a
 * FrescoImageLoader with a freshly built config. Until init has created a loader, display and load
 * calls do nothing and getDiskCache returns null, so init must run before images can appear.
 */
package android.common.lib.imageloader;

import android.common.lib.imageloader.core.BitmapLoaderListener;
import android.common.lib.imageloader.core.DisplayImageOptions;
import android.common.lib.imageloader.core.IImageLoader;
import android.common.lib.imageloader.core.ImageLoaderListener;
import android.common.lib.imageloader.core.ImageLoaderOptions;
import android.common.lib.imageloader.fresco.CtripImageLoaderConfig;
import android.common.lib.imageloader.fresco.FrescoImageLoader;
import android.common.lib.imageloader.utils.CommonUtil;
import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import java.io.File;

public class ImageLoaderManager implements IImageLoader {

    /**
     * Created on the first getInstance call; because the static method is synchronized, only one
     * instance is ever made.
     */
    private static ImageLoaderManager instance;
    /**
     * The engine delegate, set by init and null before that; each forwarding method checks it for
     * null.
     */
    private IImageLoader imageLoader;

    private ImageLoaderManager() {

    }

    public synchronized static ImageLoaderManager getInstance() {
        if (instance == null) {
            instance = new ImageLoaderManager();
        }
        return instance;
    }

    /**
     * Null options make the two-argument init use the defaults, which select FRESCO.
     */
    public void init(Context context) {
        init(context, null);
    }

    @Override
    public void init(Context context, ImageLoaderOptions loaderOptions) {
        CommonUtil.setContext(context);

        if (loaderOptions == null) {
            loaderOptions = ImageLoaderOptions.createDefault();
        }
        switch (loaderOptions.getLoaderEngine()) {
            case GLIDE:
                initGlide(context);
                break;
            case FRESCO:
            default:
                initFresco(context);
        }
    }

    private void initFresco(Context context) {
        imageLoader = new FrescoImageLoader();
        // The builder keeps the application context and fills in default display options. The
        // config is applied before imageLoader.init, which gets null options.
        CtripImageLoaderConfig config = new CtripImageLoaderConfig.Builder(context).build();
        ((FrescoImageLoader) imageLoader).setConfiguration(config);
        imageLoader.init(context, null);
    }

    private void initGlide(Context context) {

    }

    @Override
    public void displayImage(String url, @NonNull ImageView imageView) {
        if (imageLoader != null) {
            imageLoader.displayImage(url, imageView);
        }
    }

    @Override
    public void displayImage(String url, @NonNull ImageView imageView, DisplayImageOptions displayOptions) {
        if (imageLoader != null) {
            imageLoader.displayImage(url, imageView, displayOptions);
        }
    }

    @Override
    public void displayImage(String url, @NonNull ImageView imageView, DisplayImageOptions displayOptions, ImageLoaderListener imageLoadListener) {
        if (imageLoader != null) {
            imageLoader.displayImage(url, imageView, displayOptions, imageLoadListener);
        }
    }

    @Override
    public void loadBitmap(String url, BitmapLoaderListener imageLoadListener) {
        if (imageLoader != null) {
            imageLoader.loadBitmap(url, imageLoadListener);
        }
    }

    @Override
    public void loadBitmap(String url, DisplayImageOptions options, BitmapLoaderListener imageLoadListener) {
        if (imageLoader != null) {
            imageLoader.loadBitmap(url, options, imageLoadListener);
        }
    }

    @Override
    public File getDiskCache(String uri) {
        // Returns null when init has not created a loader.
        return imageLoader == null ? null : imageLoader.getDiskCache(uri);
    }
}
