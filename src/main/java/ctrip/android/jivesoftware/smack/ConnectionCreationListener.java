package ctrip.android.jivesoftware.smack;

/**
 * Told about every new connection object.
 */
public interface ConnectionCreationListener {

    void connectionCreated(XMPPConnection connection);
}
