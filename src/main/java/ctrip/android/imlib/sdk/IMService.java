/*
 * Hands in-process clients one service instance, which starts the shared IMXMPPManager when
 * created and resets it when destroyed. Clients reach the manager through
 * IMServiceBinder.getService().getImxmppManager().
 */
package ctrip.android.imlib.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import ctrip.android.imlib.sdk.communication.xmpp.IMXMPPManager;

/**
 * Local service that owns the XMPP connection manager while the SDK is bound to it.
 */
public class IMService extends Service {

    private final IMServiceBinder binder = new IMServiceBinder();
    private IMXMPPManager imxmppManager;

    public class IMServiceBinder extends Binder {
        public IMService getService() {
            return IMService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        imxmppManager = IMXMPPManager.instance();
        // The manager is given the application context first, then doOnStart runs; the start steps
        // keep this order.
        imxmppManager.onStartIMManager(getApplicationContext());
        imxmppManager.doOnStart();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        if (imxmppManager != null) {
            imxmppManager.reset();
        }
        super.onDestroy();
    }

    public IMXMPPManager getImxmppManager() {
        return imxmppManager;
    }
}
