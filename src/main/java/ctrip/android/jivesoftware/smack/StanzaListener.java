package ctrip.android.jivesoftware.smack;

import ctrip.android.jivesoftware.smack.packet.Stanza;

/**
 * Receives the stanzas a filter accepted.
 */
public interface StanzaListener {

    void processPacket(Stanza stanza) throws SmackException.NotConnectedException, InterruptedException;
}
