/*
 * Keeps a single manager that binds to IMService, takes the XMPP manager from it, and exposes
 * connect, disconnect and connection state. doOnStart binds the service, registers for EventBus
 * events and creates the listener list; reset unbinds, drops the XMPP manager, unregisters and
 * clears the list. connect hands off to doConnect, off the main thread when needed; doConnect
 * rebinds if the service is gone, logs in with the current login info and reports through the
 * callback. The ServiceConnection callbacks set imService and isDisConnected, which
 * checkXmppManager reads to decide on rebinding. Connection events posted on EventBus are turned
 * into integer statuses for the registered listeners.
 */
package ctrip.android.imlib.sdk.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import ctrip.android.imlib.sdk.IMService;
import ctrip.android.imlib.sdk.callback.IMResultCallBack;
import ctrip.android.imlib.sdk.communication.xmpp.IMXMPPManager;
import ctrip.android.imlib.sdk.conversation.IMConversationSyncManager;
import ctrip.android.imlib.sdk.db.util.IMLogger;
import ctrip.android.imlib.sdk.event.IMConnectionEvent;
import ctrip.android.imlib.sdk.listener.IMConnectionStatusListener;
import ctrip.android.imlib.sdk.login.IMLoginInfo;
import ctrip.android.imlib.sdk.socket.IMConnectionService;
import ctrip.android.imlib.sdk.ubt.CTChatLogWriteUtil;
import ctrip.android.imlib.sdk.ubt.CtripActionLogUtil;
import ctrip.android.imlib.sdk.utils.LogUtils;
import ctrip.android.imlib.sdk.utils.StringUtil;
import ctrip.android.imlib.sdk.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Description: IM Connection Service ImpMgr
 */
public class IMConnectManager extends IMManager implements IMConnectionService {
    /**
     * Created eagerly when the class loads; instance() always returns this same object.
     */
    private static IMConnectManager inst = new IMConnectManager();
    /**
     * Static and shared. doConnect and disconnect overwrite it with the service's current XMPP
     * manager, and reset sets it to null.
     */
    private static IMXMPPManager imxmppManager = null;
    private IMLogger logger = IMLogger.getLogger(IMConnectManager.class);
    private IMService imService;
    private static final int WAITCOUNT = 10;
    /**
     * Set true only by onServiceDisconnected and cleared by onServiceConnected. Together with a
     * null imService, it makes checkXmppManager rebind.
     */
    private boolean isDisConnected = false;
    /**
     * Stays null until doOnStart, so adding or removing listeners before that has no effect.
     */
    private static List<IMConnectionStatusListener> imConnectionStatusListeners;

    public static IMConnectManager instance() {
        return inst;
    }

    @Override
    public void doOnStart() {
        //bindService for first time
        bindIMService();
        // EventBus rejects registering the same subscriber twice, so repeated doOnStart calls must
        // check first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // A new list on every start, so listeners added before a later doOnStart are dropped.
        imConnectionStatusListeners = new CopyOnWriteArrayList<>();
    }

    @Override
    public void reset() {
        unbindIMService();
        imxmppManager = null;

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // The list is cleared rather than nulled, so listeners can still be added after reset
        // until the next doOnStart replaces the list.
        if (imConnectionStatusListeners != null) {
            imConnectionStatusListeners.clear();
        }
    }

    /**
     * Maps events to 1 = connecting, 2 = connected, 3 = failed. Any event not listed here is
     * reported as 0. Listeners run on the posting thread; the list is copy-on-write, so iteration
     * works on a snapshot.
     */
    @Subscribe
    public void onEvent(IMConnectionEvent event) {
        IMConnectionEvent.Event eventStatus = event.getEvent();
        // 1 = connecting, 2 = connected, 3 = failed
        int connectionStatus = 0;
        switch (eventStatus) {
            case CONNECTING_MSG_SERVER:
                connectionStatus = 1;
                break;
            case CONNECT_MSG_SERVER_SUCCESS:
                //连接消息服务器成功之后同步所有数据
                IMConversationSyncManager.instance().syncAllConversationsInfoAndMessages(5, null);
                connectionStatus = 2;
                break;
            case CONNECT_MSG_SERVER_FAILED:
                connectionStatus = 3;
                break;
            case MSG_SERVER_DISCONNECT:
                connectionStatus = 3;
                break;
            case MSG_SERVER_ERR:
                connectionStatus = 3;
                break;
            case RECONNECTING_MSG_SERVER:
                connectionStatus = 1;
                break;
            case RECONNECTING_MSG_SERVER_SUCCESS:
                connectionStatus = 2;
                break;
            case RECONNECTING_MSG_SERVER_FAILED:
                connectionStatus = 3;
                break;
            default:
                break;
        }
        // Listeners are called even when the status stays 0 for an unmapped event.
        if (imConnectionStatusListeners != null) {
            for (IMConnectionStatusListener imConnectionListener : imConnectionStatusListeners) {
                imConnectionListener.onChanged(connectionStatus);
            }
        }
    }

