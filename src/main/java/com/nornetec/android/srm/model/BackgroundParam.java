/*
 * Serializable holder of module version, size and device id strings, with no behaviour.
 */
package com.nornetec.android.srm.model;

import java.io.Serializable;

public class BackgroundParam implements Serializable {
    public String moduleVersion;
    public String size;
    public String deviceId;
}
