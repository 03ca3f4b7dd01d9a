package ctrip.android.http;

/**
 * Base of SOA response bodies: the gateway's ResponseStatus, whose Ack is "Success" or "Failure".
 */
public class BaseHTTPResponse {

    public ResponseStatus ResponseStatus;

    public static class ResponseStatus {
        public String Ack;
        public String Timestamp;
    }
}
