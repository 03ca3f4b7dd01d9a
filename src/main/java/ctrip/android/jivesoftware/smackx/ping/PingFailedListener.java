package ctrip.android.jivesoftware.smackx.ping;

/**
 * Told when a ping to the server got no answer.
 */
public interface PingFailedListener {

    void pingFailed();
}
