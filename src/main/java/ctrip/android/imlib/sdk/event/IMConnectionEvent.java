/*
 * Carries one connection-state value, fixed at construction, for EventBus subscribers to switch
 * on.
 */
package ctrip.android.imlib.sdk.event;

/**
 * Posted on EventBus when the message-server connection changes state.
 */
public class IMConnectionEvent {

    /**
     * Nine states: separate connect and reconnect variants of progress, success and failure, plus
     * disconnect, error and NONE.
     */
    public enum Event {
        NONE,
        CONNECTING_MSG_SERVER,
        CONNECT_MSG_SERVER_SUCCESS,
        CONNECT_MSG_SERVER_FAILED,
        MSG_SERVER_DISCONNECT,
        MSG_SERVER_ERR,
        RECONNECTING_MSG_SERVER,
        RECONNECTING_MSG_SERVER_SUCCESS,
        RECONNECTING_MSG_SERVER_FAILED
    }

    private final Event event;

    public IMConnectionEvent(Event event) {
        this.event = event;
    }

    public Event getEvent() {
        return event;
    }
}
