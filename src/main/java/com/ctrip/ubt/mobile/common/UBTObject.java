package com.ctrip.ubt.mobile.common;

/**
 * What traceWithCode hands back: the code traced and when.
 */
public class UBTObject {
    public final String code;
    public final long ts;

    public UBTObject(String code, long ts) {
        this.code = code;
        this.ts = ts;
    }
}
