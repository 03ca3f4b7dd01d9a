/*
 * Location message body holding a longitude and latitude as doubles plus six text fields,
 * convertible to JSON text for storage and to an Android Parcel. obtain sets only the coordinates,
 * address and country, so city, poiname, thumburl and title stay null until their setters run. The
 * JSON keys equal the property names, which lets obtainMessageContent rebuild the object through
 * fastjson.
 */
package com.ctrip.implus.lib.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ctrip.implus.lib.utils.ParcelUtils;

/**
 * Location: coordinates, address, country, city, place name, map thumbnail url and a title.
 */
public class LocationMessage extends MessageContent {

    /**
     * Longitude, paired with lat and kept as a double in both the JSON text and the Parcel.
     */
    private double lng;
    private double lat;
    private String address;
    private String country;
    private String city;
    private String poiname;
    private String thumburl;
    private String title;

    public LocationMessage() {
    }

    /**
     * The argument order is longitude first, then latitude; because both are plain doubles,
     * swapping them moves the point with no error.
     */
    public static LocationMessage obtain(double lng, double lat, String address, String country) {
        LocationMessage message = new LocationMessage();
        message.lng = lng;
        message.lat = lat;
        message.address = address;
        message.country = country;
        return message;
    }

    /**
     * Parses text from serialMessageContent into a new LocationMessage; a missing lng or lat stays
     * 0.0.
     */
    public static MessageContent obtainMessageContent(String serialMessageContent) {
        return JSON.parseObject(serialMessageContent, LocationMessage.class);
    }

    @Override
    public String serialMessageContent() {
        JSONObject jsonObject = new JSONObject();
        // For obtain(10.5, 20.25, ...) the text includes "lng":10.5 and "lat":20.25.
        jsonObject.put("lng", lng);
        jsonObject.put("lat", lat);
        jsonObject.put("address", address);
        jsonObject.put("country", country);
        jsonObject.put("city", city);
        jsonObject.put("poiname", poiname);
        jsonObject.put("thumburl", thumburl);
        jsonObject.put("title", title);
        return jsonObject.toJSONString();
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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPoiname() {
        return poiname;
    }

    public void setPoiname(String poiname) {
        this.poiname = poiname;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The coordinates go first as raw doubles, then the six strings; the reading constructor
        // must consume them in this exact order.
        dest.writeDouble(lng);
        dest.writeDouble(lat);
        ParcelUtils.writeToParcel(dest, address);
        ParcelUtils.writeToParcel(dest, country);
        ParcelUtils.writeToParcel(dest, city);
        ParcelUtils.writeToParcel(dest, poiname);
        ParcelUtils.writeToParcel(dest, thumburl);
        ParcelUtils.writeToParcel(dest, title);
    }

    /**
     * Reads lng and lat, then address, country, city, poiname, thumburl and title, mirroring
     * writeToParcel.
     */
    public LocationMessage(Parcel in) {
        lng = in.readDouble();
        lat = in.readDouble();
        address = ParcelUtils.readFromParcel(in);
        country = ParcelUtils.readFromParcel(in);
        city = ParcelUtils.readFromParcel(in);
        poiname = ParcelUtils.readFromParcel(in);
        thumburl = ParcelUtils.readFromParcel(in);
        title = ParcelUtils.readFromParcel(in);
    }

    /**
     * Lets Android recreate LocationMessage objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<LocationMessage> CREATOR = new Parcelable.Creator<LocationMessage>() {
        @Override
        public LocationMessage createFromParcel(Parcel source) {
            return new LocationMessage(source);
        }

        @Override
        public LocationMessage[] newArray(int size) {
            return new LocationMessage[size];
        }
    };
}
