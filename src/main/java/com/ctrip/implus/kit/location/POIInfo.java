package com.ctrip.implus.kit.location;

import android.text.TextUtils;

/**
 * 周边地点: position, names and the coordinate type of the centre it was searched around.
 * Two entries are equal when place id, title and position match.
 */
public class POIInfo {
    public double latitude;
    public double longitude;
    public String placeID;
    public String title;
    public String subTitle;
    public String url;
    public String vicinity;
    public CtripLatLng.CTLatLngType from = CtripLatLng.CTLatLngType.COMMON;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof POIInfo)) {
            return false;
        }
        POIInfo other = (POIInfo) o;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0
                && TextUtils.equals(placeID, other.placeID) && TextUtils.equals(title, other.title);
    }

    @Override
    public int hashCode() {
        int result = title == null ? 0 : title.hashCode();
        long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
        return 31 * result + (int) (bits ^ (bits >>> 32));
    }
}
