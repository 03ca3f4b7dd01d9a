package ctrip.android.imlib.sdk.model;

import android.os.Parcelable;

/**
 * Base of every message content type. defaultExtend carries an optional tip text that came with
 * the message (for example the text of a group notice).
 */
public abstract class IMMessageContent implements Parcelable {

    private String defaultExtend;

    public String getDefaultExtend() {
        return defaultExtend;
    }

    public void setDefaultExtend(String defaultExtend) {
        this.defaultExtend = defaultExtend;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
