package ctrip.android.imlib.sdk.listener;

/**
 * Connection state changes: 0 unknown, 1 connecting, 2 connected, 3 failed or disconnected.
 */
public interface IMConnectionStatusListener {

    void onChanged(int status);
}
