/*
 * Content payload carrying a raw content string and an integer message type, which obtain's docs
 * describe as a type lower versions don't support. It parcels the content then the type, and the
 * Parcel constructor reads them back in that order.
 */
package ctrip.android.imlib.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.android.imlib.sdk.utils.ParcelUtil;

public class IMUnSupportMessage extends IMMessageContent {
    private String content;
    private int messageType;

    protected IMUnSupportMessage() {
    }

    protected IMUnSupportMessage(String content,int messageType) {
        this.content = content;
        this.messageType = messageType;
    }

    /**
     * 构造消息文本
     *
     * @param content     消息文本内容
     * @param messageType 低版本不支持的消息类型
     * @return
     */
    public static IMUnSupportMessage obtain(String content, int messageType) {
        // Uses the two-argument constructor, so both fields are set at once.
        IMUnSupportMessage model = new IMUnSupportMessage(content, messageType);
        return model;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtil.writeToParcel(dest, getContent());
        // The type is a plain int with no enum lookup, so any value round-trips unchanged.
        ParcelUtil.writeToParcel(dest, getMessageType());
    }

    public static final Parcelable.Creator<IMUnSupportMessage> CREATOR = new Parcelable.Creator<IMUnSupportMessage>() {
        @Override
        public IMUnSupportMessage createFromParcel(Parcel source) {
            return new IMUnSupportMessage(source);
        }

        @Override
        public IMUnSupportMessage[] newArray(int size) {
            return new IMUnSupportMessage[size];
        }
    };

    public IMUnSupportMessage(Parcel in) {
        setContent(ParcelUtil.readFromParcel(in));
        // Reads in the same order as writeToParcel.
        setMessageType(ParcelUtil.readIntFromParcel(in));
    }
}
