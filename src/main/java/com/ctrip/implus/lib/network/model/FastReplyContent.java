/*
 * Carries one fast reply that can be sorted by position through compareTo and passed between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * four fields in the same order (id, content, categoryCode, sortNo), or every later read would
 * pick up the wrong bytes. FastReplyGroup nests these inside its own parcel through CREATOR, so
 * changing this layout changes the group's layout too.
 */
package com.ctrip.implus.lib.network.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One fast reply (customer script): id, text, the code of its group (category) and its position.
 * Ordered by sortNo, smallest first.
 */
public class FastReplyContent implements Parcelable, Comparable<FastReplyContent> {
    private long id;
    private String content;
    private String categoryCode;
    private int sortNo;

    public FastReplyContent() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public int getSortNo() {
        return sortNo;
    }

    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    @Override
    public int compareTo(FastReplyContent another) {
        // Compares explicitly instead of subtracting, so extreme sortNo values cannot overflow;
        // for example 3 against 5 gives -1 and 5 against 5 gives 0. Equal positions compare as 0
        // even when id and content differ.
        return sortNo < another.sortNo ? -1 : (sortNo == another.sortNo ? 0 : 1);
    }

    @Override
    public String toString() {
        return "FastReplyContent{" +
                "id=" + id +
                ", content='" + content + '\'' +
                ", categoryCode='" + categoryCode + '\'' +
                ", sortNo=" + sortNo +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the parcel layout that the Parcel constructor reads back.
        dest.writeLong(id);
        dest.writeString(content);
        dest.writeString(categoryCode);
        dest.writeInt(sortNo);
    }

    protected FastReplyContent(Parcel in) {
        // Must read in exactly the order writeToParcel wrote; a new field has to go at the same
        // position in both.
        id = in.readLong();
        content = in.readString();
        categoryCode = in.readString();
        sortNo = in.readInt();
    }

    /**
     * Lets Parcel and FastReplyGroup's createTypedArrayList rebuild instances; newArray returns an
     * array of the requested size with every slot null.
     */
    public static final Creator<FastReplyContent> CREATOR = new Creator<FastReplyContent>() {
        @Override
        public FastReplyContent createFromParcel(Parcel source) {
            return new FastReplyContent(source);
        }

        @Override
        public FastReplyContent[] newArray(int size) {
            return new FastReplyContent[size];
        }
    };
}
