package ctrip.android.imlib.sdk.manager;

import android.content.Context;

/**
 * Base of the SDK managers: onStartIMManager hands over the application context when the SDK
 * starts; doOnStart runs at login, reset at logout.
 */
public abstract class IMManager {

    protected Context ctx;

    public void onStartIMManager(Context context) {
        setContext(context);
    }

    public void setContext(Context context) {
        this.ctx = context;
    }

    public Context getContext() {
        return ctx;
    }

    public abstract void doOnStart();

    public abstract void reset();
}
