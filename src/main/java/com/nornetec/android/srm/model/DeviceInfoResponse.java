/*
 * Wraps a single DeviceInfo under responseData, the same shape several result classes here use.
 */
package com.nornetec.android.srm.model;

import java.io.Serializable;

public class DeviceInfoResponse implements Serializable {
    public DeviceInfo responseData;
}
