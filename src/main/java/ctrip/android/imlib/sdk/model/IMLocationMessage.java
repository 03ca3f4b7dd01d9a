/*
 * Holds a shared location (longitude, latitude and descriptive strings) and carries it across an
 * Android Parcel. Callers create one with obtain, which fills coordinates, address and country,
 * and fill the remaining strings through setters. writeToParcel and the Parcel constructor walk
 * the fields in the same fixed order, and CREATOR hands parcels to that constructor, so the three
 * must change together. The two doubles go in raw, while every string goes through ParcelUtil with
 * a presence flag, so a null string reads back as null.
 */
package ctrip.android.imlib.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import ctrip.android.imlib.sdk.utils.ParcelUtil;

/**
 * Location content: coordinates, address, country, place name, city, map thumbnail, title and ext.
 */
public class IMLocationMessage extends IMMessageContent {

    private double lng;
    private double lat;
    private String address;
    private String country;
    private String poiname;
    private String city;
    private String thumburl;
    private String title;
    private String ext;

    /**
     * Protected, so outside code gets instances from obtain or from CREATOR.
     */
    protected IMLocationMessage() {
    }

    /**
     * Longitude comes before latitude, so swapping the arguments silently swaps the coordinates.
     * poiname, city, thumburl, title and ext stay null until their setters run.
     */
    public static IMLocationMessage obtain(double lng, double lat, String address, String country) {
        IMLocationMessage model = new IMLocationMessage();
        model.lng = lng;
        model.lat = lat;
        model.address = address;
        model.country = country;
        return model;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPoiname() {
        return poiname;
    }

    public void setPoiname(String poiname) {
        this.poiname = poiname;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getThumburl() {
        return thumburl;
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Coordinates are written as plain doubles with no presence flag, so they must be read
        // with readDouble, not through ParcelUtil.
        dest.writeDouble(lng);
        dest.writeDouble(lat);
        ParcelUtil.writeToParcel(dest, address);
        ParcelUtil.writeToParcel(dest, country);
        ParcelUtil.writeToParcel(dest, poiname);
        ParcelUtil.writeToParcel(dest, city);
        ParcelUtil.writeToParcel(dest, thumburl);
        ParcelUtil.writeToParcel(dest, title);
        ParcelUtil.writeToParcel(dest, ext);
    }

    /**
     * Reads exactly the sequence writeToParcel wrote: two doubles, then seven flagged strings. One
     * field out of place shifts every later read.
     */
    protected IMLocationMessage(Parcel in) {
        lng = in.readDouble();
        lat = in.readDouble();
        address = ParcelUtil.readFromParcel(in);
        country = ParcelUtil.readFromParcel(in);
        poiname = ParcelUtil.readFromParcel(in);
        city = ParcelUtil.readFromParcel(in);
        thumburl = ParcelUtil.readFromParcel(in);
        title = ParcelUtil.readFromParcel(in);
        ext = ParcelUtil.readFromParcel(in);
    }

    public static final Parcelable.Creator<IMLocationMessage> CREATOR = new Parcelable.Creator<IMLocationMessage>() {
        @Override
        public IMLocationMessage createFromParcel(Parcel in) {
            return new IMLocationMessage(in);
        }

        @Override
        public IMLocationMessage[] newArray(int size) {
            return new IMLocationMessage[size];
        }
    };
}
