package com.ctrip.ubt.mobile;

/**
 * The collector environment UBTMobileAgent.init is given.
 */
public enum Environment {
    DEV,
    PRD
}
