package ctrip.android.imlib.sdk.constant;

/**
 * The server environment the SDK talks to.
 */
public enum EnvType {
    FAT,
    UAT,
    LPT,
    PRD
}
