/*
 * System-notice message body made of a text and a SystemMessageType. Its stored text is the
 * content alone, while a Parcel carries both the content and the type, with the type written as
 * its constant name.
 */
package com.ctrip.implus.lib.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.ctrip.implus.lib.sdkenum.SystemMessageType;
import com.ctrip.implus.lib.utils.ParcelUtils;

/**
 * System notice: a text and the kind of notice it is.
 */
public class SystemMessage extends MessageContent {

    private String content;
    private SystemMessageType type;

    public SystemMessage() {
    }

    public static SystemMessage obtain(String content, SystemMessageType type) {
        SystemMessage message = new SystemMessage();
        message.content = content;
        message.type = type;
        return message;
    }

    /**
     * Only the text is stored; the type is not.
     */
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

    public SystemMessageType getType() {
        return type;
    }

    public void setType(SystemMessageType type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, content);
        // A null type is passed on as null, and the reading constructor maps a null name back to a
        // null type.
        ParcelUtils.writeToParcel(dest, type == null ? null : type.name());
    }

    public SystemMessage(Parcel in) {
        content = ParcelUtils.readFromParcel(in);
        String typeName = ParcelUtils.readFromParcel(in);
        // The name is turned back with SystemMessageType.valueOf, which throws
        // IllegalArgumentException for a name that is not one of its constants.
        type = typeName == null ? null : SystemMessageType.valueOf(typeName);
    }

    /**
     * Lets Android recreate SystemMessage objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<SystemMessage> CREATOR = new Parcelable.Creator<SystemMessage>() {
        @Override
        public SystemMessage createFromParcel(Parcel source) {
            return new SystemMessage(source);
        }

        @Override
        public SystemMessage[] newArray(int size) {
            return new SystemMessage[size];
        }
    };
}
