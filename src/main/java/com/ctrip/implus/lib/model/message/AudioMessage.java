/*
 * Voice-clip message body that can be turned into JSON text for storage and back, and written to
 * and read from an Android Parcel. obtain builds a clip from title, path, url and duration only,
 * so size and fileName stay 0 and null until their setters run. serialMessageContent and
 * obtainMessageContent form a pair: the JSON keys equal the property names, so fastjson maps them
 * back through the setters.
 */
package com.ctrip.implus.lib.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.utils.ParcelUtils;

/**
 * Voice clip: title, local path and/or remote url, duration in seconds, size in bytes, file name.
 */
public class AudioMessage extends MessageContent {

    private String title;
    private String path;
    private String url;
    private int duration;
    private long size;
    private String fileName;

    public AudioMessage() {
    }

    public static AudioMessage obtain(String title, String path, String url, int duration) {
        AudioMessage message = new AudioMessage();
        message.title = title;
        message.path = path;
        message.url = url;
        message.duration = duration;
        return message;
    }

    /**
     * Parses text made by serialMessageContent into a new AudioMessage; keys absent from the text
     * leave their fields at default values.
     */
    public static MessageContent obtainMessageContent(String serialMessageContent) {
        return JSON.parseObject(serialMessageContent, AudioMessage.class);
    }

    @Override
    public String serialMessageContent() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("title", title);
        jsonObject.put("path", path);
        jsonObject.put("url", url);
        jsonObject.put("duration", duration);
        jsonObject.put("size", size);
        jsonObject.put("fileName", fileName);
        return jsonObject.toJSONString();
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the reading constructor exactly, since a Parcel is read
        // back in the order it was written.
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, path);
        ParcelUtils.writeToParcel(dest, url);
        ParcelUtils.writeToParcel(dest, duration);
        // size travels as its decimal text, for example 2048 becomes "2048", and the reading
        // constructor turns it back with Long.parseLong.
        ParcelUtils.writeToParcel(dest, String.valueOf(size));
        ParcelUtils.writeToParcel(dest, fileName);
    }

    /**
     * Reads title, path, url, duration, size and fileName in the order writeToParcel wrote them.
     */
    public AudioMessage(Parcel in) {
        title = ParcelUtils.readFromParcel(in);
        path = ParcelUtils.readFromParcel(in);
        url = ParcelUtils.readFromParcel(in);
        duration = ParcelUtils.readIntFromParcel(in);
        size = Long.parseLong(ParcelUtils.readFromParcel(in));
        fileName = ParcelUtils.readFromParcel(in);
    }

    /**
     * Lets Android rebuild AudioMessage objects and arrays from a Parcel through the reading
     * constructor.
     */
    public static final Parcelable.Creator<AudioMessage> CREATOR = new Parcelable.Creator<AudioMessage>() {
        @Override
        public AudioMessage createFromParcel(Parcel source) {
            return new AudioMessage(source);
        }

        @Override
        public AudioMessage[] newArray(int size) {
            return new AudioMessage[size];
        }
    };
}
