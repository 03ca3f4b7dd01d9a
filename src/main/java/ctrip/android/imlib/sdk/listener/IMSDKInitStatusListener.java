package ctrip.android.imlib.sdk.listener;

/**
 * Called once the login-time initialisation of the SDK has finished.
 */
public interface IMSDKInitStatusListener {

    void finishInited(boolean success);
}
