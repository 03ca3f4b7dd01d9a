/*
 * Runs the TCP client connection end to end against a LoopbackXmppServer on a free loopback port,
 * with the test thread and the single-thread executor each playing one side, so either side can
 * block waiting for the other. start builds a fresh plaintext connection for each test and
 * registers a listener that puts each connection callback, as a string or as the exception itself,
 * on the shared events queue that nextEvent polls. loggedIn runs the scripted login to the end and
 * then empties that queue, so later assertions see only what the test's own step caused. The tests
 * cover a login that succeeds and one that is refused, escaping of message text in both
 * directions, pings both ways, a stream error, disconnect, and a reconnect.
 */
package ctrip.android.jivesoftware.smack.tcp;

import android.app.Application;

import ctrip.android.jivesoftware.smack.ConnectionConfiguration;
import ctrip.android.jivesoftware.smack.ConnectionListener;
import ctrip.android.jivesoftware.smack.StanzaListener;
import ctrip.android.jivesoftware.smack.XMPPConnection;
import ctrip.android.jivesoftware.smack.XMPPException;
import ctrip.android.jivesoftware.smack.filter.FlexibleStanzaTypeFilter;
import ctrip.android.jivesoftware.smack.packet.Message;
import ctrip.android.jivesoftware.smack.packet.Stanza;
import ctrip.android.jivesoftware.smack.packet.StreamError;
import ctrip.android.jivesoftware.smackx.ping.PingFailedListener;
import ctrip.android.jivesoftware.smackx.ping.PingManager;
import ctrip.android.jxmpp.jid.impl.JidCreate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import static ctrip.android.jivesoftware.smack.tcp.LoopbackXmppServer.DOMAIN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The IM client's stanzas against a server socket on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XMPPTCPConnectionTest {

    /**
     * Sent by the client as the bind resource; acceptLogin echoes it back inside the bound JID,
     * which is why getUser must end with it.
     */
    private static final String RESOURCE = "ANDROID-5030-1.0_1.3.0";

    private LoopbackXmppServer server;
    private XMPPTCPConnection connection;
    /**
     * Only one thread, so tasks submitted here run one at a time in the order they were submitted.
     */
    private final ExecutorService client = Executors.newSingleThreadExecutor();
    /**
     * Filled by the listener in arrival order with "connected", "authenticated", "closed", or the
     * Exception given to connectionClosedOnError.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    @Before
    public void start() throws Exception {
        // The server binds port 0 here, before the configuration is built, so port() already
        // returns the real port the system chose.
        server = new LoopbackXmppServer();
        // Security is disabled so the stream stays plaintext, which is all the scripted server can
        // read; the user and password come back from acceptLogin as the PLAIN string
        // "\0me\0token-1".
        connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword("me", "token-1")
                .setXmppDomain(DOMAIN)
                .setHost("127.0.0.1")
                .setPort(server.port())
                .setResource(RESOURCE)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .build());
        // The reconnection callbacks are left empty, so only connect, authentication and close
        // events ever reach the queue.
        connection.addConnectionListener(new ConnectionListener() {
            public void connected(XMPPConnection c) { events.add("connected"); }
            public void authenticated(XMPPConnection c, boolean resumed) { events.add("authenticated"); }
            public void connectionClosed() { events.add("closed"); }
            public void connectionClosedOnError(Exception e) { events.add(e); }
            public void reconnectionSuccessful() { }
            public void reconnectingIn(int seconds) { }
            public void reconnectionFailed(Exception e) { }
        });
    }

    @After
    public void stop() throws Exception {
        connection.disconnect();
        server.close();
        client.shutdownNow();
    }

    /**
     * connect and login block until the server answers, so they run on the executor while the test
     * thread scripts the server; any failure comes back from the Future as an ExecutionException.
     */
    private Future<Void> connectAndLogIn() {
        return client.submit(new Callable<Void>() {
            public Void call() throws Exception {
                connection.connect();
                connection.login();
                return null;
            }
        });
    }

    /**
     * The queue is cleared afterwards so that "connected" and "authenticated" from the login are
     * not taken as a test's first event.
     */
    private void loggedIn() throws Exception {
        Future<Void> login = connectAndLogIn();
        server.acceptLogin();
        login.get(10, TimeUnit.SECONDS);
        events.clear();
    }

    /**
     * Gives null after 10 seconds with no event, so the assertion that follows fails instead of
     * the test hanging.
     */
    private Object nextEvent() throws InterruptedException {
        return events.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void logsInWithUserAndTokenAndBindsTheResource() throws Exception {
        Future<Void> login = connectAndLogIn();
        // The PLAIN authorization identity is empty, so the decoded string is NUL, user, NUL,
        // password.
        assertEquals("\0me\0token-1", server.acceptLogin());
        login.get(10, TimeUnit.SECONDS);

        assertTrue(connection.isAuthenticated());
        assertEquals("me@" + DOMAIN + "/" + RESOURCE, connection.getUser());
        assertEquals("connected", nextEvent());
        assertEquals("authenticated", nextEvent());
    }

    @Test
    public void aRefusedTokenFailsTheLogin() throws Exception {
        Future<Void> login = connectAndLogIn();
        // The server is scripted by hand here instead of through acceptLogin so that it can refuse
        // the auth; the stream header it sends carries no version attribute.
        server.accept();
        server.expect("<stream:stream[^>]*>");
        server.send("<stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" from=\"" + DOMAIN + "\" id=\"s1\">");
        // Matches only the end of the auth element, whatever mechanism and payload the client
        // sent.
        server.expect("</auth>");
        server.send("<failure xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><not-authorized/></failure>");
        try {
            login.get(10, TimeUnit.SECONDS);
            fail("login accepted a refused token");
        } catch (ExecutionException e) {
            // The refusal surfaces from login(), wrapped by the Future.
            assertTrue(e.getCause() instanceof XMPPException);
        }
        assertFalse(connection.isAuthenticated());
    }

    @Test
    public void messagesCrossTheWireEscapedAndDeliveredOnesCarryTheServiceAttributes() throws Exception {
        loggedIn();
        final BlockingQueue<Message> received = new LinkedBlockingQueue<>();
        connection.addAsyncStanzaListener(new StanzaListener() {
            public void processPacket(Stanza stanza) {
                received.add((Message) stanza);
            }
        }, new FlexibleStanzaTypeFilter<Message>() {
            // Accepts every Message, so each message stanza the client parses ends up in received.
            protected boolean acceptSpecific(Message message) {
                return true;
            }
        });

        Message send = new Message();
        send.setType(Message.Type.send);
        send.setStanzaId("L1");
        send.setTo(JidCreate.from("u2@" + DOMAIN + "/" + RESOURCE));
        // The body holds quotes, a < and a & so that each escape rule is exercised on the way out.
        send.setBody("{\"msg\":\"a<b & c\"}");
        connection.sendStanza(send);
        // The wire text must be escaped (" becomes &quot;, < becomes &lt;, & becomes &amp;), and
        // the regex also fixes the attribute order as id, to, type.
        assertEquals("{&quot;msg&quot;:&quot;a&lt;b &amp; c&quot;}", server.expect(
                "<message id=\"L1\" to=\"u2@" + DOMAIN + "/" + RESOURCE + "\" type=\"send\"><body>(.*?)</body></message>").group(1));

        // Besides the standard attributes, the server adds msgtype, biztype, localid, createtime,
        // threadid, tip and ts; the assertions below check that the client's Message parser keeps
        // each of them and unescapes tip and body (&amp; becomes &, &lt; becomes <).
        server.send("<message id=\"901\" from=\"g1@muc.im.host/u2\" to=\"me@" + DOMAIN + "\" type=\"groupchat\" msgtype=\"1001\" biztype=\"1000\""
                + " localid=\"x9\" createtime=\"1700000000000\" threadid=\"t1\" tip=\"Ann &amp; Bob joined\" ts=\"5\"><body>a &lt; b</body></message>");
        Message delivered = received.poll(10, TimeUnit.SECONDS);
        assertEquals(Message.Type.groupchat, delivered.getType());
        assertEquals("901", delivered.getStanzaId());
        assertEquals("g1@muc.im.host/u2", delivered.getFrom().toString());
        assertEquals("me@" + DOMAIN, delivered.getTo().toString());
        assertEquals("1001", delivered.getMsgType());
        assertEquals("1000", delivered.getBizType());
        assertEquals("x9", delivered.getLocalId());
        assertEquals("1700000000000", delivered.getCreateTime());
        assertEquals("t1", delivered.getThreadId());
        assertEquals("Ann & Bob joined", delivered.getTip());
        assertEquals("5", delivered.getTs());
        assertEquals("a < b", delivered.getBody());
    }

    @Test
    public void pingsAreAnsweredBothWaysAndAnUnansweredOneIsReported() throws Exception {
        loggedIn();
        PingManager pings = PingManager.getInstanceFor(connection);
        final BlockingQueue<String> failed = new LinkedBlockingQueue<>();
        pings.registerPingFailedListener(new PingFailedListener() {
            public void pingFailed() {
                failed.add("failed");
            }
        });
        // pingMyServer blocks until a reply or a timeout, so it runs on the executor while the
        // test thread answers it.
        Future<Boolean> ping = client.submit(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return pings.pingMyServer(true);
            }
        });
        // The id is captured because the result has to echo it for the client to pair the reply
        // with its request.
        Matcher request = server.expect("<iq id=\"([^\"]+)\" to=\"" + DOMAIN + "\" type=\"get\"><ping xmlns=\"urn:xmpp:ping\"/></iq>");
        server.send("<iq type=\"result\" id=\"" + request.group(1) + "\"/>");
        assertTrue(ping.get(10, TimeUnit.SECONDS));

        // Here the server pings the client, which must reply with an empty result IQ carrying the
        // same id and addressed back to the domain.
        server.send("<iq type=\"get\" id=\"sp1\" from=\"" + DOMAIN + "\"><ping xmlns=\"urn:xmpp:ping\"/></iq>");
        server.expect("<iq id=\"sp1\" to=\"" + DOMAIN + "\" type=\"result\"/>");

        // The timeout is static and shared, so it is lowered to 300 ms only for this ping, which
        // the server never answers, and put back to 5000 in finally; the unanswered ping must
        // return false and also fire pingFailed.
        PingManager.setDefaultPingTimeout(300);
        try {
            assertFalse(pings.pingMyServer(true));
        } finally {
            PingManager.setDefaultPingTimeout(5000);
        }
        assertEquals("failed", failed.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void aStreamErrorClosesTheConnectionWithItsCondition() throws Exception {
        loggedIn();
        // The stream error is followed at once by the closing stream tag, as a server would send
        // before hanging up.
        server.send("<stream:error><conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error></stream:stream>");

        Object event = nextEvent();
        // connectionClosedOnError puts the exception itself on the queue, so its stream-error
        // condition can be checked.
        assertTrue("closed on error: " + event, event instanceof XMPPException.StreamErrorException);
        assertEquals(StreamError.Condition.conflict, ((XMPPException.StreamErrorException) event).getStreamError().getCondition());
        assertFalse(connection.isConnected());
    }

    @Test
    public void disconnectClosesTheStreamAndTellsTheListeners() throws Exception {
        loggedIn();
        connection.disconnect();

        // disconnect must first send the closing stream tag; clientClosed then reads EOF once the
        // client has closed its socket.
        server.expect("</stream:stream>");
        assertTrue(server.clientClosed());
        assertEquals("closed", nextEvent());
        assertFalse(connection.isConnected());
    }

    @Test
    public void connectRightAfterDisconnectLogsInAgain() throws Exception {
        loggedIn();
        // The server side moves to the executor because the test thread now makes the blocking
        // client calls; it is submitted before disconnect so that it is already waiting in accept
        // when the second connection arrives.
        Future<String> again = client.submit(new Callable<String>() {
            public String call() throws Exception {
                return server.acceptLogin();
            }
        });
        connection.disconnect();
        connection.connect();
        connection.login();
        assertEquals("\0me\0token-1", again.get(10, TimeUnit.SECONDS));
        assertTrue(connection.isAuthenticated());
    }
}
