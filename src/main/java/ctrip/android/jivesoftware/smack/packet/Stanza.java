/*
 * Holds the id, from and to fields shared by every stanza and gives subclasses the XML helpers
 * their toXML uses: appendCommonAttributes writes those fields, appendAttribute drops null values
 * and escapes the others, and toString returns the serialized element.
 */
package ctrip.android.jivesoftware.smack.packet;

import ctrip.android.jxmpp.jid.Jid;

/**
 * Base of the top-level stream elements (message, presence, iq): id, from and to.
 */
public abstract class Stanza {

    private String stanzaId;
    private Jid from;
    private Jid to;

    public String getStanzaId() {
        return stanzaId;
    }

    public void setStanzaId(String stanzaId) {
        this.stanzaId = stanzaId;
    }

    public Jid getFrom() {
        return from;
    }

    public void setFrom(Jid from) {
        this.from = from;
    }

    public Jid getTo() {
        return to;
    }

    public void setTo(Jid to) {
        this.to = to;
    }

    /** The element as it goes on the wire. */
    public abstract CharSequence toXML();

    /** id, from and to as attributes (each only when set). */
    protected void appendCommonAttributes(StringBuilder xml) {
        // Attributes come out in the order id, from, to; subclasses append their own attributes
        // after these.
        appendAttribute(xml, "id", stanzaId);
        appendAttribute(xml, "from", from == null ? null : from.toString());
        appendAttribute(xml, "to", to == null ? null : to.toString());
    }

    /**
     * A null value leaves the attribute out entirely, so unset fields add nothing to the element.
     */
    protected static void appendAttribute(StringBuilder xml, String name, String value) {
        if (value != null) {
            xml.append(' ').append(name).append("=\"").append(escape(value)).append('"');
        }
    }

    /**
     * Replaces the five XML special characters with entity references so the text can sit inside
     * quoted attribute values or element content; a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A
     * null argument throws NullPointerException, which is why appendAttribute checks for null
     * first.
     */
    public static String escape(String text) {
        // The initial capacity is only a hint; the builder grows when entities make the result
        // longer.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        // Because toString delegates to toXML, logging a stanza prints its wire form.
        return toXML().toString();
    }
}
