/*
 * Holds a card message's title, text, image and click link, and carries them across a Parcel by
 * writing and reading its five fields in one fixed order.
 */
package ctrip.android.imlib.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.android.imlib.sdk.utils.ParcelUtil;

/**
 * Card content: title, text, image (URL or base64 data still to upload) and the link it opens.
 */
public class IMCardMessage extends IMMessageContent {

    private String title;
    private String content;
    private String imageUrl;
    private String clickUrl;
    private String imageBase64;

    /**
     * Protected, so instances come from obtain or CREATOR.
     */
    protected IMCardMessage() {
    }

    /**
     * Stores all five values as given, nulls included. Nothing here requires either imageUrl or
     * imageBase64 to be set.
     */
    public static IMCardMessage obtain(String title, String content, String imageUrl, String clickUrl, String imageBase64) {
        IMCardMessage model = new IMCardMessage();
        model.title = title;
        model.content = content;
        model.imageUrl = imageUrl;
        model.clickUrl = clickUrl;
        model.imageBase64 = imageBase64;
        return model;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order title, content, imageUrl, clickUrl, imageBase64 must match the reads in the
        // Parcel constructor exactly, or every field after a mismatch gets the wrong value.
        ParcelUtil.writeToParcel(dest, title);
        ParcelUtil.writeToParcel(dest, content);
        ParcelUtil.writeToParcel(dest, imageUrl);
        ParcelUtil.writeToParcel(dest, clickUrl);
        ParcelUtil.writeToParcel(dest, imageBase64);
    }

    protected IMCardMessage(Parcel in) {
        title = ParcelUtil.readFromParcel(in);
        content = ParcelUtil.readFromParcel(in);
        imageUrl = ParcelUtil.readFromParcel(in);
        clickUrl = ParcelUtil.readFromParcel(in);
        imageBase64 = ParcelUtil.readFromParcel(in);
    }

    /**
     * Rebuilds cards from a Parcel. newArray returns nulls of the given length.
     */
    public static final Parcelable.Creator<IMCardMessage> CREATOR = new Parcelable.Creator<IMCardMessage>() {
        @Override
        public IMCardMessage createFromParcel(Parcel in) {
            return new IMCardMessage(in);
        }

        @Override
        public IMCardMessage[] newArray(int size) {
            return new IMCardMessage[size];
        }
    };
}
