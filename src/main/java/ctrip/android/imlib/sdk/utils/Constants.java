/*
 * Shared static values; DEFAULT_ID is the placeholder that IMLibUtil.effectiveID treats as no real
 * ID.
 */
package ctrip.android.imlib.sdk.utils;

import java.util.Map;

public class Constants {

    public static final String DEFAULT_ID = "-1";

    public static Map<String, String> preLoadAudios = null;

    public static final Object[] unReadMsgType = new String[]{
        "1009"
    };
}
