package ctrip.android.jivesoftware.smack.tcp;

import android.util.Base64;

import ctrip.android.jivesoftware.smack.AbstractXMPPConnection;
import ctrip.android.jivesoftware.smack.SmackException;
import ctrip.android.jivesoftware.smack.XMPPException;
import ctrip.android.jivesoftware.smack.packet.IQ;
import ctrip.android.jivesoftware.smack.packet.Message;
import ctrip.android.jivesoftware.smack.packet.Presence;
import ctrip.android.jivesoftware.smack.packet.Stanza;
import ctrip.android.jivesoftware.smack.packet.StreamError;
import ctrip.android.jivesoftware.smack.packet.id.StanzaIdUtil;
import ctrip.android.jivesoftware.smackx.debugger.android.Logger;
import ctrip.android.jxmpp.jid.impl.JidCreate;
import ctrip.android.jxmpp.jid.parts.Resourcepart;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * XMPP client connection over a plain TCP socket (no TLS, no stream management).
 *
 * <h3>Wire format</h3>
 * UTF-8 XML, XMPP-like. Each side opens one stream element and sends every stanza as one direct
 * child element of it; an element is complete when its end tag arrives.
 * <pre>
 * 1. open      C: &lt;stream:stream xmlns="jabber:client" xmlns:stream="http://etherx.jabber.org/streams" to="DOMAIN" version="1.0"&gt;
 *              S: &lt;stream:stream xmlns="jabber:client" xmlns:stream="http://etherx.jabber.org/streams" from="DOMAIN" id="SESSION" version="1.0"&gt;
 * 2. login     C: &lt;auth xmlns="urn:ietf:params:xml:ns:xmpp-sasl" mechanism="PLAIN"&gt;BASE64("\0" + USER + "\0" + TOKEN)&lt;/auth&gt;
 *              S: &lt;success xmlns="urn:ietf:params:xml:ns:xmpp-sasl"/&gt;
 *           or S: &lt;failure xmlns="urn:ietf:params:xml:ns:xmpp-sasl"&gt;&lt;not-authorized/&gt;&lt;/failure&gt;
 *              (USER is the lower-case IM uid, TOKEN the IM token; no stream restart follows)
 * 3. bind      C: &lt;iq type="set" id="ID"&gt;&lt;bind xmlns="urn:ietf:params:xml:ns:xmpp-bind"&gt;&lt;resource&gt;RESOURCE&lt;/resource&gt;&lt;/bind&gt;&lt;/iq&gt;
 *              S: &lt;iq type="result" id="ID"&gt;&lt;bind xmlns="urn:ietf:params:xml:ns:xmpp-bind"&gt;&lt;jid&gt;USER@DOMAIN/RESOURCE&lt;/jid&gt;&lt;/bind&gt;&lt;/iq&gt;
 *              (type="error" refuses); then C: &lt;presence/&gt;
 * 4. messages  &lt;message id="ID" from="JID" to="JID" type="TYPE" [msgtype=".." biztype=".." localid=".."
 *                 createtime="MS" threadid=".." tip=".." ts=".."]&gt;&lt;body&gt;TEXT&lt;/body&gt;&lt;/message&gt;
 *              TYPE: send (client message; id = local id; body JSON chattype, biztype, localid, msg,
 *                    msgtype, autoextend, threadid),
 *                    send_result (server answer to send; id = the local id; body JSON chattype,
 *                    error (0 or 3 = ok), tid (server message id), create_time (ms)),
 *                    chat | groupchat | sys_muc | sys_mam (delivered messages; id = server message
 *                    id; msgtype/biztype/... attributes as listed; body = content),
 *                    input_state (typing; body {"status":N}),
 *                    notify_ack (client receipt of a delivered message; id = its id; no body).
 *              Group JIDs are GID@muc.HOST[/SENDER]; user JIDs UID@DOMAIN[/RESOURCE].
 *              The SDK uses a delivered message only when "to" is the logged-in user's JID and it
 *              carries msgtype and a non-empty biztype. msgtype 1009 revokes an earlier message
 *              (body {"messageId","operator","from","createTime"}); 1001-1003 show the tip
 *              attribute; 1023 (read receipt) reads ts.
 * 5. ping      either side: &lt;iq type="get" id="ID" to="DOMAIN"&gt;&lt;ping xmlns="urn:xmpp:ping"/&gt;&lt;/iq&gt;
 *              answer:      &lt;iq type="result" id="ID"/&gt;
 * 6. errors    S: &lt;stream:error&gt;&lt;conflict xmlns="urn:ietf:params:xml:ns:xmpp-streams"/&gt;&lt;/stream:error&gt;
 *              and the stream closes (other condition names likewise).
 * 7. close     &lt;/stream:stream&gt; then the socket is closed.
 * </pre>
 */
