/*
 * Holds a skill group's id and name and implements Parcelable, so instances can be written to and
 * read from an Android Parcel when passed between components.
 */
package com.ctrip.implus.lib.network.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SkillGroup implements Parcelable {
    private long skillGroupId;
    private String skillGroupName;

    public SkillGroup() {
    }


    public long getSkillGroupId() {
        return skillGroupId;
    }

    public void setSkillGroupId(long skillGroupId) {
        this.skillGroupId = skillGroupId;
    }

    public String getSkillGroupName() {
        return skillGroupName;
    }

    public void setSkillGroupName(String skillGroupName) {
        this.skillGroupName = skillGroupName;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them, a long and then a string.
     * Changing one side without the other corrupts the unparcelled values.
     */
    public SkillGroup(Parcel in) {
        setSkillGroupId(in.readLong());
        setSkillGroupName(in.readString());
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(skillGroupId);
        dest.writeString(skillGroupName);
    }

    /**
     * Android uses this creator to rebuild single instances and typed arrays from a Parcel.
     */
    public static final Creator<SkillGroup> CREATOR = new Creator<SkillGroup>() {
        @Override
        public SkillGroup createFromParcel(Parcel source) {
            return new SkillGroup(source);
        }

        @Override
        public SkillGroup[] newArray(int size) {
            return new SkillGroup[size];
        }
    };
}
