/*
 * Carries a video message's metadata and moves it through an Android Parcel. obtain fills title,
 * path, duration, secret and ext, while url, size, fileName and cover start as null or 0 and are
 * filled later through setters. Every field, numbers included, passes through ParcelUtil, so each
 * value is preceded by a presence flag. writeToParcel and the Parcel constructor must keep the
 * same order, and CREATOR rebuilds instances through that constructor.
 */
package ctrip.android.imlib.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.android.imlib.sdk.utils.ParcelUtil;

/**
 * Video content: title, local path, duration in seconds, secret, ext, uploaded URL, size, file name and cover image.
 */
public class IMVideoMessage extends IMMessageContent {

    private String title;
    private String path;
    private int duration;
    private String secret;
    private String ext;
    private String url;
    private long size;
    private String fileName;
    private String cover;

    /**
     * Protected, so outside code gets instances from obtain or CREATOR.
     */
    protected IMVideoMessage() {
    }

    public static IMVideoMessage obtain(String title, String path, int duration, String secret, String ext) {
        IMVideoMessage model = new IMVideoMessage();
        model.title = title;
        model.path = path;
        model.duration = duration;
        model.secret = secret;
        model.ext = ext;
        return model;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtil.writeToParcel(dest, title);
        ParcelUtil.writeToParcel(dest, path);
        // Resolves to the int overload, which always writes flag 1 before the value; a 15-second
        // clip becomes the ints 1 and 15.
        ParcelUtil.writeToParcel(dest, duration);
        ParcelUtil.writeToParcel(dest, secret);
        ParcelUtil.writeToParcel(dest, ext);
        ParcelUtil.writeToParcel(dest, url);
        // The long overload writes the flag as an int followed by the long, so the reader must use
        // readLongFromParcel.
        ParcelUtil.writeToParcel(dest, size);
        ParcelUtil.writeToParcel(dest, fileName);
        ParcelUtil.writeToParcel(dest, cover);
    }

    protected IMVideoMessage(Parcel in) {
        title = ParcelUtil.readFromParcel(in);
        path = ParcelUtil.readFromParcel(in);
        // readIntFromParcel returns 0 when the flag is not 1. Because the int writer always sets
        // the flag, a well-formed parcel returns the stored duration.
        duration = ParcelUtil.readIntFromParcel(in);
        secret = ParcelUtil.readFromParcel(in);
        ext = ParcelUtil.readFromParcel(in);
        url = ParcelUtil.readFromParcel(in);
        // Same flag-then-value layout as duration, with 0L as the fallback.
        size = ParcelUtil.readLongFromParcel(in);
        fileName = ParcelUtil.readFromParcel(in);
        cover = ParcelUtil.readFromParcel(in);
    }

    public static final Parcelable.Creator<IMVideoMessage> CREATOR = new Parcelable.Creator<IMVideoMessage>() {
        @Override
        public IMVideoMessage createFromParcel(Parcel in) {
            return new IMVideoMessage(in);
        }

        @Override
        public IMVideoMessage[] newArray(int size) {
            return new IMVideoMessage[size];
        }
    };
}
