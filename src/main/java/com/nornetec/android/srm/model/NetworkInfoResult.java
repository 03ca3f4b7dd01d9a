/*
 * Holds a single networkType string under responseData, with no parsing or checks.
 */
package com.nornetec.android.srm.model;

import java.io.Serializable;

public class NetworkInfoResult implements Serializable {
    public NetworkInfo responseData;

    public static class NetworkInfo implements Serializable {
        public String networkType;
    }
}
