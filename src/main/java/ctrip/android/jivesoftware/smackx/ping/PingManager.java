/*
 * Pings the XMPP server of one connection, either once through pingMyServer or repeatedly from the
 * task that setPingInterval schedules. getInstanceFor keeps one manager per connection, and all
 * managers share one daemon scheduler thread and the static reply timeout. A ping with no result
 * reply calls each registered PingFailedListener on the thread that ran it, and so does a
 * scheduled ping whose connection is gone.
 */
package ctrip.android.jivesoftware.smackx.ping;

import ctrip.android.jivesoftware.smack.AbstractXMPPConnection;
import ctrip.android.jivesoftware.smack.SmackException;
import ctrip.android.jivesoftware.smack.XMPPConnection;
import ctrip.android.jivesoftware.smack.packet.IQ;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * XMPP ping (urn:xmpp:ping) of the server: on demand and every ping interval while the connection
 * is logged in. A ping without an answer within the timeout tells the PingFailedListeners.
 */
public class PingManager {

    private static final Map<XMPPConnection, PingManager> INSTANCES = new WeakHashMap<>();
    private static int defaultPingTimeout = 5000;
    /**
     * A single thread serves every manager, so scheduled pings of different connections run one
     * after another, and each ping can hold the thread up to the reply timeout.
     */
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "XMPP Ping");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final AbstractXMPPConnection connection;
    private final Set<PingFailedListener> pingFailedListeners = new CopyOnWriteArraySet<>();
    private ScheduledFuture<?> periodicPing;

    private PingManager(AbstractXMPPConnection connection) {
        this.connection = connection;
    }

    public static synchronized PingManager getInstanceFor(XMPPConnection connection) {
        PingManager manager = INSTANCES.get(connection);
        if (manager == null) {
            // The cast throws ClassCastException for a connection that is not an
            // AbstractXMPPConnection.
            manager = new PingManager((AbstractXMPPConnection) connection);
            INSTANCES.put(connection, manager);
        }
        return manager;
    }

    /** Reply timeout of every ping, in milliseconds. */
    public static void setDefaultPingTimeout(int timeoutMs) {
        // The timeout is read when each ping is sent, so a change reaches the next ping of every
        // manager, including pings already scheduled.
        defaultPingTimeout = timeoutMs;
    }

    /** Pings the server every interval seconds while logged in; 0 or less stops it. */
    public synchronized void setPingInterval(int seconds) {
        // The earlier schedule is cancelled first, so each manager runs at most one periodic ping;
        // false lets a ping already in flight finish.
        if (periodicPing != null) {
            periodicPing.cancel(false);
            periodicPing = null;
        }
        if (seconds <= 0) {
            return;
        }
        // With a fixed delay, the next ping starts the given seconds after the previous one
        // returns. For example, with 60 and a 5000 ms timeout that runs out, pings start 65 s
        // apart.
        periodicPing = SCHEDULER.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // While the connection is not logged in, this beat is skipped without telling the
                // listeners, and the schedule keeps running.
                if (!connection.isAuthenticated()) {
                    return;
                }
                try {
                    pingMyServer(true);
                } catch (SmackException.NotConnectedException e) {
                    // pingMyServer(true) already tells the listeners about a missing answer, so
                    // they are told here only when the connection is not connected.
                    notifyFailed();
                } catch (InterruptedException e) {
                    // The interrupt flag is restored rather than letting the exception escape,
                    // because an escaping exception would end the fixed-delay schedule.
                    Thread.currentThread().interrupt();
                }
            }
        }, seconds, seconds, TimeUnit.SECONDS);
    }

    public void registerPingFailedListener(PingFailedListener listener) {
        if (listener != null) {
            pingFailedListeners.add(listener);
        }
    }

    public void unregisterPingFailedListener(PingFailedListener listener) {
        pingFailedListeners.remove(listener);
    }

    /**
     * Pings the server and waits for the answer.
     *
     * @param notifyListeners whether a missing answer is told to the PingFailedListeners
     * @return true when the server answered
     */
    public boolean pingMyServer(boolean notifyListeners) throws SmackException.NotConnectedException, InterruptedException {
        if (!connection.isConnected()) {
            throw new SmackException.NotConnectedException();
        }
        IQ ping = new IQ(IQ.Type.get, "<ping xmlns=\"urn:xmpp:ping\"/>");
        ping.setTo(connection.getXMPPServiceDomain());
        boolean answered;
        try {
            // Any reply type other than result counts as not answered, and so does a
            // NoResponseException.
            answered = connection.sendIqRequest(ping, defaultPingTimeout) == IQ.Type.result;
        } catch (SmackException.NoResponseException e) {
            answered = false;
        }
        if (!answered && notifyListeners) {
            notifyFailed();
        }
        return answered;
    }

    private void notifyFailed() {
        // The copy-on-write set lets listeners change during this loop without
        // ConcurrentModificationException.
        for (PingFailedListener listener : pingFailedListeners) {
            listener.pingFailed();
        }
    }
}
