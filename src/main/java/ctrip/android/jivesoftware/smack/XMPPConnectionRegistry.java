/*
 * Keeps one process-wide set of creation listeners and calls each one with every new connection
 * passed to connectionCreated.
 */
package ctrip.android.jivesoftware.smack;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps the listeners that are told about each connection object created.
 */
public class XMPPConnectionRegistry {

    /**
     * CopyOnWriteArraySet ignores duplicate adds and lets the loop in connectionCreated run while
     * other threads add listeners.
     */
    private static final Set<ConnectionCreationListener> listeners = new CopyOnWriteArraySet<>();

    public static void addConnectionCreationListener(ConnectionCreationListener listener) {
        listeners.add(listener);
    }

    static void connectionCreated(XMPPConnection connection) {
        for (ConnectionCreationListener listener : listeners) {
            listener.connectionCreated(connection);
        }
    }
}
