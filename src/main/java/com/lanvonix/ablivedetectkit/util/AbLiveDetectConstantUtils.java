/*
 * String key names shared across the kit. Most of the values are camelCase, but FLAG_CUSTOM,
 * ACTIVITY_TITLE and DETECTION_TYPES use snake_case, so use the constants instead of retyping the
 * strings.
 */
package com.lanvonix.ablivedetectkit.util;

public class AbLiveDetectConstantUtils {
    public static final String FLAG_CUSTOM = "flag_custom";
    public static final String LIVE_DETECT_LISTENER = "liveDetectListener";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String USER_NAME = "userName";
    public static final String ID_NO = "idNo";
    public static final String ORDER_NO = "orderNo";
    public static final String FOREIGN_BIZ_NO = "foreignBizNo";
    public static final String LANDLORD_ACCESS_TOKEN = "landlordAccessToken";
    public static final String LANDLORD_ACCOUNT = "landlordAccount";
    public static final String ACTIVITY_TITLE = "activity_title";
    public static final String DETECTION_TYPES = "detection_types";
}
