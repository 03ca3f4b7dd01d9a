// Stand-in for the Baidu location SDK (com.baidu.location), which is not served: a location device
// over android.location.LocationManager. Each locate takes the newest last-known fix of the
// providers the option allows, converts it from WGS-84 to the option's coordinate type (gcj02,
// bd09ll) and hands it to the registered listeners on the main thread; with a scan span of 1000 ms
// or more it repeats until stop.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Object> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mLocate = new Runnable() {
        @Override
        public void run() {
            BDLocation location = locate();
            for (Object listener : new ArrayList<>(mListeners)) {
                if (listener instanceof BDLocationListener) {
                    ((BDLocationListener) listener).onReceiveLocation(location);
                } else {
                    ((BDAbstractLocationListener) listener).onReceiveLocation(location);
                }
            }
            if (mStarted && mOption.scanSpan >= 1000) {
                mHandler.postDelayed(this, mOption.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context;
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        mListeners.remove(listener);
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            mHandler.post(mLocate);
        }
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mLocate);
    }

    public void requestLocation() {
        if (mStarted) {
            mHandler.removeCallbacks(mLocate);
            mHandler.post(mLocate);
        }
    }

    /**
     * Reads only the cached last-known fix of each allowed Android provider and asks for no new
     * fix, so on a device with nothing cached every locate reports TypeCriteriaException; the
     * Baidu SDK instead does its own positioning, including network lookups through its servers.
     */
    private BDLocation locate() {
        BDLocation result = new BDLocation();
        result.setCoorType(mOption.coorType);
        Location best = null;
        try {
            LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                boolean gps = LocationManager.GPS_PROVIDER.equals(provider);
                if (gps && (!mOption.openGps || mOption.mode == LocationClientOption.LocationMode.Battery_Saving)) {
                    continue;
                }
                if (!gps && mOption.mode == LocationClientOption.LocationMode.Device_Sensors) {
                    continue;
                }
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            best = null;
        }
        if (best == null) {
            result.setLocType(BDLocation.TypeCriteriaException);
            return result;
        }
        double[] point = convert(best.getLatitude(), best.getLongitude(), mOption.coorType);
        result.setLatitude(point[0]);
        result.setLongitude(point[1]);
        result.setRadius(best.getAccuracy());
        // Only satellite or network types come out here; this stub never reports
        // TypeOffLineLocation, which the Baidu SDK can return.
        result.setLocType(LocationManager.GPS_PROVIDER.equals(best.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        result.setLocationID(Long.toHexString(best.getTime()));
        return result;
    }

    /**
     * WGS-84 to GCJ-02 (offset applied inside China only), and GCJ-02 on to BD-09 for bd09ll.
     */
    private static double[] convert(double lat, double lon, String coorType) {
        if (!"gcj02".equals(coorType) && !"bd09ll".equals(coorType)) {
            return new double[]{lat, lon};
        }
        if (lon >= 72.004 && lon <= 137.8347 && lat >= 0.8293 && lat <= 55.8271) {
            double a = 6378245.0;
            double ee = 0.00669342162296594323;
            double dLat = transformLat(lon - 105.0, lat - 35.0);
            double dLon = transformLon(lon - 105.0, lat - 35.0);
            double radLat = lat / 180.0 * Math.PI;
            double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
            double sqrtMagic = Math.sqrt(magic);
            lat += (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
            lon += (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        }
        if ("bd09ll".equals(coorType)) {
            double xPi = Math.PI * 3000.0 / 180.0;
            double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * xPi);
            double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * xPi);
            lon = z * Math.cos(theta) + 0.0065;
            lat = z * Math.sin(theta) + 0.006;
        }
        return new double[]{lat, lon};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
