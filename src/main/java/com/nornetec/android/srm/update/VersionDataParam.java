/*
 * Serializable pair of module and app version strings; as public fields they suit
 * RequestUtils.getParamString.
 */
package com.nornetec.android.srm.update;

import java.io.Serializable;

public class VersionDataParam implements Serializable {
    public String moduleVersion;
    public String appVersion;
}
