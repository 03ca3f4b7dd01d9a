/*
 * Callback base class whose five methods all do nothing, so a caller overrides only the events it
 * needs: failure, coordinate, address, city, or address and city together.
 */
package ctrip.android.location;

public class CTLocationListener {
    public void onLocationFail(CTLocation.CTLocationFailType failedType) {

    }
    public void onCoordinateSuccess(CTCoordinate2D coordinate2D) {

    }
    public void onGeoAddressSuccess(CTGeoAddress geoAddress) {

    }
    public void onLocationCtripCity(CTCtripCity ctripCity) {

    }
    public void onLocationGeoAddressAndCtripCity(CTGeoAddress geoAddress, CTCtripCity ctripCity) {

    }

}
