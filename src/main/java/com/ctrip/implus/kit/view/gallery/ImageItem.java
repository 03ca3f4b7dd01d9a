/*
 * Describes one gallery image and converts it to and from other forms. toString builds a debug
 * text, toJSon and fromJson use JSON keys spelled like the fields, and Parcelable writes the same
 * eight fields in a fixed order. The browser reads only smallUrl and largeUrl.
 */
package com.ctrip.implus.kit.view.gallery;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 图片对象
 */
public class ImageItem implements Parcelable {
    public String name;
    public String smallUrl;
    public String largeUrl;
    public String description;
    public String category;
    public int groupId;
    public int itemIdInGroup;
    public int groupCount;


    public ImageItem() {
    }

    /**
     * Fills every field through fromJson.
     */
    public ImageItem(JSONObject jsonObject) {
        fromJson(jsonObject);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("name=").append(name).append("\n");
        sb.append("smallUrl=").append(smallUrl).append("\n");
        sb.append("largeUrl=").append(largeUrl).append("\n");
        sb.append("description=").append(description).append("\n");
        sb.append("category=").append(category).append("\n");
        sb.append("groupId=").append(groupId).append("\n");
        sb.append("itemIdInGroup=").append(itemIdInGroup).append("\n");
        sb.append("groupCount=").append(groupCount).append("\n");
        return sb.toString();
    }

    /**
     * org.json drops a key whose value is null, so unset string fields are left out of the result.
     */
    public JSONObject toJSon() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("smallUrl", smallUrl);
            jsonObject.put("largeUrl", largeUrl);
            jsonObject.put("description", description);
            jsonObject.put("category", category);
            jsonObject.put("groupId", groupId);
            jsonObject.put("itemIdInGroup", itemIdInGroup);
            jsonObject.put("groupCount", groupCount);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return jsonObject;
    }

    public ImageItem fromJson(JSONObject jsonObject) {
        try {
            // optString returns "" and optInt returns 0 for a missing key. So a null name written
            // by toJSon comes back as "" after fromJson. Every field is overwritten, and this is
            // returned for chaining.
            name = jsonObject.optString("name");
            smallUrl = jsonObject.optString("smallUrl");
            largeUrl = jsonObject.optString("largeUrl");
            description = jsonObject.optString("description");
            category = jsonObject.optString("category");
            groupId = jsonObject.optInt("groupId");
            itemIdInGroup = jsonObject.optInt("itemIdInGroup");
            groupCount = jsonObject.optInt("groupCount");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return this;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(smallUrl);
        out.writeString(largeUrl);
        out.writeString(description);
        out.writeString(category);
        out.writeInt(groupId);
        out.writeInt(itemIdInGroup);
        out.writeInt(groupCount);
    }

    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {

        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }

        @Override
        public ImageItem createFromParcel(Parcel source) {
            // Reads the fields in the same order that writeToParcel writes them.
            ImageItem imageItem = new ImageItem();
            imageItem.name = source.readString();
            imageItem.smallUrl = source.readString();
            imageItem.largeUrl = source.readString();
            imageItem.description = source.readString();
            imageItem.category = source.readString();
            imageItem.groupId = source.readInt();
            imageItem.itemIdInGroup = source.readInt();
            imageItem.groupCount = source.readInt();
            return imageItem;
        }
    };
}
