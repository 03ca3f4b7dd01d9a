/*
 * Holds the app's custom message permission name as a string constant.
 */
package com.nornetec.android.srm;

public final class Manifest {
    public static final class permission {

        public static final String JPUSH_MESSAGE="com.nornetec.android.srm.permission.JPUSH_MESSAGE";

    }
}
