/*
 * Wraps the text of an XMPP address and compares addresses ignoring case, with a hash that folds
 * case the same way, so equal addresses hash alike.
 */
package ctrip.android.jxmpp.jid;

/**
 * An XMPP address: local@domain/resource (local and resource optional).
 */
public class Jid {

    private final String value;

    public Jid(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Jid && value.equalsIgnoreCase(((Jid) other).value);
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (int i = 0; i < value.length(); i++) {
            // Folding through upper case and then lower case mirrors equalsIgnoreCase, so "A" and
            // "a" both add 97.
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(value.charAt(i)));
        }
        return h;
    }
}
