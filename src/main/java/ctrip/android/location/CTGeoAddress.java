/*
 * Holds an address found for a point and copies itself without sharing the mutable coordinate.
 */
package ctrip.android.location;

/**
 * The address found for a coordinate.
 */
public class CTGeoAddress implements Cloneable {
    public CTCoordinate2D coordinate;
    public String formattedAddress;
    public String country;
    public String province;
    public String city;

    @Override
    public CTGeoAddress clone() {
        CTGeoAddress copy = new CTGeoAddress();
        // The coordinate is cloned because CTCoordinate2D fields are public and mutable, while the
        // string fields can be shared.
        copy.coordinate = coordinate == null ? null : coordinate.clone();
        copy.formattedAddress = formattedAddress;
        copy.country = country;
        copy.province = province;
        copy.city = city;
        return copy;
    }
}
