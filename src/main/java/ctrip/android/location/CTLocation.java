/*
 * Holds two nested enums used as result codes: one names the stage at which locating can fail, and
 * one classes a country as domestic, overseas or unknown.
 */
package ctrip.android.location;

public class CTLocation {

    public static enum CTLocationFailType {
        CTLocationFailTypeNotEnabled,   // location service is disabled
        CTLocationFailTypeCoordinate,
        CTLocationFailTypeTimeout,
        CTLocationFailTypeGeoAddress,
        CTLocationFailTypeCtripCity,
        CTLocationFailTypeKeyError,
    }

    public static enum CTLocationCountryType {
        CTLocationCountryTypeDomestic,
        CTLocationCountryTypeOversea,
        CTLocationCountryTypeUnknown,
    }


}
