/*
 * Serializable holder of seven device and version strings, including size and dpi kept as text.
 */
package com.nornetec.android.srm.model;

import java.io.Serializable;

public class DeviceInfo implements Serializable {
    public String deviceId;
    public String appVersion;
    public String moduleVersion;
    public String osVersion;
    public String model;
    public String size;
    public String dpi;
}
