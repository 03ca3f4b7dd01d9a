package android.common.lib.imageloader.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Reports one loadBitmap call: started, failed, or completed with a copy of the decoded bitmap.
 */
public interface BitmapLoaderListener {
    void onLoadingStarted(String imageUri, ImageView imageView);

    void onLoadingFailed(String imageUri, ImageView imageView, Throwable throwable);

    void onLoadingComplete(String imageUri, ImageView imageView, Bitmap bitmap);
}
