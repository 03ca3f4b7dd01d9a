package ctrip.android.jivesoftware.smack;

import ctrip.android.jivesoftware.smack.packet.StreamError;

/**
 * Errors the server reports: a failed authentication or bind, or a stream error.
 */
public class XMPPException extends Exception {

    public XMPPException(String message) {
        super(message);
    }

    /** The server closed the stream with a stream error. */
    public static class StreamErrorException extends XMPPException {
        private final StreamError streamError;

        public StreamErrorException(StreamError streamError) {
            super("Stream error: " + streamError.getCondition());
            this.streamError = streamError;
        }

        public StreamError getStreamError() {
            return streamError;
        }
    }
}
