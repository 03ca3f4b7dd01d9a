/*
 * Drives IMXMPPManager against a LoopbackXmppServer and checks the stanzas the manager writes and
 * how it reacts to stanzas the server pushes. logIn points all three openim environment hosts at
 * one loopback address and opens the store for user me. It then starts the manager and runs
 * xmppLogin on the client thread while the test thread plays the server's side of that login.
 * logOut resets both chat managers, closes the server and the store, and puts the saved hosts
 * back. Results arrive off the test thread, so tests poll message objects, a queue or the store
 * rather than reading them at once.
 */
package ctrip.android.imlib.sdk.communication.xmpp;

import android.app.Application;

import ctrip.android.imlib.sdk.IMSDK;
import ctrip.android.imlib.sdk.ImTestSupport;
import ctrip.android.imlib.sdk.config.IMHttpConfig;
import ctrip.android.imlib.sdk.config.IMSDKConfig;
import ctrip.android.imlib.sdk.config.IMXmppConfig;
import ctrip.android.imlib.sdk.constant.ConversationType;
import ctrip.android.imlib.sdk.constant.MessageDirection;
import ctrip.android.imlib.sdk.constant.MessageReceivedStatus;
import ctrip.android.imlib.sdk.constant.MessageSendStatus;
import ctrip.android.imlib.sdk.db.store.CTChatMessageDbStore;
import ctrip.android.imlib.sdk.listener.IMChatManagerListener;
import ctrip.android.imlib.sdk.manager.IMChatManager;
import ctrip.android.imlib.sdk.model.IMMessage;
import ctrip.android.imlib.sdk.model.IMRevokeMessageNotification;
import ctrip.android.imlib.sdk.model.IMTextMessage;
import ctrip.android.imlib.sdk.msg.MessageBuilder;
import ctrip.android.jivesoftware.smack.tcp.LoopbackXmppServer;
import ctrip.android.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The SDK's side of the XMPP traffic: the send stanza it builds, how a send_result settles the
 * message, and which delivered messages reach the chat listeners. The server listens on the port
 * the SDK dials (5222) on a loopback address of its own. The instrumented package gives this class
 * its own Robolectric sandbox: the incoming path starts IMSDK, which starts only once per class loader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "ctrip.android.imlib.sdk.communication.xmpp")
public class IMXMPPManagerTest {

    /**
     * Every openim environment host is set to this address, so the SDK dials it whichever
     * environment it picks; group JIDs below also use it after "muc.".
     */
    private static final String HOST = "127.0.0.5";

    /**
     * A singleton that every test here shares, which is why logOut must reset it.
     */
    private final IMXMPPManager manager = IMXMPPManager.instance();
    /**
     * Runs the blocking xmppLogin so the test thread stays free to answer it through the server;
     * on one thread the login would wait on a server nobody drives.
     */
    private final ExecutorService client = Executors.newSingleThreadExecutor();
    /**
     * The hosts as configured before the test, in fat, uat, prd order, for logOut to restore.
     */
    private String[] hosts;
    private LoopbackXmppServer server;
    /**
     * Read after the hosts are replaced; it names the server and follows the @ in every user JID
     * below.
     */
    private String domain;

