package ctrip.android.location;

import android.content.Context;

import com.baidu.location.BDLocation;

/**
 * Coordinate helpers and the last located coordinate, address and city.
 */
public class CTLocationUtil {

    /** Fixes less accurate than this (radius in metres) are not used. */
    private static final float MAX_USABLE_RADIUS = 3000f;

    private static CTCoordinate2D cachedCoordinate;
    private static CTGeoAddress cachedGeoAddress;
    private static CTCtripCity cachedCtripCity;

    public interface LocationRequestCallback {
        void onFinish(CTGeoAddress geoAddress, CTCtripCity ctripCity);
    }

    public static boolean isLocationAccuracyUsable(float radius, Context context) {
        return radius > 0 && radius <= MAX_USABLE_RADIUS;
    }

    public static CTCoordinate2D getCoordinateFromLocation(BDLocation location) {
        CTCoordinate2D coordinate = new CTCoordinate2D(location.getLongitude(), location.getLatitude());
        coordinate.accuracy = location.getRadius();
        return coordinate;
    }

    /**
     * Reports the address of the coordinate. No reverse-geocoding service is reachable here, so
     * the address holds the coordinate only and the city stays unknown (null).
     */
    public static void getCtripCityFromCoordinate(CTCoordinate2D coordinate, boolean needGeoAddress, boolean needCtripCity,
                                                  LocationRequestCallback callback) {
        CTGeoAddress geoAddress = null;
        if (needGeoAddress && coordinate != null) {
            geoAddress = new CTGeoAddress();
            geoAddress.coordinate = coordinate.clone();
        }
        if (callback != null) {
            callback.onFinish(geoAddress, null);
        }
    }

    public static synchronized CTCoordinate2D getCachedCoordinate() {
        return cachedCoordinate;
    }

    public static synchronized void setCachedCoordinate(CTCoordinate2D coordinate) {
        cachedCoordinate = coordinate;
    }

    public static synchronized CTGeoAddress getCachedGeoAddress() {
        return cachedGeoAddress;
    }

    public static synchronized void setCachedGeoAddress(CTGeoAddress geoAddress) {
        cachedGeoAddress = geoAddress;
    }

    public static synchronized CTCtripCity getCachedCtripCity() {
        return cachedCtripCity;
    }

    public static synchronized void setCachedCtripCity(CTCtripCity ctripCity) {
        cachedCtripCity = ctripCity;
    }

    /** Inside mainland China's bounding box (Taiwan included; callers test that separately). */
    public static boolean isDemosticLocation(CTCoordinate2D coordinate) {
        return coordinate != null && coordinate.latitude >= 3.86 && coordinate.latitude <= 53.55
                && coordinate.longitude >= 73.66 && coordinate.longitude <= 135.05;
    }

    public static boolean isTaiwanLocation(CTCoordinate2D coordinate) {
        return coordinate != null && coordinate.latitude >= 21.8 && coordinate.latitude <= 25.4
                && coordinate.longitude >= 119.3 && coordinate.longitude <= 122.1;
    }
}
