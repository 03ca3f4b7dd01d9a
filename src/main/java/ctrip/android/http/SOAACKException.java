package ctrip.android.http;

/**
 * The gateway answered with ResponseStatus.Ack "Failure".
 */
public class SOAACKException extends Exception {

    public SOAACKException(String message) {
        super(message);
    }
}
