/*
 * Holds one time-zone entry as received: a location and its default offset, both kept as plain
 * strings.
 */
package com.ctrip.implus.lib.network.model;

public class TimeZoneListInfo {
    private String defaultOffset;
    private String location;

    public String getDefaultOffset() {
        return defaultOffset;
    }

    public void setDefaultOffset(String defaultOffset) {
        this.defaultOffset = defaultOffset;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
