/*
 * Holds a file message's title, name, size, local path, URL and ext, and carries them across a
 * Parcel by writing and reading the six fields in one fixed order.
 */
package ctrip.android.imlib.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.android.imlib.sdk.utils.ParcelUtil;

/**
 * File content: title, name, size, local path, uploaded URL and ext.
 */
public class IMFileMessage extends IMMessageContent {

    private String fileTitle;
    private String fileName;
    private long fileSize;
    private String filePath;
    private String fileUrl;
    private String ext;

    /**
     * Public, so callers may also create an empty instance and fill it with setters. Such an
     * instance starts with every string null and fileSize 0.
     */
    public IMFileMessage() {
    }

    /**
     * Stores all six values as given. fileSize is not checked, so 0 or a negative value passes
     * through.
     */
    public static IMFileMessage obtain(String fileTitle, String fileName, long fileSize, String filePath, String fileUrl, String ext) {
        IMFileMessage model = new IMFileMessage();
        model.fileTitle = fileTitle;
        model.fileName = fileName;
        model.fileSize = fileSize;
        model.filePath = filePath;
        model.fileUrl = fileUrl;
        model.ext = ext;
        return model;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order fileTitle, fileName, fileSize, filePath, fileUrl, ext must match the Parcel
        // constructor's reads.
        ParcelUtil.writeToParcel(dest, fileTitle);
        ParcelUtil.writeToParcel(dest, fileName);
        ParcelUtil.writeToParcel(dest, fileSize);
        ParcelUtil.writeToParcel(dest, filePath);
        ParcelUtil.writeToParcel(dest, fileUrl);
        ParcelUtil.writeToParcel(dest, ext);
    }

    protected IMFileMessage(Parcel in) {
        fileTitle = ParcelUtil.readFromParcel(in);
        fileName = ParcelUtil.readFromParcel(in);
        // fileSize is read as a long to match its long write. Reading another width would shift
        // filePath, fileUrl and ext.
        fileSize = ParcelUtil.readLongFromParcel(in);
        filePath = ParcelUtil.readFromParcel(in);
        fileUrl = ParcelUtil.readFromParcel(in);
        ext = ParcelUtil.readFromParcel(in);
    }

    /**
     * Rebuilds file messages through the protected Parcel constructor. newArray returns nulls of
     * the given length.
     */
    public static final Parcelable.Creator<IMFileMessage> CREATOR = new Parcelable.Creator<IMFileMessage>() {
        @Override
        public IMFileMessage createFromParcel(Parcel in) {
            return new IMFileMessage(in);
        }

        @Override
        public IMFileMessage[] newArray(int size) {
            return new IMFileMessage[size];
        }
    };
}
