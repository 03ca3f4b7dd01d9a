package ctrip.android.jivesoftware.smack.packet;

/**
 * A stream error the server sent before closing the stream.
 */
public class StreamError {

    public enum Condition {
        conflict,
        not_authorized,
        system_shutdown,
        undefined_condition;

        /** Condition for the element name (e.g. "not-authorized"); unknown names are undefined_condition. */
        public static Condition fromString(String name) {
            if (name == null) {
                return undefined_condition;
            }
            try {
                return Condition.valueOf(name.replace('-', '_'));
            } catch (IllegalArgumentException e) {
                return undefined_condition;
            }
        }
    }

    private final Condition condition;

    public StreamError(Condition condition) {
        this.condition = condition;
    }

    public Condition getCondition() {
        return condition;
    }
}