    @Before
    public void logIn() throws Exception {
        Application app = ImTestSupport.openStore("me");
        IMHttpConfig.initHttp(); // as the IM lib does before the SDK starts
        hosts = new String[]{IMSDKConfig.getEnvHostFatForOpenim(), IMSDKConfig.getEnvHostUatForOpenim(), IMSDKConfig.getEnvHostPrdForOpenim()};
        IMSDKConfig.setEnvHostFatForOpenim(HOST);
        IMSDKConfig.setEnvHostUatForOpenim(HOST);
        IMSDKConfig.setEnvHostPrdForOpenim(HOST);
        domain = IMXmppConfig.getXmppDomain();
        // Built before the manager starts, on the configured XMPP port, so the connection attempt
        // finds it listening.
        server = new LoopbackXmppServer(InetAddress.getByName(HOST), IMXmppConfig.getXmppPort(), domain);
        manager.onStartIMManager(app);
        manager.doOnStart();
        // The future resolves only once the server side below has taken the credentials.
        Future<Boolean> login = client.submit(new Callable<Boolean>() {
            public Boolean call() {
                return manager.xmppLogin("me", "token-me");
            }
        });
        // The credentials as the server received them: the user and the token, each preceded by a
        // NUL character.
        assertEquals("\0me\0token-me", server.acceptLogin());
        // The ten-second bound makes a stuck handshake fail the test instead of hanging it.
        assertTrue(login.get(10, TimeUnit.SECONDS));
    }

    @After
    public void logOut() throws Exception {
        // Without this, the singleton's connection state would carry into the next test's logIn.
        manager.reset();
        server.close();
        // shutdownNow also interrupts a login that is still blocked when a test ends early.
        client.shutdownNow();
        // IMChatManager is also a singleton; the delivery test starts it and registers a listener
        // on it.
        IMChatManager.instance().reset();
        // Indexes follow the order in which logIn saved the hosts.
        IMSDKConfig.setEnvHostFatForOpenim(hosts[0]);
        IMSDKConfig.setEnvHostUatForOpenim(hosts[1]);
        IMSDKConfig.setEnvHostPrdForOpenim(hosts[2]);
        // Closed last, after every component that writes to the store has stopped.
        ImTestSupport.closeStore();
    }

    /**
     * Builds a text message from me with body hello. Its local id becomes the stanza id that
     * send_result echoes back.
     */
    private static IMMessage outgoing(ConversationType type, String partner, String localId) throws Exception {
        IMMessage message = MessageBuilder.createTextMessage(type, partner, "hello");
        message.setLocalId(localId);
        message.setSenderJId("me");
        return message;
    }

    /**
     * Polls every 50 ms while the status is still SENDING, for at most 200 rounds (about 10
     * seconds). On timeout it returns quietly and leaves the failure to the asserts.
     */
    private static void awaitSettled(IMMessage message) throws InterruptedException {
        for (int i = 0; i < 200 && message.getSendStatus() == MessageSendStatus.SENDING; i++) {
            Thread.sleep(50);
        }
    }

    /**
     * Checks one chat and one group send on the wire and how each send_result settles its message.
     */
    @Test
    public void aMessageGoesOutAsSendAndItsSendResultSettlesIt() throws Exception {
        // Both from and to carry this client resource; the pattern below matches it literally.
        String resource = XMPPTCPConnectionConfiguration.CLIENT_RESOURCE;
        IMMessage chat = outgoing(ConversationType.CHAT, "u2", "L1");
        IMMessage group = outgoing(ConversationType.GROUP_CHAT, "g1", "L2");
        manager.sendMessage(chat);
        manager.sendMessage(group);

        // expect returns a regex match against the received stanzas, and group 1 is the body.
        // unescape undoes the XML escaping of the JSON before it is parsed.
        JSONObject body = new JSONObject(LoopbackXmppServer.unescape(server.expect(
                "<message id=\"L1\" from=\"me@" + domain + "/" + resource + "\" to=\"u2@" + domain + "/" + resource
                        + "\" type=\"send\"><body>(.*?)</body></message>").group(1)));
        // A one-to-one message goes out with chattype chat and biztype 0, the biztype the builder
        // gives CHAT messages.
        assertEquals("chat", body.getString("chattype"));
        assertEquals("0", body.getString("biztype"));
        assertEquals("L1", body.getString("localid"));
        assertEquals("hello", body.getString("msg"));
        assertEquals("0", body.getString("msgtype"));
        // autoextend 0 and an empty threadid are what a plain text send carries.
        assertEquals(0, body.getInt("autoextend"));
        assertEquals("", body.getString("threadid"));
        // A group send is addressed to the room: the partner, then muc. and the host rather than
        // the XMPP domain. [^>]* skips the from attribute.
        JSONObject groupBody = new JSONObject(LoopbackXmppServer.unescape(server.expect(
                "<message id=\"L2\" [^>]*to=\"g1@muc." + HOST + "/" + resource + "\" type=\"send\"><body>(.*?)</body>").group(1)));
        assertEquals("groupchat", groupBody.getString("chattype"));

        // send_result is matched by stanza id. For L1, error 3 still leads to SENT, tid becomes
        // the server message id and create_time the sent time. For L2, error 7 leads to ERROR.
        server.send("<message id=\"L1\" type=\"send_result\"><body>{\"chattype\":\"chat\",\"error\":3,\"tid\":\"900\",\"create_time\":\"1700000000000\"}</body></message>");
        server.send("<message id=\"L2\" type=\"send_result\"><body>{\"chattype\":\"groupchat\",\"error\":7,\"tid\":\"\",\"create_time\":\"0\"}</body></message>");
        // Settling happens after the stanza is read, not inside sendMessage, so the test waits
        // before asserting.
        awaitSettled(chat);
        awaitSettled(group);
        assertEquals(MessageSendStatus.SENT, chat.getSendStatus());
        assertEquals("900", chat.getMessageId());
        assertEquals(1700000000000L, chat.getSentTime());
        assertEquals(MessageSendStatus.ERROR, group.getSendStatus());
    }

