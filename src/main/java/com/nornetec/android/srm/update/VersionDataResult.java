/*
 * Holds a version answer's eight fields and moves them through a Parcel. writeToParcel writes the
 * fields in one fixed order, the Parcel constructor reads them back in that same order, and
 * CREATOR exposes that constructor to the platform. Any field added must be added to both methods
 * at the same position.
 */
package com.nornetec.android.srm.update;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Version answer of the server (Gson), also passed between screens as a Parcelable extra.
 * updateType: 1 forced app, 2 forced module, 3 optional module, 4 optional app.
 */
public class VersionDataResult implements Parcelable {
    public String moduleVersion;
    public String appVersion;
    public int updateType;
    public String url;
    public String updateTitle;
    public String updateContent;
    public String updateSpecialTip;
    public String updateSpecialColor;

    /**
     * Leaves every string null and updateType at 0, which is none of the four listed update types.
     */
    public VersionDataResult() {
    }

    /**
     * Reads must mirror writeToParcel exactly; reading updateType one step early or late would
     * shift every later string into the wrong field.
     */
    protected VersionDataResult(Parcel in) {
        moduleVersion = in.readString();
        appVersion = in.readString();
        updateType = in.readInt();
        url = in.readString();
        updateTitle = in.readString();
        updateContent = in.readString();
        updateSpecialTip = in.readString();
        updateSpecialColor = in.readString();
    }

    /**
     * The flags are ignored because every field is a string or an int written directly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(moduleVersion);
        dest.writeString(appVersion);
        dest.writeInt(updateType);
        dest.writeString(url);
        dest.writeString(updateTitle);
        dest.writeString(updateContent);
        dest.writeString(updateSpecialTip);
        dest.writeString(updateSpecialColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform uses this to rebuild instances and arrays when the object comes back out of an
     * Intent extra or Bundle.
     */
    public static final Creator<VersionDataResult> CREATOR = new Creator<VersionDataResult>() {
        @Override
        public VersionDataResult createFromParcel(Parcel in) {
            return new VersionDataResult(in);
        }

        @Override
        public VersionDataResult[] newArray(int size) {
            return new VersionDataResult[size];
        }
    };
}
