/*
 * Describes a message thread by id, subject, three link strings and an extend string, and moves it
 * through an Android Parcel. All six fields are strings written through ParcelUtil, each preceded
 * by a presence flag, so any of them may be null and stays null after a round trip. writeToParcel
 * and the Parcel constructor must list the fields in the same order, and CREATOR rebuilds
 * instances through that constructor.
 */
package ctrip.android.imlib.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.android.imlib.sdk.utils.ParcelUtil;

/**
 * A message thread: id, subject, the links (native, H5, hybrid) it opens and ext.
 */
public class IMThreadInfo implements Parcelable {

    private String threadId;
    private String subject;
    private String nativeLink;
    private String h5Link;
    private String hybridLink;
    private String extend;

    /**
     * Public no-arg constructor for callers that fill the fields through setters; every field
     * starts null.
     */
    public IMThreadInfo() {
    }

    public String getThreadId() {
        return threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getNativeLink() {
        return nativeLink;
    }

    public void setNativeLink(String nativeLink) {
        this.nativeLink = nativeLink;
    }

    public String getH5Link() {
        return h5Link;
    }

    public void setH5Link(String h5Link) {
        this.h5Link = h5Link;
    }

    public String getHybridLink() {
        return hybridLink;
    }

    public void setHybridLink(String hybridLink) {
        this.hybridLink = hybridLink;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    /**
     * Zero tells Android the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtil.writeToParcel(dest, threadId);
        ParcelUtil.writeToParcel(dest, subject);
        ParcelUtil.writeToParcel(dest, nativeLink);
        ParcelUtil.writeToParcel(dest, h5Link);
        ParcelUtil.writeToParcel(dest, hybridLink);
        ParcelUtil.writeToParcel(dest, extend);
    }

    /**
     * Field order here mirrors writeToParcel; reordering either side makes strings land in the
     * wrong fields.
     */
    protected IMThreadInfo(Parcel in) {
        threadId = ParcelUtil.readFromParcel(in);
        subject = ParcelUtil.readFromParcel(in);
        nativeLink = ParcelUtil.readFromParcel(in);
        h5Link = ParcelUtil.readFromParcel(in);
        hybridLink = ParcelUtil.readFromParcel(in);
        extend = ParcelUtil.readFromParcel(in);
    }

    /**
     * Used by Android to rebuild instances and arrays when a parcel is read.
     */
    public static final Parcelable.Creator<IMThreadInfo> CREATOR = new Parcelable.Creator<IMThreadInfo>() {
        @Override
        public IMThreadInfo createFromParcel(Parcel in) {
            return new IMThreadInfo(in);
        }

        @Override
        public IMThreadInfo[] newArray(int size) {
            return new IMThreadInfo[size];
        }
    };
}
