/*
 * Names the connection states, each paired with a numeric code returned by getValue and a display
 * message returned by getMessage.
 */
package com.ctrip.implus.lib.sdkenum;

/**
 * 连接状态
 */
public enum ConnectionStatus {

    /**
     * The only negative code; the codes run from -1 to 3 in declaration order.
     */
    NETWORK_UNAVAILABLE(-1, "Network is unavailable."),
    CONNECTED(0, "Connect Success."),
    CONNECTING(1, "Connecting"),
    DISCONNECTED(2, "Disconnected"),
    DISCONNECTING(3, "Disconnecting");

    private int code;
    private String msg;

    ConnectionStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getValue() {
        return this.code;
    }

    public String getMessage() {
        return this.msg;
    }
}
