/*
 * Holds a custom system notice's title, action, ext text and present flag, and carries them across
 * a Parcel with the flag encoded as an int.
 */
package ctrip.android.imlib.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.android.imlib.sdk.utils.ParcelUtil;

/**
 * Custom system notice: title, action, ext (JSON text) and whether it is shown.
 */
public class IMCustomSysMessage extends IMMessageContent {

    private String title;
    private String action;
    private String ext;
    private boolean present;

    protected IMCustomSysMessage() {
    }

    /**
     * ext is kept as a plain string, and no JSON is checked here.
     */
    public static IMCustomSysMessage obtain(String title, String action, String ext, boolean present) {
        IMCustomSysMessage model = new IMCustomSysMessage();
        model.title = title;
        model.action = action;
        model.ext = ext;
        model.present = present;
        return model;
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
        return present;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order title, action, ext, present must match the reads in the Parcel constructor.
        ParcelUtil.writeToParcel(dest, title);
        ParcelUtil.writeToParcel(dest, action);
        ParcelUtil.writeToParcel(dest, ext);
        // The flag goes in as an int: 1 for true and 0 for false.
        ParcelUtil.writeToParcel(dest, present ? 1 : 0);
    }

    protected IMCustomSysMessage(Parcel in) {
        title = ParcelUtil.readFromParcel(in);
        action = ParcelUtil.readFromParcel(in);
        ext = ParcelUtil.readFromParcel(in);
        // Only 1 decodes as true. Any other int, for example 2, gives false.
        present = ParcelUtil.readIntFromParcel(in) == 1;
    }

    /**
     * Rebuilds notices through the protected Parcel constructor. newArray returns nulls.
     */
    public static final Parcelable.Creator<IMCustomSysMessage> CREATOR = new Parcelable.Creator<IMCustomSysMessage>() {
        @Override
        public IMCustomSysMessage createFromParcel(Parcel in) {
            return new IMCustomSysMessage(in);
        }

        @Override
        public IMCustomSysMessage[] newArray(int size) {
            return new IMCustomSysMessage[size];
        }
    };
}
