/*
 * Declares the SDK's connection contract: state checks, connecting with an optional forced message
 * pull and a result callback, disconnecting, and status listener registration.
 */
package ctrip.android.imlib.sdk.socket;

import ctrip.android.imlib.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.sdk.listener.IMConnectionStatusListener;

public interface IMConnectionService {

    boolean isConnected();

    boolean isConnectionInited();

    void connect(boolean forcePullMessage, IMResultCallBack resultCallBack);

    void disconnect();

    void addConnectionListener(IMConnectionStatusListener listener);

    void removeConnectionListener(IMConnectionStatusListener listener);
}
