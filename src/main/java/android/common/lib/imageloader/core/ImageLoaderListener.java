package android.common.lib.imageloader.core;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Reports one displayImage call: started, failed, or completed with the drawable now shown.
 */
public interface ImageLoaderListener {
    void onLoadingStarted(String imageUri, ImageView imageView);

    void onLoadingFailed(String imageUri, ImageView imageView, Throwable throwable);

    void onLoadingComplete(String imageUri, ImageView imageView, Drawable drawable);
}
