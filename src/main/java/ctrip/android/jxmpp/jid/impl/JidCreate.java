package ctrip.android.jxmpp.jid.impl;

import ctrip.android.jxmpp.jid.Jid;

/**
 * Makes Jid objects from their text form.
 */
public class JidCreate {

    public static Jid from(String jid) {
        if (jid == null || jid.trim().isEmpty()) {
            throw new IllegalArgumentException("empty jid");
        }
        return new Jid(jid.trim());
    }
}
