/*
 * Contract implemented by the ImageLoaderManager facade and its engines: init with options, show a
 * URL in an ImageView with optional display options and listener, load a Bitmap through a
 * listener, and find the cached file for a URI.
 */
package android.common.lib.imageloader.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import java.io.File;

public interface IImageLoader {

    void init(Context context, ImageLoaderOptions options);


    void displayImage(String url, @NonNull ImageView imageView);

    void displayImage(String url, @NonNull ImageView imageView, DisplayImageOptions displayOptions);

    void displayImage(String url, @NonNull ImageView imageView, DisplayImageOptions displayOptions, ImageLoaderListener imageLoadListener);

    void loadBitmap(String url, BitmapLoaderListener imageLoadListener);

    void loadBitmap(String url, DisplayImageOptions options, BitmapLoaderListener imageLoadListener);

    File getDiskCache(String uri);
}
