/*
 * Message body that keeps its content text unchanged, with no JSON wrapping of its own, so
 * serialMessageContent and obtainMessageContent round-trip the same string; the text also travels
 * through a Parcel as a single value.
 */
package com.ctrip.implus.lib.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.ctrip.implus.lib.utils.ParcelUtils;

/**
 * Custom content: a raw JSON text whose meaning is up to the UI (order cards, emotions, ...).
 */
public class CustomMessage extends MessageContent {

    private String content;

    public CustomMessage() {
    }

    public static CustomMessage obtain(String content) {
        CustomMessage message = new CustomMessage();
        message.content = content;
        return message;
    }

    /**
     * Wraps the stored text as is; for example the text {"a":1} becomes a CustomMessage whose
     * content is that same text.
     */
    public static MessageContent obtainMessageContent(String serialMessageContent) {
        return obtain(serialMessageContent);
    }

    @Override
    public String serialMessageContent() {
        return content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The content is the only value written, matching the single read in the Parcel
        // constructor.
        ParcelUtils.writeToParcel(dest, content);
    }

    public CustomMessage(Parcel in) {
        content = ParcelUtils.readFromParcel(in);
    }

    public static final Parcelable.Creator<CustomMessage> CREATOR = new Parcelable.Creator<CustomMessage>() {
        @Override
        public CustomMessage createFromParcel(Parcel source) {
            return new CustomMessage(source);
        }

        @Override
        public CustomMessage[] newArray(int size) {
            return new CustomMessage[size];
        }
    };
}
