package ctrip.foundation;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application and its context for code that has no other way to reach them.
 */
public class FoundationContextHolder {

    private static Context context;
    private static Application application;

    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
