/*
 * Presence stanza whose XML is always a single self-closing element.
 */
package ctrip.android.jivesoftware.smack.packet;

/**
 * A presence stanza (available or unavailable).
 */
public class Presence extends Stanza {

    public enum Type {
        available,
        unavailable
    }

    private final Type type;

    public Presence(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    @Override
    public CharSequence toXML() {
        StringBuilder xml = new StringBuilder("<presence");
        appendCommonAttributes(xml);
        // Available is written with no type attribute, so Presence(Type.available) gives
        // <presence/> and Presence(Type.unavailable) gives <presence type="unavailable"/>.
        if (type != Type.available) {
            appendAttribute(xml, "type", type.name());
        }
        return xml.append("/>");
    }
}
