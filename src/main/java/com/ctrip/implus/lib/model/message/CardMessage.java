/*
 * Link-card message body that converts to and from JSON text for storage and to and from an
 * Android Parcel. obtain sets all five fields at once. serialMessageContent writes them under keys
 * equal to the property names, which lets obtainMessageContent rebuild the card through fastjson.
 */
package com.ctrip.implus.lib.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.utils.ParcelUtils;

/**
 * Link card: title, description text, image (url or base64) and the url opened on click.
 */
public class CardMessage extends MessageContent {

    private String title;
    private String content;
    private String imageUrl;
    private String clickUrl;
    private String imageBase64;

    public CardMessage() {
    }

    /**
     * The image may be given as a url, as base64 text, or both; each is kept in its own field and
     * none is checked here.
     */
    public static CardMessage obtain(String title, String content, String imageUrl, String clickUrl, String imageBase64) {
        CardMessage message = new CardMessage();
        message.title = title;
        message.content = content;
        message.imageUrl = imageUrl;
        message.clickUrl = clickUrl;
        message.imageBase64 = imageBase64;
        return message;
    }

    /**
     * Builds a new CardMessage from text produced by serialMessageContent; a key not found leaves
     * that field null.
     */
    public static MessageContent obtainMessageContent(String serialMessageContent) {
        return JSON.parseObject(serialMessageContent, CardMessage.class);
    }

    @Override
    public String serialMessageContent() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("title", title);
        jsonObject.put("content", content);
        jsonObject.put("imageUrl", imageUrl);
        jsonObject.put("clickUrl", clickUrl);
        jsonObject.put("imageBase64", imageBase64);
        return jsonObject.toJSONString();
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

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // These five writes must stay in the same order as the five reads in the reading
        // constructor, because Parcel values carry no names.
        ParcelUtils.writeToParcel(dest, title);
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, imageUrl);
        ParcelUtils.writeToParcel(dest, clickUrl);
        ParcelUtils.writeToParcel(dest, imageBase64);
    }

    /**
     * Reads the fields back in write order: title, content, imageUrl, clickUrl, imageBase64.
     */
    public CardMessage(Parcel in) {
        title = ParcelUtils.readFromParcel(in);
        content = ParcelUtils.readFromParcel(in);
        imageUrl = ParcelUtils.readFromParcel(in);
        clickUrl = ParcelUtils.readFromParcel(in);
        imageBase64 = ParcelUtils.readFromParcel(in);
    }

    /**
     * Used by Android to recreate CardMessage objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<CardMessage> CREATOR = new Parcelable.Creator<CardMessage>() {
        @Override
        public CardMessage createFromParcel(Parcel source) {
            return new CardMessage(source);
        }

        @Override
        public CardMessage[] newArray(int size) {
            return new CardMessage[size];
        }
    };
}
