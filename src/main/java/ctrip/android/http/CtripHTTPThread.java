package ctrip.android.http;

import android.os.HandlerThread;

/**
 * The looper thread the HTTP clients run their timeout handlers on.
 */
public class CtripHTTPThread extends HandlerThread {

    public CtripHTTPThread(String name) {
        super(name);
    }
}
