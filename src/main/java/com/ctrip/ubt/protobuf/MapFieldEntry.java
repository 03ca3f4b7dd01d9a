package com.ctrip.ubt.protobuf;

/**
 * One key/value pair of a tag or meta map in a UBT message.
 */
public class MapFieldEntry {
    public final String key;
    public final String value;

    public MapFieldEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
