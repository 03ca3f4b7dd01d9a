/*
 * Holds the parts every connection shares: the configuration, a set of connection listeners, and a
 * map of asynchronous stanza listeners each paired with a filter. Subclasses implement connect,
 * login, disconnect and sendIqRequest, and call the protected notify methods and
 * invokeStanzaListeners as events occur. Filters run on the thread that delivers the stanza, while
 * accepted stanzas are queued to one background executor, so listener work leaves that thread
 * free. Construction registers the object with XMPPConnectionRegistry.
 */
package ctrip.android.jivesoftware.smack;

import ctrip.android.jivesoftware.smack.filter.StanzaFilter;
import ctrip.android.jivesoftware.smack.packet.IQ;
import ctrip.android.jivesoftware.smack.packet.Stanza;
import ctrip.android.jxmpp.jid.Jid;
import ctrip.android.jxmpp.jid.impl.JidCreate;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared part of a connection: configuration, connection listeners and asynchronous stanza
 * listeners. Asynchronous listeners run one after the other on a single background thread, in the
 * order stanzas arrive.
 */
public abstract class AbstractXMPPConnection implements XMPPConnection {

    protected final ConnectionConfiguration config;
    /**
     * A copy-on-write set lets the notify loops iterate while listeners are added or removed, and
     * it ignores a listener added twice.
     */
    protected final Set<ConnectionListener> connectionListeners = new CopyOnWriteArraySet<>();
    /**
     * Keyed by listener, so adding the same listener again replaces its filter rather than adding
     * a second entry.
     */
    private final Map<StanzaListener, StanzaFilter> asyncListeners = new ConcurrentHashMap<>();
    /**
     * Core size 0, maximum 1 and an unbounded queue give at most one worker thread, which runs
     * tasks in submission order and ends once idle. Daemon threads do not hold the process open.
     */
    private final ExecutorService asyncExecutor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "XMPP Async Listener");
            thread.setDaemon(true);
            return thread;
        }
    });

    protected AbstractXMPPConnection(ConnectionConfiguration config) {
        this.config = config;
        // The registry receives this object before any subclass constructor body has run.
        XMPPConnectionRegistry.connectionCreated(this);
    }

    public abstract AbstractXMPPConnection connect() throws SmackException, IOException, XMPPException, InterruptedException;

    public abstract void login() throws XMPPException, SmackException, IOException, InterruptedException;

    public abstract void disconnect();

    /**
     * Sends an iq get/set and waits up to timeoutMs for the answer with the same id.
     *
     * @return the answer's type (result or error)
     */
    public abstract IQ.Type sendIqRequest(IQ request, long timeoutMs)
            throws SmackException.NotConnectedException, SmackException.NoResponseException, InterruptedException;

    public String getHost() {
        return config.getHost();
    }

    public int getPort() {
        return config.getPort();
    }

    @Override
    public Jid getXMPPServiceDomain() {
        return JidCreate.from(config.getXmppDomain());
    }

    @Override
    public void addConnectionListener(ConnectionListener listener) {
        if (listener != null) {
            connectionListeners.add(listener);
        }
    }

    @Override
    public void removeConnectionListener(ConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    @Override
    public void addAsyncStanzaListener(StanzaListener listener, StanzaFilter filter) {
        // A null listener or filter is ignored without error.
        if (listener != null && filter != null) {
            asyncListeners.put(listener, filter);
        }
    }

    @Override
    public boolean removeAsyncStanzaListener(StanzaListener listener) {
        // False when the listener is null or was not registered.
        return listener != null && asyncListeners.remove(listener) != null;
    }

    /** Hands a received stanza to every asynchronous listener whose filter accepts it. */
    protected void invokeStanzaListeners(final Stanza stanza) {
        // Listeners of one stanza are visited in map order, not registration order. Each call
        // queues its tasks before returning, so when calls come from one thread, all tasks for an
        // earlier stanza run before those of a later one.
        for (final Map.Entry<StanzaListener, StanzaFilter> entry : asyncListeners.entrySet()) {
            if (!entry.getValue().accept(stanza)) {
                continue;
            }
            asyncExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        entry.getKey().processPacket(stanza);
                    } catch (Exception e) {
                        // one listener's failure does not stop the others
                    }
                }
            });
        }
    }

    /**
     * Connection callbacks run synchronously on the calling thread, not on the async executor.
     */
    protected void notifyConnected() {
        for (ConnectionListener listener : connectionListeners) {
            listener.connected(this);
        }
    }

    protected void notifyAuthenticated() {
        for (ConnectionListener listener : connectionListeners) {
            // resumed is always passed as false.
            listener.authenticated(this, false);
        }
    }

    protected void notifyConnectionClosed() {
        for (ConnectionListener listener : connectionListeners) {
            listener.connectionClosed();
        }
    }

    protected void notifyConnectionClosedOnError(Exception e) {
        for (ConnectionListener listener : connectionListeners) {
            listener.connectionClosedOnError(e);
        }
    }
}
