/*
 * Process-wide singleton that starts one Baidu locating run at a time with a 15 s timeout and
 * wraps the caller's listener. On a coordinate, the wrapper caches it, reports it, then asks
 * CTLocationUtil for the address and city, and caches and reports each non-null result.
 */
package ctrip.android.location;

import android.content.Context;

/**
 * Entry point for locating: runs the Baidu client and reports to the caller's listener. The
 * coordinate and the address are cached in CTLocationUtil.
 */
public class CTLocationManager {

    private static final long LOCATING_TIMEOUT_MS = 15000;
    private static CTLocationManager instance;

    private final Context context;
    private CTBaseLocationClient client;

    private CTLocationManager(Context context) {
        // The application context is used when one exists, so the singleton keeps no shorter-lived
        // context alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the context passed on the first call is kept; later calls get the same instance
     * whatever context they pass.
     */
    public static synchronized CTLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new CTLocationManager(context);
        }
        return instance;
    }

    public synchronized void startLocating(final CTLocationListener listener) {
        // A new run first removes the pending timeout of the previous client before replacing it.
        if (client != null) {
            client.stopLocating();
        }
        client = new CTBDLocationClient(context);
        client.setLocationListener(new CTLocationListener() {
            @Override
            public void onLocationFail(CTLocation.CTLocationFailType failedType) {
                if (listener != null) {
                    listener.onLocationFail(failedType);
                }
            }

            @Override
            public void onCoordinateSuccess(CTCoordinate2D coordinate2D) {
                // The cache is written before the listener runs, so a listener that reads
                // CTLocationUtil already sees this coordinate.
                CTLocationUtil.setCachedCoordinate(coordinate2D);
                if (listener != null) {
                    listener.onCoordinateSuccess(coordinate2D);
                }
                // With the shown CTLocationUtil this callback runs synchronously with a
                // coordinate-only address and a null city, so onLocationCtripCity is not reached.
                CTLocationUtil.getCtripCityFromCoordinate(coordinate2D, true, true, new CTLocationUtil.LocationRequestCallback() {
                    @Override
                    public void onFinish(CTGeoAddress geoAddress, CTCtripCity ctripCity) {
                        if (geoAddress != null) {
                            CTLocationUtil.setCachedGeoAddress(geoAddress);
                            if (listener != null) {
                                listener.onGeoAddressSuccess(geoAddress);
                            }
                        }
                        if (ctripCity != null) {
                            CTLocationUtil.setCachedCtripCity(ctripCity);
                            if (listener != null) {
                                listener.onLocationCtripCity(ctripCity);
                            }
                        }
                    }
                });
            }
        });
        client.startLocating(LOCATING_TIMEOUT_MS);
    }

    public synchronized void stopLocating() {
        if (client != null) {
            client.stopLocating();
            client = null;
        }
    }
}
