// Stand-in for the Crosswalk (org.xwalk.core) web runtime, which is not served: the process-wide
// preferences that every XWalkView reads when it is created.
package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

public class XWalkPreferences {
    public static final String REMOTE_DEBUGGING = "remote-debugging";
    public static final String ANIMATABLE_XWALK_VIEW = "animatable-xwalk-view";
    public static final String JAVASCRIPT_CAN_OPEN_WINDOW = "javascript-can-open-window";
    public static final String SUPPORT_MULTIPLE_WINDOWS = "support-multiple-windows";

    private static final Map<String, Boolean> sValues = new HashMap<>();

    public static synchronized void setValue(String key, boolean enabled) {
        sValues.put(key, enabled);
    }

    public static synchronized boolean getBooleanValue(String key) {
        Boolean value = sValues.get(key);
        return value != null && value;
    }
}
