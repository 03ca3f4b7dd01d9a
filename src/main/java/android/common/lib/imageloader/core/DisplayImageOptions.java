/*
 * Carries the settings for showing or loading one image: placeholder resource ids, cache switches,
 * decode config, scale type, fade, corner rounding or circle, tap to retry, resize target and a
 * string map. Builder gathers values in its own mutable fields, and build hands the builder to the
 * private constructor, which copies each one into a final field for the getters to read. Nothing
 * changes after construction, so one instance can serve many calls; the reference fields point to
 * the same objects the builder held.
 */
package android.common.lib.imageloader.core;

import android.common.lib.imageloader.fresco.ImageResizeOptions;
import android.common.lib.imageloader.fresco.RoundParams;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.Map;

/**
 * Immutable options for one display or load. Built through Builder; createSimple gives the
 * defaults (both caches on, 300 ms fade, tap to retry on).
 */
public class DisplayImageOptions {

    /**
     * Placeholder ids use 0 as not set, because Android never assigns 0 as a resource id; the
     * three Drawable getters test for it.
     */
    private final int imageResOnLoading;
    private final int imageResForEmptyUri;
    private final int imageResOnFail;
    private final boolean cacheInMemory;
    private final boolean cacheOnDisk;
    /**
     * Null here, as in scaleType, roundParams and resizeOptions, means the builder was given no
     * value.
     */
    private final Bitmap.Config bitmapConfig;
    private final boolean isStaticImage;
    private final boolean enableWebp;
    private final ImageView.ScaleType scaleType;
    private final int fadeDuration;
    private final RoundParams roundParams;
    private final boolean isCircle;
    private final boolean tapToRetryEnabled;
    private final ImageResizeOptions resizeOptions;
    private final Map<String, String> ubtMapData;

    /**
     * Only build can call this, so every instance comes from a Builder, and later setter calls on
     * that builder do not reach this instance.
     */
    private DisplayImageOptions(Builder builder) {
        imageResOnLoading = builder.imageResOnLoading;
        imageResForEmptyUri = builder.imageResForEmptyUri;
        imageResOnFail = builder.imageResOnFail;
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisk = builder.cacheOnDisk;
        bitmapConfig = builder.bitmapConfig;
        isStaticImage = builder.isStaticImage;
        enableWebp = builder.enableWebp;
        scaleType = builder.scaleType;
        fadeDuration = builder.fadeDuration;
        roundParams = builder.roundParams;
        isCircle = builder.isCircle;
        tapToRetryEnabled = builder.tapToRetryEnabled;
        resizeOptions = builder.resizeOptions;
        ubtMapData = builder.ubtMapData;
    }

    public static DisplayImageOptions createSimple() {
        return new Builder().build();
    }

    /**
     * Null when no image was set (resource id 0).
     */
    public Drawable getImageOnLoading(Resources res) {
        // Each call asks Resources again. With an icon id set, it returns that drawable; with 0,
        // it returns null without touching res, so res may then be null.
        return imageResOnLoading != 0 ? res.getDrawable(imageResOnLoading) : null;
    }

    public Drawable getImageForEmptyUri(Resources res) {
        return imageResForEmptyUri != 0 ? res.getDrawable(imageResForEmptyUri) : null;
    }

    public Drawable getImageOnFail(Resources res) {
        return imageResOnFail != 0 ? res.getDrawable(imageResOnFail) : null;
    }

    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    public boolean isCacheOnDisk() {
        return cacheOnDisk;
    }

    public Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    public boolean isStaticImage() {
        return isStaticImage;
    }

    public boolean getEnableWebp() {
        return enableWebp;
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    public int getFadeDuration() {
        return fadeDuration;
    }

    public RoundParams getRoundParams() {
        return roundParams;
    }

    public boolean isCircleImage() {
        return isCircle;
    }

    public boolean getTapToRetryEnabled() {
        return tapToRetryEnabled;
    }

    public ImageResizeOptions getResizeOptions() {
        return resizeOptions;
    }

    public Map<String, String> getUbtMapData() {
        return ubtMapData;
    }

    /**
     * Fluent builder: each setter stores one value and returns this, so calls chain, and a field
     * never set keeps the default from its declaration.
     */
    public static class Builder {
        /**
         * Defaults are no placeholders, both caches on, static image and webp off, tap to retry
         * on, and null for config, scale type, rounding, resize and the map.
         */
        private int imageResOnLoading = 0;
        private int imageResForEmptyUri = 0;
        private int imageResOnFail = 0;
        private boolean cacheInMemory = true;
        private boolean cacheOnDisk = true;
        private Bitmap.Config bitmapConfig = null;
        private boolean isStaticImage = false;
        private boolean enableWebp = false;
        private ImageView.ScaleType scaleType = null;
        private int fadeDuration = 300;
        private RoundParams roundParams = null;
        private boolean isCircle = false;
        private boolean tapToRetryEnabled = true;
        private ImageResizeOptions resizeOptions = null;
        private Map<String, String> ubtMapData = null;

        public Builder showImageOnLoading(int imageRes) {
            imageResOnLoading = imageRes;
            return this;
        }

        public Builder showImageForEmptyUri(int imageRes) {
            imageResForEmptyUri = imageRes;
            return this;
        }

        public Builder showImageOnFail(int imageRes) {
            imageResOnFail = imageRes;
            return this;
        }

        public Builder cacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        public Builder setBitmapConfig(Bitmap.Config bitmapConfig) {
            this.bitmapConfig = bitmapConfig;
            return this;
        }

        public Builder setIsStaticImage(boolean isStaticImage) {
            this.isStaticImage = isStaticImage;
            return this;
        }

        public Builder setScaleType(ImageView.ScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        public Builder setFadeDuration(int fadeDuration) {
            this.fadeDuration = fadeDuration;
            return this;
        }

        public Builder setRoundParams(RoundParams roundParams) {
            this.roundParams = roundParams;
            return this;
        }

        /**
         * Circle and round params are separate fields, and both pass through unchanged.
         */
        public Builder setIsCircle(boolean isCircle) {
            this.isCircle = isCircle;
            return this;
        }

        public Builder setTapToRetryEnabled(boolean tapToRetryEnabled) {
            this.tapToRetryEnabled = tapToRetryEnabled;
            return this;
        }

        /**
         * Stores the given object itself; one ImageResizeOptions can be shared by many builds
         * because its width and height are final.
         */
        public Builder setImageResizeOptions(ImageResizeOptions resizeOptions) {
            this.resizeOptions = resizeOptions;
            return this;
        }

        /**
         * Can be called more than once; each call makes a new options object from the builder's
         * values at that moment.
         */
        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
