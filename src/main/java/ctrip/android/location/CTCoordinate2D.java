/*
 * Holds a mutable longitude/latitude pair with an accuracy that stays -1 until set, and can copy
 * itself field by field.
 */
package ctrip.android.location;

/**
 * A located point: longitude, latitude and the accuracy radius in metres (-1 when unknown).
 */
public class CTCoordinate2D implements Cloneable {
    public double longitude;
    public double latitude;
    public double accuracy = -1;

    public CTCoordinate2D(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    @Override
    public CTCoordinate2D clone() {
        // The copy is built through the constructor instead of super.clone, so no
        // CloneNotSupportedException can occur, and accuracy is carried over by hand.
        CTCoordinate2D copy = new CTCoordinate2D(longitude, latitude);
        copy.accuracy = accuracy;
        return copy;
    }

    @Override
    public String toString() {
        return "CTCoordinate2D{longitude=" + longitude + ", latitude=" + latitude + ", accuracy=" + accuracy + "}";
    }
}