    /**
     * The event reaches onEvent only while doOnStart's registration is in place; after reset,
     * listeners hear nothing.
     */
    public void triggerConnectionEvent(IMConnectionEvent.Event e) {
        IMConnectionEvent event = new IMConnectionEvent(e);
        EventBus.getDefault().post(event);
    }

    /**
     * Null until onServiceConnected has run, and null again after the service disconnects.
     */
    public IMService getIMService() {
        return imService;
    }

    // 绑定IMService
    private boolean bindIMService() {
        logger.d("im#bindService");

        boolean isSuccess = false;
        Intent imService = new Intent();
        imService.setClass(ctx, IMService.class);
        if (ctx.bindService(imService, imServiceConnection, Context.BIND_AUTO_CREATE)) {
            logger.i("im#bindService(imService) ok");
            isSuccess = true;
        } else {
            logger.e("im#bindService(imService) failed");
            ctx.bindService(imService, imServiceConnection, Context.BIND_AUTO_CREATE);
        }
        return isSuccess;
    }

    /**
     * Android delivers these callbacks on the main thread, so imService can change while doConnect
     * runs on a worker thread.
     */
    private ServiceConnection imServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder binder) {
            logger.i("im#onService(imService)Connected");
            isDisConnected = false;
            // Each connection caches its service, so a service bound again after reset or a
            // disconnect replaces the old one. Clearing isDisConnected stops checkXmppManager from
            // rebinding again.
            IMService.IMServiceBinder serviceBinder = (IMService.IMServiceBinder) binder;
            imService = serviceBinder.getService();
            if (imService == null) {
                logger.e("im#get imService failed");
            } else {
                logger.d("im#get imService ok");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            logger.i("onService(imService)Disconnected");
            // The dead service is dropped; the next checkXmppManager call rebinds.
            imService = null;
            isDisConnected = true;
        }
    };

    /**
     * An IllegalArgumentException for a connection that is not bound is logged and swallowed, so
     * reset can run without a prior successful bind.
     */
    private void unbindIMService() {

        try {
            ctx.unbindService(imServiceConnection);
        } catch (IllegalArgumentException e) {
            //maybe not safe for this.
            logger.w("im#got exception becuase of unmatched bind/unbind, we sould place to onStop next version.e:%s", e.getMessage());
        }
        logger.i("unbindservice ok");
    }

    /**
     * Connects without a forced pull and forwards every result unchanged; callBack may be null.
     */
    public void mayBeInitConnnect(final IMResultCallBack callBack) {
        IMConnectManager.this.connect(false, new IMResultCallBack() {
            @Override
            public void onResult(ErrorCode code, Object result, Exception e) {
                if (code == ErrorCode.SUCCESS) {

                }
                if (callBack != null) {
                    callBack.onResult(code, result, e);
                }
            }
        });

    }

    @Override
    public boolean isConnected() {
        // True only when a manager exists, has been initialized and reports a live connection;
        // isConnectionInited drops the last check.
        return imxmppManager != null && imxmppManager.isInited() && imxmppManager.isConnected();
    }

    @Override
    public boolean isConnectionInited() {
        return imxmppManager != null && imxmppManager.isInited();
    }

    @Override
    public void connect(final boolean forcePullMessage, final IMResultCallBack resultCallBack) {
        // 移动主线程，防止外部乱调用引起anr;
        if (isInMainThread()) {
            // Here connect returns before doConnect has run, and the callback fires later on that
            // worker thread.
            ThreadUtil.tcpWork(new Runnable() {
                @Override
                public void run() {
                    doConnect(forcePullMessage, resultCallBack);
                }
            });
        } else {
            doConnect(forcePullMessage, resultCallBack);
        }

        //主动同步一次数据
        if (forcePullMessage) {
            IMConversationSyncManager.instance().syncAllConversationsInfoAndMessages(4, null);
        }

        HashMap<String, String> pMap = new HashMap<>();
        pMap.put("forcePullMessage", forcePullMessage ? "true" : "false");
        CtripActionLogUtil.logTrace("o_imtcp_connect", pMap);
    }

    private boolean isInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * With checkConnection true this may start a rebind, but it returns the current value at once,
     * which can be null because binding completes asynchronously.
     */
    public IMXMPPManager getXmppManager(boolean checkConnection) {
        if (checkConnection) {
            checkXmppManager();
        }
        return imxmppManager;
    }

    public boolean isServiceConnected() {
        // Unlike isConnected, this checks that the service binding is alive rather than that the
        // XMPP link is up.
        return imxmppManager != null && !isDisConnected && imxmppManager.isInited();
    }

    /**
     * synchronized, so concurrent connects run one after another. checkXmppManager does not wait
     * for the bind, so if imService is still null the next call throws and the catch reports
     * EXCEPTION.
     */
    private synchronized void doConnect(boolean forcePullMessage, IMResultCallBack resultCallBack) {
        checkXmppManager();

        try {
            //get xmpp manager
            imxmppManager = imService.getImxmppManager();
            // Only a present manager that is not yet connected logs in. Otherwise the callback
            // gets SUCCESS without a new login, and a present manager is asked to checkConnection.
            if (imxmppManager != null && !imxmppManager.isConnected()) {
                String account;
                String toke;
                IMLoginInfo imLoginIfno = IMLoginManager.instance().currentLoginInfo();
                if (imLoginIfno == null) {
                    // Missing login info ends in the catch below, so the callback receives
                    // EXCEPTION with this exception.
                    throw new NullPointerException("IMLoginInfo is Null");
                }
                account = StringUtil.toLowerCase(imLoginIfno.getAccount());
                toke = imLoginIfno.getToken();

                // The boolean login result alone decides between SUCCESS and FAILED.
                boolean loginOk = imxmppManager.xmppLogin(account, toke);
                if (resultCallBack != null) {
                    resultCallBack.onResult(loginOk ? IMResultCallBack.ErrorCode.SUCCESS : IMResultCallBack.ErrorCode.FAILED, null, null);

                }

                //处理非强制拉取消息的情况
                if (!forcePullMessage) {
                    IMConversationSyncManager.instance().syncAllConversationsInfoAndMessages(4, null);
                }

            } else {
                if (resultCallBack != null) {
                    resultCallBack.onResult(IMResultCallBack.ErrorCode.SUCCESS, null, null);
                }

                if (imxmppManager != null) {
                    imxmppManager.checkConnection();
                }
            }
        } catch (Exception e) {
            if (resultCallBack != null) {
                resultCallBack.onResult(IMResultCallBack.ErrorCode.EXCEPTION, null, e);
            }

            // The traced message may be null when the exception has none.
            HashMap<String, String> map = new HashMap<>();
            map.put("error", e.getMessage());
            CtripActionLogUtil.logTrace("o_im_doConnect_exp", map);
        }
    }

    /**
     * Only starts a bind when the service was dropped or never bound; it does not wait for it to
     * finish.
     */
    private void checkXmppManager() {
        if (isDisConnected || imService == null) {
            bindIMService();
        }
    }

    @Override
    public void disconnect() {
        // Taken before the work is queued, so the logged duration includes time spent waiting for
        // the worker.
        final long beginTime = System.currentTimeMillis();
        ThreadUtil.tcpWork(new Runnable() {
            @Override
            public void run() {
                try {
                    // Refreshes the shared manager from the service; a null imService throws here
                    // and the exception is only logged. The performance entry is written only when
                    // a connected manager was actually disconnected and reset.
                    imxmppManager = imService.getImxmppManager();
                    if (imxmppManager != null && imxmppManager.isConnected()) {
                        imxmppManager.disconnect();
                        imxmppManager.reset();
                        CTChatLogWriteUtil.logSDKApiPerformance("disconnect", beginTime, 1);//1成功
                    }
                } catch (Exception e) {
                    CTChatLogWriteUtil.logExceptionMessage(e, "disconnect");
                    LogUtils.e("disconnect error; message = " + e.getMessage());
                }

            }
        });
    }

    @Override
    public void addConnectionListener(IMConnectionStatusListener listener) {
        // Null listeners are ignored, but duplicates are not, so a listener added twice is told of
        // each change twice, and one remove call removes a single copy.
        if (listener != null && imConnectionStatusListeners != null) {
            imConnectionStatusListeners.add(listener);
        }
    }

    @Override
    public void removeConnectionListener(IMConnectionStatusListener listener) {
        if (listener != null && imConnectionStatusListeners != null) {
            imConnectionStatusListeners.remove(listener);
        }
    }

}
