/*
 * Holds a system message's title, action, ext string and presence flag, and moves them in two
 * forms: as JSON through serialMessageContent and obtainMessageContent, and through an Android
 * Parcel via writeToParcel, the Parcel constructor and CREATOR. The JSON keys and the Parcel field
 * order are separate formats, and in each one the writer and the reader must stay matched.
 */
package com.ctrip.implus.lib.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import ctrip.android.imlib.sdk.utils.ParcelUtil;

/**
 * 自定义系统消息
 */
public class CustomSystemMessage extends MessageContent {

    private String title;
    private String action;
    private String ext;


    private boolean isPresent;

    /**
     * Leaves every field null or false; obtainMessageContent can build an instance from it and
     * fill it from JSON.
     */
    public CustomSystemMessage() {

    }

    private CustomSystemMessage(String title, String action, String ext, boolean isPresent) {
        this.title = title;
        this.action = action;
        this.ext = ext;
        this.isPresent = isPresent;
    }

    /**
     * Only route to the four-argument constructor. MessageBuilder.createCustomSystemMessage uses
     * it.
     */
    public static CustomSystemMessage obtain(String title, String action, String ext, boolean isPresent) {
        return new CustomSystemMessage(title, action, ext, isPresent);
    }

    /**
     * Parses a string in the shape written by serialMessageContent back into an instance. The
     * result is returned under the base type MessageContent.
     */
    public static MessageContent obtainMessageContent(String serialMessageContent) {
        CustomSystemMessage customSystemMessage = JSON.parseObject(serialMessageContent, CustomSystemMessage.class);
        return customSystemMessage;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public boolean isPresent() {
        return isPresent;
    }

    public void setIsPresent(boolean isPresent) {
        this.isPresent = isPresent;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Reads title, action, ext and then the flag as an int, in exactly the order writeToParcel
     * writes them. A value of 1 becomes true and any other value becomes false.
     */
    public CustomSystemMessage(Parcel in) {
        setTitle(ParcelUtil.readFromParcel(in));
        setAction(ParcelUtil.readFromParcel(in));
        setExt(ParcelUtil.readFromParcel(in));
        this.isPresent =  ParcelUtil.readIntFromParcel(in) == 1;
    }


    @Override
    public String serialMessageContent() {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("title", this.title);
        jsonObject.put("action", this.action);
        jsonObject.put("ext", this.ext);
        // The flag goes out as a JSON boolean under the key "isPresent", next to the three string
        // keys.
        jsonObject.put("isPresent", this.isPresent);
        return jsonObject.toJSONString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtil.writeToParcel(dest, this.title);
        ParcelUtil.writeToParcel(dest, this.action);
        ParcelUtil.writeToParcel(dest, this.ext);
        // The flag is stored as an int, true as 1 and false as 0, which matches the == 1 test on
        // read.
        ParcelUtil.writeToParcel(dest, this.isPresent ? 1 : 0);
    }

    /**
     * Android calls this to rebuild instances, and arrays of them, through the Parcel constructor.
     */
    public static final Parcelable.Creator<CustomSystemMessage> CREATOR = new Parcelable.Creator<CustomSystemMessage>() {

        @Override
        public CustomSystemMessage createFromParcel(Parcel source) {
            return new CustomSystemMessage(source);
        }

        @Override
        public CustomSystemMessage[] newArray(int size) {
            return new CustomSystemMessage[size];
        }
    };
}