    /**
     * L3's send_result arrives twice. The second copy must not settle L4, which therefore stays
     * pending until its own timeout.
     */
    @Test
    public void aRepeatedSendResultLeavesAnotherUnansweredMessageToTimeOut() throws Exception {
        IMMessage answered = outgoing(ConversationType.CHAT, "u2", "L3");
        manager.sendMessage(answered);
        server.expect("<message id=\"L3\" [^>]*type=\"send\">");
        String result = "<message id=\"L3\" type=\"send_result\"><body>{\"chattype\":\"chat\",\"error\":0,\"tid\":\"903\",\"create_time\":\"1700000000000\"}</body></message>";
        server.send(result);
        awaitSettled(answered);
        assertEquals(MessageSendStatus.SENT, answered.getSendStatus());

        IMMessage unanswered = outgoing(ConversationType.CHAT, "u2", "L4");
        manager.sendMessage(unanswered);
        server.expect("<message id=\"L4\" [^>]*type=\"send\">");
        server.send(result); // the server repeats its answer to L3; L4 gets none
        // Gives the repeated result time to arrive and be handled before the clock moves.
        Thread.sleep(1000);
        // Advances Robolectric's main looper clock by 11 seconds and runs whatever falls due. The
        // TIMEOUT assert therefore needs the send timeout to be scheduled on that looper and to
        // fall within those 11 seconds.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertEquals(MessageSendStatus.TIMEOUT, unanswered.getSendStatus());
    }

