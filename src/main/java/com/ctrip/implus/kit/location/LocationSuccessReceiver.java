/*
 * Receives broadcast coordinates and stores them in the static CoordinateUtil.currentLocation as a
 * CtripLatLng whose type depends on the region.
 */
package com.ctrip.implus.kit.location;

import android.common.lib.logcat.L;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ctrip.android.location.CTCoordinate2D;
import ctrip.android.location.CTLocationUtil;

public class LocationSuccessReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        // -181 lies outside both the valid latitude and longitude ranges, so it marks a missing
        // extra. The location is stored only when both extras are present.
        double latitude = intent.getDoubleExtra("latitude", -181d);
        double longitude = intent.getDoubleExtra("longitude", -181d);
        L.d("nativeLocation", "receive location : " + longitude + "," + latitude);

        if (latitude != -181d && longitude != -181d) {
            CoordinateUtil.currentLocation = getFormatCtripLatlng(latitude, longitude);
        }
    }

    /**
     * CTCoordinate2D takes longitude first. Points in Taiwan are converted from GCJ-02 to WGS-84,
     * other points in the domestic region are tagged COMMON, and all the rest are tagged GPS with
     * their numbers unchanged.
     */
    public static CtripLatLng getFormatCtripLatlng(double latitude, double longitude) {
        CtripLatLng latLng;
        if (CTLocationUtil.isTaiwanLocation(new CTCoordinate2D(longitude, latitude))) {
            latLng = CoordinateUtil.GCJ02ToWGS84(longitude, latitude);
        } else if (CTLocationUtil.isDemosticLocation(new CTCoordinate2D(longitude, latitude))) {
            latLng = new CtripLatLng(latitude, longitude, CtripLatLng.CTLatLngType.COMMON);
        } else {
            latLng = new CtripLatLng(latitude, longitude, CtripLatLng.CTLatLngType.GPS);
        }
        return latLng;
    }
}
