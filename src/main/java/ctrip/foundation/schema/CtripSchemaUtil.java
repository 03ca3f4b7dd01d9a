/*
 * Passes a URL to registered handlers in the order they were added, stopping at the first one that
 * accepts it. Adding, removing and copying the list all lock on the class.
 */
package ctrip.foundation.schema;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CtripSchemaUtil {

    public interface SchemaHandler {
        boolean openUrl(Context context, String url, String initParams);
    }

    /**
     * Guarded by the class lock. Duplicates are allowed, so a handler added twice is asked twice,
     * and each removal drops one copy.
     */
    private static List<SchemaHandler> handlersList = new ArrayList<>();


    public static void addSchemaHandler(SchemaHandler handler) {
        synchronized (CtripSchemaUtil.class) {
            handlersList.add(handler);
        }

    }

    public static void removeSchemaHandler(SchemaHandler handler) {
        synchronized (CtripSchemaUtil.class) {
            handlersList.remove(handler);
        }
    }

    public static boolean openUrl(Context context, String url, String initParams) {
        List<SchemaHandler> handlers;
        synchronized (CtripSchemaUtil.class) {
            // The snapshot lets handlers run outside the lock and add or remove handlers without
            // breaking the loop.
            handlers = new ArrayList<>(handlersList);
        }
        for (SchemaHandler handler : handlers) {
            if (handler.openUrl(context, url, initParams)) {
                return true;
            }
        }
        // Reached when no handler is registered or none accepted the URL.
        return false;
    }
}
