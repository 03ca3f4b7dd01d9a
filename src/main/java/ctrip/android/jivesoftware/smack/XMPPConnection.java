/*
 * Declares the connection contract the rest of the code relies on: connection and login state, the
 * service domain, sending stanzas, and registering connection listeners and stanza listeners.
 */
package ctrip.android.jivesoftware.smack;

import ctrip.android.jivesoftware.smack.filter.StanzaFilter;
import ctrip.android.jivesoftware.smack.packet.Stanza;
import ctrip.android.jxmpp.jid.Jid;

/**
 * A connection to an XMPP server.
 */
public interface XMPPConnection {

    boolean isConnected();

    boolean isAuthenticated();

    Jid getXMPPServiceDomain();

    void sendStanza(Stanza stanza) throws SmackException.NotConnectedException, InterruptedException;

    void addConnectionListener(ConnectionListener listener);

    void removeConnectionListener(ConnectionListener listener);

    /**
     * The filter is paired with the listener and decides which incoming stanzas reach it; removal
     * takes only the listener.
     */
    void addAsyncStanzaListener(StanzaListener listener, StanzaFilter filter);

    boolean removeAsyncStanzaListener(StanzaListener listener);
}
