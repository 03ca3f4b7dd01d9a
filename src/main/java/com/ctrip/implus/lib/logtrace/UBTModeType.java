package com.ctrip.implus.lib.logtrace;

/**
 * Trace logging mode: off, through the host app's UBT environment, or one the SDK sets up itself.
 */
public enum UBTModeType {
    NOUSEUBT,
    USEUBT_APP,
    USEUBT_SDK
}