    /**
     * Five deliveries are all acked, but only the chat, the group message and the revoke reach the
     * listener, and only two of the five are stored.
     */
    @Test
    public void deliveredMessagesAreAckedAndOnlyThoseForMeReachTheChatListeners() throws Exception {
        // Collects messages and revoke notifications in arrival order, so the polls below can cast
        // by position.
        final BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
        // Only this test starts the chat manager, because only this test needs its listeners.
        IMChatManager.instance().doOnStart();
        IMChatManager.instance().addChatListener(new IMChatManagerListener() {
            public void onReceiveMessage(List<IMMessage> messages) { heard.addAll(messages); }
            public void onReceiveTypingMessage(int status, String conversationId, String messageId) { }
            public void onMessageSyncStatusChange(int status, boolean allSynced) { }
            public void onReceiveMessageReceipt(String conversationId, String messageId, long readTime) { }
            public void onRecvRevokeMessageNotification(IMRevokeMessageNotification notification) { heard.add(notification); }
        }, IMSDK.DEFAULT_LISTENER_KEY);

        String me = "me@" + domain;
        // Five deliveries: 901 is a chat to me whose from has a resource, 902 is addressed to
        // another user, 903 carries biztype 1101, 904 is a group message whose from resource is
        // the occupant u3, and 905 has msgtype 1009 and names 901 in its body.
        server.send("<message id=\"901\" from=\"u2@" + domain + "/phone\" to=\"" + me + "\" type=\"chat\" msgtype=\"0\" biztype=\"1\" createtime=\"1700000000000\"><body>hi</body></message>");
        server.send("<message id=\"902\" from=\"u2@" + domain + "\" to=\"other@" + domain + "\" type=\"chat\" msgtype=\"0\" biztype=\"1\"><body>not mine</body></message>");
        server.send("<message id=\"903\" from=\"u2@" + domain + "\" to=\"" + me + "\" type=\"chat\" msgtype=\"0\" biztype=\"1101\"><body>not shown</body></message>");
        server.send("<message id=\"904\" from=\"g1@muc." + HOST + "/u3\" to=\"" + me + "\" type=\"groupchat\" msgtype=\"0\" biztype=\"1000\"><body>yo</body></message>");
        server.send("<message id=\"905\" from=\"u2@" + domain + "\" to=\"" + me + "\" type=\"chat\" msgtype=\"1009\" biztype=\"1\">"
                + "<body>{\"messageId\":\"901\",\"operator\":\"u2\",\"from\":\"u2\",\"createTime\":1}</body></message>");
        // Each of the five ids is acked, including 902 and 903 which are then dropped. The ack
        // goes to the bare domain with type notify_ack.
        for (int id = 901; id <= 905; id++) {
            server.expect("<message id=\"" + id + "\" to=\"" + domain + "\" type=\"notify_ack\"/>");
        }

        // Polls follow delivery order: 901, then 904, then the revoke from 905. If 902 or 903 had
        // reached the listener, a later id or cast would not match.
        IMMessage chat = (IMMessage) heard.poll(10, TimeUnit.SECONDS);
        assertEquals("901", chat.getMessageId());
        // The partner is the bare user: the domain and the phone resource are stripped.
        assertEquals("u2", chat.getPartnerJId());
        assertEquals(ConversationType.CHAT, chat.getConversationType());
        assertEquals(MessageDirection.RECEIVE, chat.getMessageDirection());
        assertEquals(MessageReceivedStatus.UNREAD, chat.getReceivedStatus());
        // The createtime attribute becomes the received time.
        assertEquals(1700000000000L, chat.getReceivedTime());
        assertEquals("hi", ((IMTextMessage) chat.getContent()).getText());
        IMMessage groupChat = (IMMessage) heard.poll(10, TimeUnit.SECONDS);
        assertEquals("904", groupChat.getMessageId());
        // For a group message the room name is the partner and the from resource is the sender.
        assertEquals("g1", groupChat.getPartnerJId());
        assertEquals("u3", groupChat.getSenderJId());
        assertEquals(ConversationType.GROUP_CHAT, groupChat.getConversationType());
        // The 1009 delivery reaches the listener as a revoke notification that carries the stored
        // 901, not as a message of its own.
        IMRevokeMessageNotification revoke = (IMRevokeMessageNotification) heard.poll(10, TimeUnit.SECONDS);
        assertEquals("901", revoke.message.getMessageId());
        // The revoke has also rewritten 901's stored row.
        assertEquals(MessageReceivedStatus.OTHER_REVOKE, CTChatMessageDbStore.instance().messageForId("901").getReceivedStatus());

        // The group message was stored, while the two dropped deliveries left no row.
        assertNotNull(CTChatMessageDbStore.instance().messageForId("904"));
        assertNull(CTChatMessageDbStore.instance().messageForId("902"));
        assertNull(CTChatMessageDbStore.instance().messageForId("903"));
    }
}
