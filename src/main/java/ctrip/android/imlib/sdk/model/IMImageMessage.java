/*
 * Holds an image message's URLs, local paths and thumbnail size, and carries them across a Parcel
 * by writing and reading the six fields in one fixed order.
 */
package ctrip.android.imlib.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.android.imlib.sdk.utils.ParcelUtil;

/**
 * Image content: the uploaded image and thumbnail URLs, the local paths and the thumbnail size.
 */
public class IMImageMessage extends IMMessageContent {

    private String imageUrl;
    private String thumbUrl;
    private String imagePath;
    private String thumbPath;
    private int thumbWidth;
    private int thumbHeight;

    /**
     * Public, so an empty instance can be made and then filled through setters.
     */
    public IMImageMessage() {
    }

    /**
     * Sets only imagePath. For example, obtain("/tmp/a.jpg") gives that path, with both URLs and
     * thumbPath null and thumbWidth and thumbHeight 0.
     */
    public static IMImageMessage obtain(String imagePath) {
        IMImageMessage model = new IMImageMessage();
        model.imagePath = imagePath;
        return model;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order imageUrl, thumbUrl, imagePath, thumbPath, thumbWidth, thumbHeight must match
        // the Parcel constructor's reads.
        ParcelUtil.writeToParcel(dest, imageUrl);
        ParcelUtil.writeToParcel(dest, thumbUrl);
        ParcelUtil.writeToParcel(dest, imagePath);
        ParcelUtil.writeToParcel(dest, thumbPath);
        ParcelUtil.writeToParcel(dest, thumbWidth);
        ParcelUtil.writeToParcel(dest, thumbHeight);
    }

    protected IMImageMessage(Parcel in) {
        imageUrl = ParcelUtil.readFromParcel(in);
        thumbUrl = ParcelUtil.readFromParcel(in);
        imagePath = ParcelUtil.readFromParcel(in);
        thumbPath = ParcelUtil.readFromParcel(in);
        // Width and height come back as ints in the order written. Both have the same type, so
        // swapping these two reads would silently exchange the dimensions.
        thumbWidth = ParcelUtil.readIntFromParcel(in);
        thumbHeight = ParcelUtil.readIntFromParcel(in);
    }

    /**
     * Rebuilds image messages through the protected Parcel constructor. newArray returns nulls.
     */
    public static final Parcelable.Creator<IMImageMessage> CREATOR = new Parcelable.Creator<IMImageMessage>() {
        @Override
        public IMImageMessage createFromParcel(Parcel in) {
            return new IMImageMessage(in);
        }

        @Override
        public IMImageMessage[] newArray(int size) {
            return new IMImageMessage[size];
        }
    };
}
