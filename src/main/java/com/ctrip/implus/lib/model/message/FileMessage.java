/*
 * File message body with two factories, one for a file on the device and one for a file at a
 * remote url, plus conversions to JSON text and to a Parcel. Each factory fills the location it
 * does not use with an empty string instead of null. Neither factory sets ext, which stays null
 * until setExt.
 */
package com.ctrip.implus.lib.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.utils.ParcelUtils;

/**
 * File: name, size in bytes, local path and/or remote url, and an ext text.
 */
public class FileMessage extends MessageContent {

    private String fileName;
    private long fileSize;
    private String filePath;
    private String fileUrl;
    private String ext;

    public FileMessage() {
    }

    /**
     * For a file still on the device: fileUrl starts empty and filePath holds the local path.
     */
    public static FileMessage obtainLocalFile(String fileName, long fileSize, String filePath) {
        FileMessage message = new FileMessage();
        message.fileName = fileName;
        message.fileSize = fileSize;
        message.filePath = filePath;
        message.fileUrl = "";
        return message;
    }

    /**
     * For a file already uploaded: filePath starts empty and fileUrl holds the remote address.
     */
    public static FileMessage obtainRemoteFile(String fileName, long fileSize, String fileUrl) {
        FileMessage message = new FileMessage();
        message.fileName = fileName;
        message.fileSize = fileSize;
        message.filePath = "";
        message.fileUrl = fileUrl;
        return message;
    }

    /**
     * Rebuilds a FileMessage from the text of serialMessageContent; its keys match the property
     * names, so fastjson fills each field through its setter.
     */
    public static MessageContent obtainMessageContent(String serialMessageContent) {
        return JSON.parseObject(serialMessageContent, FileMessage.class);
    }

    @Override
    public String serialMessageContent() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("fileName", fileName);
        jsonObject.put("fileSize", fileSize);
        jsonObject.put("filePath", filePath);
        jsonObject.put("fileUrl", fileUrl);
        jsonObject.put("ext", ext);
        return jsonObject.toJSONString();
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
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, fileName);
        // fileSize is written as decimal text, for example 10240 becomes "10240", and is read back
        // with Long.parseLong.
        ParcelUtils.writeToParcel(dest, String.valueOf(fileSize));
        ParcelUtils.writeToParcel(dest, filePath);
        ParcelUtils.writeToParcel(dest, fileUrl);
        ParcelUtils.writeToParcel(dest, ext);
    }

    /**
     * Reads the five values in the order writeToParcel wrote them; swapping any two would put one
     * field's value into another.
     */
    public FileMessage(Parcel in) {
        fileName = ParcelUtils.readFromParcel(in);
        fileSize = Long.parseLong(ParcelUtils.readFromParcel(in));
        filePath = ParcelUtils.readFromParcel(in);
        fileUrl = ParcelUtils.readFromParcel(in);
        ext = ParcelUtils.readFromParcel(in);
    }

    /**
     * Lets Android recreate FileMessage objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<FileMessage> CREATOR = new Parcelable.Creator<FileMessage>() {
        @Override
        public FileMessage createFromParcel(Parcel source) {
            return new FileMessage(source);
        }

        @Override
        public FileMessage[] newArray(int size) {
            return new FileMessage[size];
        }
    };
}
