/*
 * Describes an image message as a full-size image and a thumbnail, each known by a local path and
 * a remote URL, plus the thumbnail's pixel size and an isFull flag. Two factories build either the
 * local form or the remote form and fill the other pair of fields with empty strings. The same
 * seven fields then travel as JSON through serialMessageContent and obtainMessageContent, or
 * through a Parcel via writeToParcel, the Parcel constructor and CREATOR. Each writer and reader
 * pair must list the same fields in the same order, or the values come back shifted.
 */
package com.ctrip.implus.lib.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.utils.ParcelUtils;

public class ImageMessage extends MessageContent {

    private String thumbPath;
    private String imageUrl;
    private String thumbUrl;
    private String imagePath;
    private boolean isFull;
    private int thumbWidth;
    private int thumbHeight;

    public ImageMessage() {

    }

    /**
     * Both factories use this constructor. The isFull parameter is a boxed Boolean, and each
     * factory shown passes false.
     */
    private ImageMessage(String imagePath, String thumbPath, String imageUrl, String thumbUrl, int thumbWidth, int thumbHeight, Boolean isFull) {
        this.imagePath = imagePath;
        this.thumbPath = thumbPath;
        this.imageUrl = imageUrl;
        this.thumbUrl = thumbUrl;
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
        this.isFull = isFull;
    }

    /**
     * Local form: the paths are set, the URLs are empty strings and isFull is false.
     * MessageBuilder passes the same file as both image and thumbnail path, with that file's
     * decoded width and height.
     */
    public static ImageMessage obtainLocalImage(String imagePath, String thumbPath, int thumbWidth, int thumbHeight){
        return new ImageMessage(imagePath, thumbPath, "","", thumbWidth, thumbHeight,false);
    }

    /**
     * Remote form, the mirror of obtainLocalImage: the URLs are set and both paths are empty
     * strings.
     */
    public static ImageMessage obtainRemoteImage(String imageUrl, String thumbUrl, int thumbWidth, int thumbHeight){
        return new ImageMessage("", "", imageUrl, thumbUrl, thumbWidth, thumbHeight,false);
    }

    /**
     * Rebuilds an instance from JSON whose keys match the field names written by
     * serialMessageContent.
     */
    public static MessageContent obtainMessageContent(String serialMessageContent){
        ImageMessage imageMessage = JSON.parseObject(serialMessageContent, ImageMessage.class);
        return imageMessage;
    }

    @Override
    public String serialMessageContent() {
        // Writes all seven fields under their field names. Empty strings and zero sizes are
        // written too, so a parsed copy carries the same values.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("thumbUrl", this.thumbUrl);
        jsonObject.put("imageUrl", this.imageUrl);
        jsonObject.put("thumbPath", this.thumbPath);
        jsonObject.put("imagePath", this.imagePath);
        jsonObject.put("thumbWidth", this.thumbWidth);
        jsonObject.put("thumbHeight", this.thumbHeight);
        jsonObject.put("isFull", this.isFull);
        return jsonObject.toJSONString();
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumUrl) {
        this.thumbUrl = thumUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isFull() {
        return isFull;
    }

    public void setIsFull(boolean isFull) {
        this.isFull = isFull;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public void setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes: imageUrl, thumbUrl, thumbPath, imagePath,
     * then isFull as an int, then thumbWidth and thumbHeight.
     */
    public ImageMessage(Parcel in) {
        setImageUrl(ParcelUtils.readFromParcel(in));
        setThumbUrl(ParcelUtils.readFromParcel(in));
        setThumbPath(ParcelUtils.readFromParcel(in));
        setImagePath(ParcelUtils.readFromParcel(in));
        this.isFull =  ParcelUtils.readIntFromParcel(in) == 1;
        this.thumbWidth = ParcelUtils.readIntFromParcel(in);
        this.thumbHeight = ParcelUtils.readIntFromParcel(in);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, this.imageUrl);
        ParcelUtils.writeToParcel(dest, this.thumbUrl);
        ParcelUtils.writeToParcel(dest, this.thumbPath);
        ParcelUtils.writeToParcel(dest, this.imagePath);
        // isFull becomes 1 or 0 and is read back with == 1. It sits between the four strings and
        // the two size ints, so its position in both methods must stay fixed.
        ParcelUtils.writeToParcel(dest, this.isFull ? 1 : 0);
        ParcelUtils.writeToParcel(dest, this.thumbWidth);
        ParcelUtils.writeToParcel(dest, this.thumbHeight);
    }

    /**
     * Android uses this to recreate ImageMessage objects, and arrays of them, from a Parcel.
     */
    public static final Creator<ImageMessage> CREATOR = new Parcelable.Creator<ImageMessage>() {

        @Override
        public ImageMessage createFromParcel(Parcel source) {
            return new ImageMessage(source);
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };

}
