package ctrip.android.jxmpp.jid.parts;

/**
 * The resource part of a full JID (the client instance).
 */
public class Resourcepart {

    private final String value;

    private Resourcepart(String value) {
        this.value = value;
    }

    public static Resourcepart from(String resource) {
        if (resource == null || resource.isEmpty()) {
            throw new IllegalArgumentException("empty resource");
        }
        return new Resourcepart(resource);
    }

    @Override
    public String toString() {
        return value;
    }
}
