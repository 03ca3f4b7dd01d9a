package ctrip.android.jivesoftware.smack.filter;

import ctrip.android.jivesoftware.smack.packet.Stanza;

/**
 * Decides which stanzas a listener receives.
 */
public interface StanzaFilter {

    boolean accept(Stanza stanza);
}
