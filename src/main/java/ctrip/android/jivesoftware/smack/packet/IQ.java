package ctrip.android.jivesoftware.smack.packet;

/**
 * An iq stanza: type get, set, result or error, with an optional child element written as is.
 */
public class IQ extends Stanza {

    public enum Type {
        get,
        set,
        result,
        error
    }

    private final Type type;
    private final String childXml;

    public IQ(Type type, String childXml) {
        this.type = type;
        this.childXml = childXml;
    }

    public Type getType() {
        return type;
    }

    @Override
    public CharSequence toXML() {
        StringBuilder xml = new StringBuilder("<iq");
        appendCommonAttributes(xml);
        appendAttribute(xml, "type", type.name());
        if (childXml == null) {
            return xml.append("/>");
        }
        return xml.append('>').append(childXml).append("</iq>");
    }
}
