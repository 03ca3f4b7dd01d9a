package ctrip.android.imlib.sdk.communication.xmpp;

import ctrip.android.imlib.sdk.db.util.IMLogger;
import ctrip.android.jivesoftware.smack.AbstractXMPPConnection;
import ctrip.android.jivesoftware.smack.ConnectionCreationListener;
import ctrip.android.jivesoftware.smack.ConnectionListener;
import ctrip.android.jivesoftware.smack.XMPPConnection;
import ctrip.android.jivesoftware.smack.XMPPConnectionRegistry;
import ctrip.android.jivesoftware.smack.XMPPException;
import ctrip.android.jivesoftware.smack.packet.StreamError;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Manager which handles connection re-connections. Automatic reconnection will be
 * tried when the established connection is closed on error, unless the error is a
 * stream conflict.
 */
public class IMReconnectManager {

	/**
	 * Keyed weakly, so an entry goes away once its connection is otherwise unreachable. The
	 * manager holds only a WeakReference back, so it never keeps its own key alive.
	 */
	private static final Map<AbstractXMPPConnection, IMReconnectManager> INSTANCES = new WeakHashMap<AbstractXMPPConnection, IMReconnectManager>();

	static {
		// Runs when this class loads. Every AbstractXMPPConnection created after that gets a
		// manager automatically. Connections created earlier get one only through getInstanceFor.
		XMPPConnectionRegistry
				.addConnectionCreationListener(new ConnectionCreationListener() {
					public void connectionCreated(XMPPConnection connection) {
						if (connection instanceof AbstractXMPPConnection) {
							IMReconnectManager
									.getInstanceFor((AbstractXMPPConnection) connection);
						}
					}
				});
	}
	
	/** Logger Handler */  
	private IMLogger logger = IMLogger.getLogger(IMXMPPManager.class);
    
	/**
	 * Copy-on-write lets the notify loops iterate while other threads add or remove listeners.
	 * Adding the same listener twice has no effect.
	 */
	protected final Set<ConnectionListener> connectionListeners =
            new CopyOnWriteArraySet<ConnectionListener>();
	
    private Thread reconnectionThread;
    
    private volatile boolean automaticReconnectEnabled = false;
    
    private final WeakReference<AbstractXMPPConnection> weakRefConnection;
    
    /**
     * Set by connectionClosed and cleared by authenticated and connectionClosedOnError. While
     * true, isReconnectionAllowed is false, so no thread starts and a running loop exits.
     */
    volatile boolean done = false;
    
    // Delay in seconds between reconnection attempts, between 5 and 15
    private	int randomBase = new Random().nextInt(11) + 5;
    
    private IMReconnectManager(AbstractXMPPConnection connection) {
    	weakRefConnection = new WeakReference<AbstractXMPPConnection>(connection);
    }
    
    /**
     * Synchronized so two threads asking for the same connection cannot create two managers.
     */
    public static synchronized IMReconnectManager getInstanceFor(AbstractXMPPConnection connection) {
        IMReconnectManager reconnectionManager = INSTANCES.get(connection);

        if (reconnectionManager == null) {
            reconnectionManager = new IMReconnectManager(connection);
            INSTANCES.put(connection, reconnectionManager);
        }
        return reconnectionManager;
    }
    
    /**
     * Adds a new connection listener to be notified of reconnection events like
     * successful or failed reconnections. The connection listener will be notified of
     * these events until it's removed.
     *
     * @param connectionListener a connection listener.
     */
    public void addConnectionListener(ConnectionListener connectionListener) {
        if (connectionListener == null) {
            return;
        }
        connectionListeners.add(connectionListener);
    }

    /**
     * Removes a connection listener from receiving connection events.
     *
     * @param connectionListener a connection listener.
     */
    public void removeConnectionListener(ConnectionListener connectionListener) {
        connectionListeners.remove(connectionListener);
    }
    
    /**
     * Returns true if the reconnection mechanism is enabled.
     * 
     * @return true if automatic reconnections are allowed.
     */
    public boolean isAutomaticReconnectEnabled() {
        return automaticReconnectEnabled;
    }
   
    /**
     * All three must hold: not closed on purpose, not currently logged in, and auto-reconnect
     * switched on. A connection that is up but whose log-in failed still needs a retry.
     */
    private boolean isReconnectionAllowed(final XMPPConnection connection) {
        return !done && !connection.isAuthenticated() && isAutomaticReconnectEnabled();
    }
    
    /**
     * Enables automatic reconnections.
     */
    public synchronized void enableAutomaticReconnection() {
        if (!automaticReconnectEnabled) {
            final XMPPConnection connection = weakRefConnection.get();

            // Throws once the connection has been collected, even though only the flag would
            // change.
            if (connection == null)
                throw new IllegalStateException("Connection instance no longer available");

            automaticReconnectEnabled = true;
        }
    }

    /**
     * Shuts the automatic reconnection engine off.
     */
    public synchronized void disableAutomaticReconnection() {
        if (automaticReconnectEnabled) {
            final XMPPConnection connection = weakRefConnection.get();

            if (connection == null)
                throw new IllegalStateException("Connection instance no longer available");

            automaticReconnectEnabled = false;
        }
    }
    
