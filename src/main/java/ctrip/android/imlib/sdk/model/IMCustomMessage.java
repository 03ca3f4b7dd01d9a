/*
 * Wraps one app-defined string body and carries it across a Parcel as its only field.
 */
package ctrip.android.imlib.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.android.imlib.sdk.utils.ParcelUtil;

/**
 * Custom content: a raw body the app defines.
 */
public class IMCustomMessage extends IMMessageContent {

    private String content;

    protected IMCustomMessage() {
    }

    /**
     * The body is stored as given, null included, and nothing here parses it.
     */
    public static IMCustomMessage obtain(String content) {
        IMCustomMessage model = new IMCustomMessage();
        model.content = content;
        return model;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // With a single field, writing and reading stay in step. A second field would need the
        // same order in both places.
        ParcelUtil.writeToParcel(dest, content);
    }

    protected IMCustomMessage(Parcel in) {
        content = ParcelUtil.readFromParcel(in);
    }

    /**
     * Rebuilds messages through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<IMCustomMessage> CREATOR = new Parcelable.Creator<IMCustomMessage>() {
        @Override
        public IMCustomMessage createFromParcel(Parcel in) {
            return new IMCustomMessage(in);
        }

        @Override
        public IMCustomMessage[] newArray(int size) {
            return new IMCustomMessage[size];
        }
    };
}
