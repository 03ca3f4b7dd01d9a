/*
 * Wraps a Baidu LocationClient set to battery-saving mode with coordinate type "bd09ll" and keeps
 * the latest accepted fix as a "longitude,latitude" string. Callers register the inner listener
 * and start the client; each accepted callback overwrites currentPosition, which
 * getCurrentPosition reads back.
 */
package com.nornetec.android.srm.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {

    private LocationClient locationClient;
    private MyLocationListener locationListener;
    private String currentPosition;
    private String locationType = "bd09ll";

    public LocationHelper(Context context) {
        // The client is built on the application context rather than on the context passed in.
        locationClient = new LocationClient(context.getApplicationContext());
        locationListener = new MyLocationListener();
        LocationClientOption locationClientOption = new LocationClientOption();
        locationClientOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        locationClientOption.setCoorType(locationType);
        locationClient.setLocOption(locationClientOption);
    }

    public void start() {
        locationClient.start();
    }

    public void stop() {
        locationClient.stop();

    }

    public void registerListener() {
        locationClient.registerLocationListener(locationListener);
    }

    public void unRegisterListener() {
        try{
            // Any exception thrown while unregistering is caught and dropped, so this method
            // itself never throws.
            locationClient.unRegisterLocationListener(locationListener);
        }catch(Exception e){

        }
    }

    public String getCurrentPosition() {
        // Stays null until the first fix of an accepted type arrives.
        return currentPosition;
    }

    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            int locType = bdLocation.getLocType();
            // Fixes of any other type return early, leaving the previous position, or null, in
            // place.
            if (locType != BDLocation.TypeGpsLocation
                    && locType != BDLocation.TypeNetWorkLocation
                    && locType != BDLocation.TypeOffLineLocation) {
                return;
            }
            // Longitude comes first: a fix at longitude 116.4 and latitude 39.9 is stored as
            // "116.4,39.9".
            currentPosition = bdLocation.getLongitude() + "," + bdLocation.getLatitude();
        }
    }
}