    /**
     * Starts a reconnection thread if reconnection is allowed and none is running.
     * <p>
     * The thread waits a fixed random delay before each attempt, then connects
     * and logs in, as long as reconnection stays allowed.
     * </p>
     */
    protected synchronized void reconnect() {
    	final AbstractXMPPConnection connection = weakRefConnection.get();
        if (connection == null)
            return;
        
        if (!this.isReconnectionAllowed(connection)) {
            return;
        }
        
        // At most one reconnection thread per manager; a call while it is alive does nothing.
        if (reconnectionThread != null && reconnectionThread.isAlive()) {
        	logger.e("reconnectionThread is alive, so just return.");
        	return;
        }

        reconnectionThread = new Thread() {
        	private int attempts = 0;
            
        	// Always returns the same randomBase, picked once per manager in 5..15, so there is no
        	// backoff. With randomBase 7, every attempt waits 7 seconds. attempts only feeds the
        	// log.
        	private int timeDelay() {
                attempts++;
        		logger.e("compute timeDelay & randomBase : " + randomBase + "; attempts : " + attempts);
                return randomBase;
            }

            public void run() {

                // Keep trying while reconnection is allowed
                while (IMReconnectManager.this.isReconnectionAllowed(connection)) {
                    // Find how much time we should wait until the next reconnection
                    int remainingSeconds = timeDelay();

                    logger.e("run first while & remainSeconds = " + remainingSeconds);
                    // Sleep until we're ready for the next reconnection attempt. Listeners
                    // are notified once, after the first second has passed.
                    while (IMReconnectManager.this.isReconnectionAllowed(connection) && remainingSeconds > 0) {
                        try {
                        	logger.e("run second while & remainSeconds = " + remainingSeconds);
                            Thread.sleep(1000);
                            remainingSeconds--;
                        	// True only after the first second of each wait. With randomBase 5,
                        	// remainingSeconds is 4 then, and listeners are told 5.
                        	if (remainingSeconds == IMReconnectManager.this.randomBase - 1) {
                                IMReconnectManager.this.notifyAttemptToReconnectIn(connection, IMReconnectManager.this.randomBase);
                        	}
                        } catch (InterruptedException e1) {
                        	// An interrupt does not end the loop. remainingSeconds is not
                        	// decremented, so that second is slept again.
                        	e1.printStackTrace();
                            IMReconnectManager.this.notifyReconnectionFailed(connection, e1);
                        }
                    }
                    
                    // Makes a reconnection attempt
                    try {
                    	logger.e("run try to connect start");
                    	// Login below runs even when connect is skipped, so a connected but
                    	// unauthenticated connection still gets logged in.
                    	if (IMReconnectManager.this.isReconnectionAllowed(connection) && !connection.isConnected()) {
                    		connection.connect();
                    	}
                    	logger.e("run try to connect end");
                    	logger.e("run try to auth start");
                    	if (!connection.isAuthenticated()) {
                    		connection.login();
                    	}
                    	if (connection.isAuthenticated()) {
                    		IMReconnectManager.this.notifyReconnectionSuccessful(connection);
                    	}
                    	logger.e("run try to auth end");
                    } catch (Exception e) {
                        // Any failure in connect or login is reported. The outer loop then waits
                        // again, for as long as reconnection stays allowed.
                        IMReconnectManager.this.notifyReconnectionFailed(connection, e);
                    }
                }
            }
        };
        
        reconnectionThread.setName("Smack Reconnection Manager");
        // Daemon, so a pending retry does not keep the process alive.
        reconnectionThread.setDaemon(true);
    	reconnectionThread.start();
    }
    
    /**
     * Fires listeners when reconnection process failed
     */
    protected void notifyReconnectionFailed(final XMPPConnection connection, 
    		final Exception exception) {
        // Listeners are told only while reconnection is still allowed; after done, disable or a
        // logged-in connection, this is silent.
        if (isReconnectionAllowed(connection)) {
            for (ConnectionListener listener : connectionListeners) {
                listener.reconnectionFailed(exception);
            }
        }
    }
    
    /**
     * Fires listeners when reconnection is about to be tried in a certain amount of seconds
     *
     * @param seconds until next attempt
     */
    protected void notifyAttemptToReconnectIn(final XMPPConnection connection, 
    		final int seconds) {
    	logger.e("notifyAttemptToReconnectIn");
        if (isReconnectionAllowed(connection)) {
            for (ConnectionListener listener : connectionListeners) {
                listener.reconnectingIn(seconds);
            }
        }
    }
   

	/**
	 * This class does not implement ConnectionListener; these three methods run only when called
	 * directly.
	 */
	public void authenticated(XMPPConnection connection, boolean resumed) {
		done = false;
	}
	
	public void connectionClosed() {
		done = true;
	}
	
	public void connectionClosedOnError(XMPPConnection connection, Exception e) {
		logger.e("connectionClosedOnError & errMsg : " + e.getMessage());
		// Clears an earlier connectionClosed so it cannot block this reconnect.
		done = false;
		if(isAutomaticReconnectEnabled()){
			// Only a stream error with the conflict condition returns without reconnecting; every
			// other error falls through to reconnect.
			if (e instanceof XMPPException.StreamErrorException) {
				XMPPException.StreamErrorException xmppEx = (XMPPException.StreamErrorException) e;
				StreamError error = xmppEx.getStreamError ();
				if (StreamError.Condition.conflict  == error.getCondition()) {
					return ;
				}
			}
			if (isReconnectionAllowed(connection)) {
				reconnect();
			}
		}
	}
	
    public void notifyReconnectionSuccessful(final XMPPConnection connection){
    	 logger.e("notifyReconnectionSuccessful");
    	if(!done && isAutomaticReconnectEnabled())
    	{
	        for (ConnectionListener listener : connectionListeners) {
	            listener.reconnectionSuccessful();
	        }
    	}

    }
    
}
