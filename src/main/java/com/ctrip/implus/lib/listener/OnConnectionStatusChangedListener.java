/*
 * Callback that receives the new ConnectionStatus whenever the connection status changes.
 */
package com.ctrip.implus.lib.listener;

import com.ctrip.implus.lib.sdkenum.ConnectionStatus;

/**
 * 连接状态变化通知
 */
public interface OnConnectionStatusChangedListener {
    void onChanged(ConnectionStatus connectionStatus);
}
