package ctrip.android.http;

import java.util.HashMap;

/**
 * Where the HTTP layer reports its metrics.
 */
public interface ILoggerFactory {

    void log(String key, Number dr, HashMap<String, String> tags);

    boolean isAppOnForeground();

    boolean logOpen();
}
