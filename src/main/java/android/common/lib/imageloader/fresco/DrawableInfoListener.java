package android.common.lib.imageloader.fresco;

import android.common.lib.imageloader.core.ImageLoaderListener;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * An ImageLoaderListener that also receives the size of the final image.
 */
public interface DrawableInfoListener extends ImageLoaderListener {
    void onLoadingComplete(String imageUri, ImageView imageView, Drawable drawable, CtripImageInfo imageInfo);
}