public class XMPPTCPConnection extends AbstractXMPPConnection {

    private static final long CONNECT_TIMEOUT_MS = 15000;
    private static final long REPLY_TIMEOUT_MS = 15000;
    private static final String SASL_NS = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String BIND_NS = "urn:ietf:params:xml:ns:xmpp-bind";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private volatile Socket socket;
    private volatile Writer writer;
    private volatile boolean connected = false;
    private volatile boolean authenticated = false;
    private volatile boolean disconnecting = false;
    private volatile String boundJid;
    private volatile boolean streamHeaderSeen = false;
    private int portFailures = 0;
    private final Object writerLock = new Object();
    private final Object stateLock = new Object();

    private final BlockingQueue<Node> saslAnswers = new LinkedBlockingQueue<>();
    private final Map<String, BlockingQueue<Node>> pendingIqs = new ConcurrentHashMap<>();

    public XMPPTCPConnection(XMPPTCPConnectionConfiguration config) {
        super(config);
    }

    /** Stream management is not spoken by this client; kept off. */
    public void setUseStreamManagement(boolean useStreamManagement) {
    }

    /** Stream resumption is not spoken by this client; kept off. */
    public void setUseStreamManagementResumption(boolean useResumption) {
    }

    /** Counts a message that got no answer in time on the current port. */
    public synchronized void downPortWeight() {
        portFailures++;
        Logger.getLogger().wirteLog("XMPP port " + getPort() + " failures: " + portFailures, null);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    /** The full JID the server bound, or null before login. */
    public String getUser() {
        return boundJid;
    }

    @Override
    public synchronized XMPPTCPConnection connect() throws SmackException, IOException, XMPPException, InterruptedException {
        if (connected) {
            throw new SmackException.AlreadyConnectedException();
        }
        disconnecting = false;
        authenticated = false;
        saslAnswers.clear();
        streamHeaderSeen = false;
        Socket newSocket = new Socket();
        newSocket.connect(new InetSocketAddress(config.getHost(), config.getPort()), (int) CONNECT_TIMEOUT_MS);
        socket = newSocket;
        writer = new OutputStreamWriter(newSocket.getOutputStream(), UTF8);

        CountDownLatch streamOpened = new CountDownLatch(1);
        Thread reader = new Thread(new Reader(newSocket, streamOpened), "XMPP Reader");
        reader.setDaemon(true);
        reader.start();

        write("<stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" to=\""
                + Stanza.escape(config.getXmppDomain()) + "\" version=\"1.0\">");
        if (!streamOpened.await(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS) || !streamHeaderSeen) {
            closeSocket(newSocket);
            throw new SmackException.NoResponseException("stream open");
        }
        synchronized (stateLock) {
            if (newSocket.isClosed()) {
                throw new SmackException.NoResponseException("stream open");
            }
            connected = true;
        }
        Logger.getLogger().wirteLog("XMPP connected to " + config.getHost() + ":" + config.getPort(), null);
        notifyConnected();
        return this;
    }

    @Override
    public void login() throws XMPPException, SmackException, IOException, InterruptedException {
        login(config.getUsername(), config.getPassword(), Resourcepart.from(config.getResource()));
    }

    /** SASL PLAIN with the user name and token, then binds the resource and sends presence. */
    public synchronized void login(String username, String password, Resourcepart resource)
            throws XMPPException, SmackException, IOException, InterruptedException {
        if (!connected) {
            throw new SmackException.NotConnectedException();
        }
        if (authenticated) {
            return;
        }
        byte[] plain = ("\0" + username + "\0" + password).getBytes(UTF8);
        saslAnswers.clear();
        write("<auth xmlns=\"" + SASL_NS + "\" mechanism=\"PLAIN\">" + Base64.encodeToString(plain, Base64.NO_WRAP) + "</auth>");
        Node answer = saslAnswers.poll(REPLY_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        if (answer == null) {
            throw new SmackException.NoResponseException("auth");
        }
        if (!"success".equals(answer.name)) {
            String condition = answer.children.isEmpty() ? "failure" : answer.children.get(0).name;
            throw new XMPPException("SASL authentication failed: " + condition);
        }

        String id = StanzaIdUtil.newStanzaId();
        BlockingQueue<Node> queue = new LinkedBlockingQueue<>();
        pendingIqs.put(id, queue);
        try {
            IQ bind = new IQ(IQ.Type.set, "<bind xmlns=\"" + BIND_NS + "\"><resource>" + Stanza.escape(resource.toString())
                    + "</resource></bind>");
            bind.setStanzaId(id);
            sendStanza(bind);
            Node result = queue.poll(REPLY_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            if (result == null) {
                throw new SmackException.NoResponseException("bind");
            }
            if (!"result".equals(result.attributes.get("type"))) {
                throw new XMPPException("resource bind refused");
            }
            Node bindNode = result.child("bind");
            Node jidNode = bindNode == null ? null : bindNode.child("jid");
            boundJid = jidNode != null ? jidNode.text.toString() : username + "@" + config.getXmppDomain() + "/" + resource;
        } finally {
            pendingIqs.remove(id);
        }
        authenticated = true;
        sendStanza(new Presence(Presence.Type.available));
        notifyAuthenticated();
    }

    @Override
    public void disconnect() {
        Socket current = socket;
        if (current == null) {
            return;
        }
        disconnecting = true;
        try {
            if (connected) {
                write("</stream:stream>");
            }
        } catch (IOException e) {
            // the socket is closed below anyway
        }
        closeSocket(current);
        streamEnded(current, null);
    }

    @Override
    public void sendStanza(Stanza stanza) throws SmackException.NotConnectedException, InterruptedException {
        if (!connected || stanza == null) {
            throw new SmackException.NotConnectedException();
        }
        try {
            write(stanza.toXML().toString());
        } catch (IOException e) {
            throw new SmackException.NotConnectedException();
        }
    }

    @Override
    public IQ.Type sendIqRequest(IQ request, long timeoutMs)
            throws SmackException.NotConnectedException, SmackException.NoResponseException, InterruptedException {
        if (request.getStanzaId() == null) {
            request.setStanzaId(StanzaIdUtil.newStanzaId());
        }
        BlockingQueue<Node> queue = new LinkedBlockingQueue<>();
        pendingIqs.put(request.getStanzaId(), queue);
        try {
            sendStanza(request);
            Node answer = queue.poll(timeoutMs, TimeUnit.MILLISECONDS);
            if (answer == null) {
                throw new SmackException.NoResponseException("iq " + request.getStanzaId());
            }
            return "result".equals(answer.attributes.get("type")) ? IQ.Type.result : IQ.Type.error;
        } finally {
            pendingIqs.remove(request.getStanzaId());
        }
    }

    private void write(String xml) throws IOException {
        Writer out = writer;
        if (out == null) {
            throw new IOException("not connected");
        }
        synchronized (this.writerLock) {
            out.write(xml);
            out.flush();
        }
        if (config.isDebuggerEnabled()) {
            Logger.getLogger().wirteLog("SENT: " + xml, null);
        }
    }

    private static void closeSocket(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /**
     * Called by the reader and by disconnect() when the stream ends; error is null for a close this
     * side asked for.
     */
    private void streamEnded(Socket ended, Exception error) {
        boolean wasConnected;
        synchronized (stateLock) {
            if (ended != socket) {
                return;
            }
            wasConnected = connected;
            connected = false;
            authenticated = false;
            closeSocket(ended);
        }
        for (BlockingQueue<Node> queue : pendingIqs.values()) {
            queue.offer(new Node("iq", typeError()));
        }
        if (!wasConnected) {
            return;
        }
        if (disconnecting || error == null) {
            notifyConnectionClosed();
        } else {
            notifyConnectionClosedOnError(error);
        }
    }

    private static Map<String, String> typeError() {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("type", "error");
        return attributes;
    }

    private void handleStanza(Node node) {
        if (config.isDebuggerEnabled()) {
            Logger.getLogger().wirteLog("RECV: <" + node.name + " " + node.attributes + ">", null);
        }
        switch (node.name) {
            case "success":
            case "failure":
                saslAnswers.offer(node);
                break;
            case "iq":
                handleIq(node);
                break;
            case "message":
                invokeStanzaListeners(toMessage(node));
                break;
            default:
                // presence and anything else is not used by this client
                break;
        }
    }

    private void handleIq(Node node) {
        String type = node.attributes.get("type");
        String id = node.attributes.get("id");
        if (("result".equals(type) || "error".equals(type)) && id != null) {
            BlockingQueue<Node> queue = pendingIqs.get(id);
            if (queue != null) {
                queue.offer(node);
            }
        } else if ("get".equals(type) && node.child("ping") != null) {
            IQ pong = new IQ(IQ.Type.result, null);
            pong.setStanzaId(id);
            String from = node.attributes.get("from");
            if (from != null) {
                pong.setTo(JidCreate.from(from));
            }
            try {
                sendStanza(pong);
            } catch (Exception e) {
                // the stream is going away; the reader reports it
            }
        }
    }

    private static Message toMessage(Node node) {
        Message message = new Message();
        message.setStanzaId(node.attributes.get("id"));
        String from = node.attributes.get("from");
        String to = node.attributes.get("to");
        if (from != null && !from.isEmpty()) {
            message.setFrom(JidCreate.from(from));
        }
        if (to != null && !to.isEmpty()) {
            message.setTo(JidCreate.from(to));
        }
        message.setType(Message.Type.fromString(node.attributes.get("type")));
        message.setMsgType(node.attributes.get("msgtype"));
        message.setBizType(node.attributes.get("biztype"));
        message.setLocalId(node.attributes.get("localid"));
        message.setCreateTime(node.attributes.get("createtime"));
        message.setThreadId(node.attributes.get("threadid"));
        message.setTip(node.attributes.get("tip"));
        message.setTs(node.attributes.get("ts"));
        Node body = node.child("body");
        if (body != null) {
            message.setBody(body.text.toString());
        }
        return message;
    }

    /** Reads the server's stream and hands each complete top-level element on. */
    private class Reader implements Runnable {
        private final Socket readSocket;
        private final CountDownLatch streamOpened;

        Reader(Socket readSocket, CountDownLatch streamOpened) {
            this.readSocket = readSocket;
            this.streamOpened = streamOpened;
        }

        @Override
        public void run() {
            Exception error = null;
            try {
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(new InputStreamReader(readSocket.getInputStream(), UTF8));
                int event = parser.getEventType();
                while (true) {
                    event = parser.next();
                    if (event == XmlPullParser.END_DOCUMENT) {
                        error = disconnecting ? null : new IOException("stream closed by server");
                        break;
                    }
                    if (event == XmlPullParser.END_TAG && parser.getDepth() == 1) {
                        error = disconnecting ? null : new IOException("stream closed by server");
                        break;
                    }
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if (parser.getDepth() == 1) {
                        if ("stream".equals(localName(parser.getName()))) {
                            streamHeaderSeen = true;
                            streamOpened.countDown();
                        }
                        continue;
                    }
                    Node node = readNode(parser);
                    if ("error".equals(node.name)) {
                        Node condition = node.children.isEmpty() ? null : node.children.get(0);
                        error = new XMPPException.StreamErrorException(
                                new StreamError(StreamError.Condition.fromString(condition == null ? null : condition.name)));
                        break;
                    }
                    handleStanza(node);
                }
            } catch (XmlPullParserException | IOException e) {
                error = disconnecting ? null : e;
            } catch (RuntimeException e) {
                error = e;
            } finally {
                streamOpened.countDown();
                streamEnded(readSocket, error);
            }
        }
    }

    private static String localName(String name) {
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }

    /** Reads the element at the parser's START_TAG up to and including its END_TAG. */
    private static Node readNode(XmlPullParser parser) throws XmlPullParserException, IOException {
        Map<String, String> attributes = new HashMap<>();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            attributes.put(localName(parser.getAttributeName(i)), parser.getAttributeValue(i));
        }
        Node node = new Node(localName(parser.getName()), attributes);
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                node.children.add(readNode(parser));
            } else if (event == XmlPullParser.TEXT) {
                node.text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                return node;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new IOException("stream ended inside <" + node.name + ">");
            }
        }
    }

    /** One received element: local name, attributes, text and child elements. */
    private static class Node {
        final String name;
        final Map<String, String> attributes;
        final StringBuilder text = new StringBuilder();
        final List<Node> children = new ArrayList<>();

        Node(String name, Map<String, String> attributes) {
            this.name = name;
            this.attributes = attributes;
        }

        Node child(String childName) {
            for (Node child : children) {
                if (child.name.equals(childName)) {
                    return child;
                }
            }
            return null;
        }
    }
}
