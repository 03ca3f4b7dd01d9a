package ctrip.android.jivesoftware.smack;

/**
 * Client-side failures of the XMPP connection (as opposed to errors the server reports).
 */
public class SmackException extends Exception {

    public SmackException(String message) {
        super(message);
    }

    public SmackException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The connection is not (or no longer) connected. */
    public static class NotConnectedException extends SmackException {
        public NotConnectedException() {
            super("Client is not, or no longer, connected");
        }
    }

    /** connect() was called on a connection that is already connected. */
    public static class AlreadyConnectedException extends SmackException {
        public AlreadyConnectedException() {
            super("Client is already connected");
        }
    }

    /** The server did not answer within the reply timeout. */
    public static class NoResponseException extends SmackException {
        public NoResponseException(String what) {
            super("No response received within reply timeout: " + what);
        }
    }
}
