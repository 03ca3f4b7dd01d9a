package ctrip.android.jivesoftware.smack;

/**
 * Connection state changes. Reconnection events come from the reconnection manager.
 */
public interface ConnectionListener {

    void connected(XMPPConnection connection);

    void authenticated(XMPPConnection connection, boolean resumed);

    void connectionClosed();

    void connectionClosedOnError(Exception e);

    void reconnectionSuccessful();

    void reconnectingIn(int seconds);

    void reconnectionFailed(Exception e);
}
