/*
 * Latitude/longitude pair tagged with the coordinate system it is expressed in; CtripBaiduMapUtil
 * reads that tag to pick a conversion.
 */
package com.ctrip.implus.kit.location;

/**
 * map 的封装类
 */
public class CtripLatLng {
    public double latitude;
    public double longitude;

    /**
     * The constructor sets this true only when the type is BAIDU; convertGPSToBaidu reads this
     * flag rather than the type.
     */
    public boolean isBaiduLatLng = false;

    public CTLatLngType mCTLatLngType = CTLatLngType.COMMON;

    public enum CTLatLngType {
        COMMON, BAIDU, GPS;
    }

    public CtripLatLng(double lat, double lng, CTLatLngType ctLatLngType) {
        latitude = lat;
        longitude = lng;
        mCTLatLngType = ctLatLngType;
        if (ctLatLngType == CTLatLngType.BAIDU) {
            isBaiduLatLng = true;
        }
    }

    public CtripLatLng(double lat, double lng) {
        this(lat, lng, CTLatLngType.COMMON);

    }

    /**
     * @deprecated 请使用带CTLatLngType参数的构造方法
     */
    @Deprecated
    public CtripLatLng(double lat, double lng, boolean isBaidu) {
        // true maps to BAIDU and false to COMMON, so this constructor never produces GPS.
        this(lat, lng, isBaidu? CTLatLngType.BAIDU: CTLatLngType.COMMON);
    }
}
