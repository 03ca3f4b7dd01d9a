/*
 * Holds one category of fast replies together with its own list of FastReplyContent, sortable by
 * position and passable through a Parcel. Its parcel form nests the replies: writeToParcel appends
 * them with writeTypedList, and the Parcel constructor rebuilds them with
 * FastReplyContent.CREATOR. Both classes' parcel layouts therefore have to stay in step.
 */
package com.ctrip.implus.lib.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A fast-reply group (category): id, name, code, position and its replies. Ordered by sortNo,
 * smallest first.
 */
public class FastReplyGroup implements Parcelable, Comparable<FastReplyGroup> {
    private long id;
    private String name;
    private String code;
    private int sortNo;
    /**
     * The replies of this group, in whatever order they were set; nothing here sorts them, and the
     * list may be null.
     */
    private List<FastReplyContent> customerScripts;

    public FastReplyGroup() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    public List<FastReplyContent> getCustomerScripts() {
        return customerScripts;
    }

    public void setCustomerScripts(List<FastReplyContent> customerScripts) {
        this.customerScripts = customerScripts;
    }

    @Override
    public int compareTo(FastReplyGroup another) {
        // Same overflow-free comparison as FastReplyContent; for example 2 against 7 gives -1.
        return sortNo < another.sortNo ? -1 : (sortNo == another.sortNo ? 0 : 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(code);
        dest.writeInt(sortNo);
        // Written last; writeTypedList records a null list as a -1 length and writes each element
        // through its own writeToParcel.
        dest.writeTypedList(customerScripts);
    }

    protected FastReplyGroup(Parcel in) {
        id = in.readLong();
        name = in.readString();
        code = in.readString();
        sortNo = in.readInt();
        // Must stay last to match writeToParcel; a list written as null comes back as null, not as
        // an empty list.
        customerScripts = in.createTypedArrayList(FastReplyContent.CREATOR);
    }

    public static final Creator<FastReplyGroup> CREATOR = new Creator<FastReplyGroup>() {
        @Override
        public FastReplyGroup createFromParcel(Parcel source) {
            return new FastReplyGroup(source);
        }

        @Override
        public FastReplyGroup[] newArray(int size) {
            return new FastReplyGroup[size];
        }
    };
}
