/*
 * Exposes the connection service over the default IM channel and relays that channel's connection
 * status changes to registered listeners. initialize sets the listener list to null and registers
 * this object as the channel's status listener. connect, connectCompensate and disconnect forward
 * to the same channel, passing results on to an optional callback. The listener list is created
 * lazily on the first add; release empties it and unhooks this object from the channel.
 */
package com.ctrip.implus.lib.manager;

import android.common.lib.logcat.L;

import com.ctrip.implus.lib.IMPlusConnectionService;
import com.ctrip.implus.lib.callback.ResultCallBack;
import com.ctrip.implus.lib.listener.OnConnectionStatusChangedListener;
import com.ctrip.implus.lib.manager.imchannel.IIMChannel;
import com.ctrip.implus.lib.sdkenum.ConnectionStatus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IMPlusConnManager implements IMPlusConnectionService, OnConnectionStatusChangedListener, IMPlusManager {
    private static IMPlusConnManager mInstance = new IMPlusConnManager();

    public static IMPlusConnManager instance() {
        return mInstance;
    }

    /**
     * Static and shared by every user of this class. It stays null until the first listener is
     * added.
     */
    private static List<OnConnectionStatusChangedListener> connectionStatusListenerList;

    @Override
    public void initialize() {
        // Listeners added before initialize are dropped here and must register again.
        connectionStatusListenerList = null;
        // On first use getDefaultChannel builds and initializes the channel, so initialize also
        // sets up the channel map.
        IIMChannel imChannel = IMPlusChannelManager.getInstance().getDefaultChannel();
        imChannel.setOnConnectionStatusChangedListener(this);
    }

    @Override
    public void connect(final ResultCallBack callBack) {
        IIMChannel imChannel = IMPlusChannelManager.getInstance().getDefaultChannel();
        // The wrapper lets callers pass null. A non-null callback receives the channel's status,
        // payload and message unchanged.
        imChannel.connect(new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object o, String errMsg) {
                if (callBack != null) {
                    callBack.onResult(statusCode, o, errMsg);
                }
            }
        });
    }

    @Override
    public void connectCompensate(boolean isCheckFirst, final ResultCallBack callBack) {
        IIMChannel imChannel = IMPlusChannelManager.getInstance().getDefaultChannel();
        // isCheckFirst is passed to the channel as given, and the result is relayed exactly as in
        // connect.
        imChannel.connectCompensate(isCheckFirst, new ResultCallBack() {
            @Override
            public void onResult(StatusCode statusCode, Object o, String errMsg) {
                if (callBack != null) {
                    callBack.onResult(statusCode, o, errMsg);
                }
            }
        });
    }

    @Override
    public void addConnectionStatusChangedListener(OnConnectionStatusChangedListener onConnectionStatusChangedListener) {
        if (onConnectionStatusChangedListener != null) {
            if (connectionStatusListenerList == null) {
                connectionStatusListenerList = new CopyOnWriteArrayList<>();
            }
            // Adding a listener that is already in the list, by equals, is ignored, so each
            // listener is notified at most once per status change.
            if (!connectionStatusListenerList.contains(onConnectionStatusChangedListener)) {
                connectionStatusListenerList.add(onConnectionStatusChangedListener);
            }
        }
    }

    @Override
    public void removeConnectionStatusChangedListener(OnConnectionStatusChangedListener onConnectionStatusChangedListener) {
        if (onConnectionStatusChangedListener != null) {
            // A null list means nothing was ever added, so there is nothing to remove.
            if (connectionStatusListenerList != null && connectionStatusListenerList.contains(onConnectionStatusChangedListener)) {
                connectionStatusListenerList.remove(onConnectionStatusChangedListener);
            }
        }
    }

    @Override
    public void disconnect() {
        L.d("enter disconnect method; will logout im server");

        IIMChannel imchannel = IMPlusChannelManager.getInstance().getDefaultChannel();
        imchannel.disconnect();
    }

    @Override
    public void onChanged(ConnectionStatus connectionStatus) {
        // Listeners are called in registration order. Adding or removing a listener from inside a
        // callback does not affect the current dispatch, which iterates over a snapshot.
        if (connectionStatusListenerList != null && connectionStatusListenerList.size() > 0) {
            for (OnConnectionStatusChangedListener listener : connectionStatusListenerList) {
                listener.onChanged(connectionStatus);
            }
        }
    }

    @Override
    public void release() {
        if (connectionStatusListenerList != null) {
            // Clearing keeps the list object for later adds, but the next initialize still sets
            // the field back to null.
            connectionStatusListenerList.clear();
        }
        // After this call, channel status changes stop reaching this object, and so its listeners,
        // until initialize registers it again.
        IMPlusChannelManager.getInstance().getDefaultChannel().setOnConnectionStatusChangedListener(null);
    }


}
