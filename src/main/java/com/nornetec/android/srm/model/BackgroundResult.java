/*
 * Serializable pair of strings, a url and a module version, with no behaviour.
 */
package com.nornetec.android.srm.model;

import java.io.Serializable;

public class BackgroundResult implements Serializable {
    public String url;
    public String moduleVersion;
}
