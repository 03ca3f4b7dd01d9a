/*
 * Part of the IM backend stand-in (see ImStandIn): its XMPP server on 127.0.0.1:5222, speaking
 * the wire format written above ctrip.android.jivesoftware.smack.tcp.XMPPTCPConnection: stream
 * open, SASL PLAIN with the user and token, resource bind, "send" messages answered with
 * "send_result" and delivered to the conversation's other members, input_state, notify_ack,
 * revoke (msgtype 1009) and ping.
 */
package com.ctrip.standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.ctrip.standin.ImStandIn.Conv;
import com.ctrip.standin.ImStandIn.Msg;
import com.ctrip.standin.ImStandIn.User;

/**
 * A daemon thread accepts loopback clients and starts one thread per Session; once a session
 * binds, it is listed in the online map by user id, and deliver, inputState and close reach users
 * through that map. Unlike a standard XMPP server, it keeps one session per account rather than
 * one per resource, so a second bind for the same user sends a conflict error to the first session
 * and closes it.
 */
final class ImXmpp {
    private final ImStandIn im;
    private ServerSocket server;
    private final Map<String, Session> online = new ConcurrentHashMap<>();
    private final List<Session> sessions = new ArrayList<>();

    ImXmpp(ImStandIn im) {
        this.im = im;
    }

    void start() throws IOException {
        server = new ServerSocket(5222, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Session s = new Session(server.accept());
                    synchronized (sessions) {
                        sessions.add(s);
                    }
                    Thread t = new Thread(s, "im-standin-xmpp");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "im-standin-xmpp-accept");
        accept.setDaemon(true);
        accept.start();
    }

    void stop() {
        closeAll();
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    void closeAll() {
        List<Session> all;
        synchronized (sessions) {
            all = new ArrayList<>(sessions);
        }
        for (Session s : all) {
            s.close();
        }
    }

    void close(String uid) {
        Session s = online.get(uid);
        if (s != null) {
            s.close();
        }
    }

    boolean online(String uid) {
        return online.containsKey(uid);
    }

    /** Pushes a stored message to every other member of its conversation that is online. */
    void deliver(Msg m) {
        List<String> members;
        synchronized (im) {
            members = new ArrayList<>(im.conversation(m.conv).members);
        }
        for (String member : members) {
            Session s = online.get(member);
            if (s != null && !member.equals(m.from)) {
                s.write(message(m, member));
            }
        }
    }

    void deliverRevoke(Msg m, String operator) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("messageId", String.valueOf(m.id));
        body.put("operator", operator);
        body.put("from", m.from);
        body.put("createTime", String.valueOf(m.createTime));
        Msg notice = new Msg();
        notice.conv = m.conv;
        notice.from = operator;
        notice.msgType = 1009;
        notice.bizType = m.bizType;
        notice.body = Json.write(body);
        synchronized (im) {
            notice.id = im.now();
            notice.createTime = notice.id;
        }
        deliver(notice);
        Session self = online.get(operator); // the operator's own client hears the recall too
        if (self != null) {
            self.write(message(notice, operator));
        }
    }

    void inputState(String from, String to, int status) {
        Session s = online.get(to);
        if (s != null) {
            s.write("<message id=\"t" + im.now() + "\" type=\"input_state\" from=\"" + from + "@" + ImStandIn.DOMAIN
                    + "\" to=\"" + to + "@" + ImStandIn.DOMAIN + "\"><body>{&quot;status&quot;:" + status + "}</body></message>");
        }
    }

    private String message(Msg m, String to) {
        String type;
        synchronized (im) {
            type = im.conversation(m.conv).type;
        }
        return "<message id=\"" + m.id + "\" type=\"" + type + "\" from=\"" + esc(im.fromJid(m)) + "\" to=\"" + esc(to) + "@"
                + ImStandIn.DOMAIN + "\" msgtype=\"" + m.msgType + "\" biztype=\"" + m.bizType + "\" localid=\"" + esc(m.localId)
                + "\" createtime=\"" + m.createTime + "\" threadid=\"" + esc(m.threadId) + "\"><body>" + esc(m.body) + "</body></message>";
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** One element read from the stream. */
    static final class Node {
        String name;
        final Map<String, String> attrs = new LinkedHashMap<>();
        final StringBuilder text = new StringBuilder();
        final List<Node> children = new ArrayList<>();

        Node child(String n) {
            for (Node c : children) {
                if (c.name.equals(n)) {
                    return c;
                }
            }
            return null;
        }
    }

    /** One client connection. */
    private final class Session implements Runnable {
        private final Socket socket;
        private final Writer out;
        private Reader in;
        private String uid;
        private String authed;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void write(String xml) {
            try {
                out.write(xml);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            if (uid != null) {
                online.remove(uid, this);
            }
            synchronized (sessions) {
                sessions.remove(this);
            }
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }

        @Override
        public void run() {
            try {
                in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
                String tag;
                while ((tag = tag()) != null) {
                    if (tag.startsWith("?") || tag.startsWith("!")) {
                        continue;
                    }
                    if (tag.startsWith("/")) {
                        break; // </stream:stream>
                    }
                    Node n = open(tag);
                    if (n.name.equals("stream:stream") || n.name.equals("stream")) {
                        // A standard XMPP server sends stream:features after this header, but this
                        // code sends only the bare header, both on the first open and on the
                        // restart after SASL success, so no mechanisms or bind are advertised.
                        write("<?xml version='1.0'?><stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" from=\""
                                + ImStandIn.DOMAIN + "\" id=\"" + im.now() + "\" version=\"1.0\">");
                        continue;
                    }
                    if (!tag.endsWith("/")) {
                        body(n);
                    }
                    stanza(n);
                }
            } catch (IOException | RuntimeException e) {
                // the client went away
            } finally {
                try {
                    write("</stream:stream>");
                } finally {
                    close();
                }
            }
        }

        /** Reads up to the next '>' and returns what is between '<' and '>', or null at the end. */
        private String tag() throws IOException {
            int c;
            while ((c = in.read()) != '<') {
                if (c < 0) {
                    return null;
                }
            }
            StringBuilder b = new StringBuilder();
            char quote = 0;
            while ((c = in.read()) >= 0) {
                if (quote == 0 && c == '>') {
                    return b.toString();
                }
                if (c == '"' || c == '\'') {
                    quote = quote == 0 ? (char) c : (quote == c ? 0 : quote);
                }
                b.append((char) c);
            }
            return null;
        }

        private Node open(String tag) {
            Node n = new Node();
            String t = tag.endsWith("/") ? tag.substring(0, tag.length() - 1) : tag;
            int sp = 0;
            while (sp < t.length() && !Character.isWhitespace(t.charAt(sp))) {
                sp++;
            }
            n.name = t.substring(0, sp);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("([\\w:.-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')").matcher(t.substring(sp));
            while (m.find()) {
                String name = m.group(1);
                // Unlike namespace-aware XML parsing, a prefixed attribute keeps only its local
                // part, so xml:lang is stored as lang and could overwrite a plain lang attribute.
                n.attrs.put(name.contains(":") ? name.substring(name.indexOf(':') + 1) : name,
                        unescape(m.group(3) != null ? m.group(3) : m.group(4)));
            }
            return n;
        }

        /** Reads the element's content up to its end tag. */
        private void body(Node n) throws IOException {
            StringBuilder text = new StringBuilder();
            while (true) {
                int c = in.read();
                if (c < 0) {
                    throw new IOException("stream ended");
                }
                if (c != '<') {
                    text.append((char) c);
                    continue;
                }
                StringBuilder b = new StringBuilder();
                char quote = 0;
                while ((c = in.read()) >= 0 && !(quote == 0 && c == '>')) {
                    if (c == '"' || c == '\'') {
                        quote = quote == 0 ? (char) c : (quote == c ? 0 : quote);
                    }
                    b.append((char) c);
                }
                String tag = b.toString();
                if (tag.startsWith("/")) {
                    n.text.append(unescape(text.toString()));
                    return;
                }
                Node child = open(tag);
                if (!tag.endsWith("/")) {
                    body(child);
                }
                n.children.add(child);
            }
        }

        private String unescape(String s) {
            // Only these five named entities are decoded; unlike an XML parser, numeric character
            // references such as &#39; stay as written.
            return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
        }

        private void stanza(Node n) {
            switch (n.name) {
                case "auth":
                    auth(n.text.toString().trim());
                    break;
                case "iq":
                    iq(n);
                    break;
                case "message":
                    if (uid != null) {
                        message(n);
                    }
                    break;
                default:
                    break; // presence is not used
            }
        }

        private void auth(String base64) {
            // RFC 4616 PLAIN carries authzid, authcid and password separated by NUL; here the
            // authzid is ignored, the user is lowercased and the auth element's mechanism
            // attribute is not checked. Text that is not valid Base64 throws, which ends the
            // session, rather than producing a SASL failure.
            String[] parts = new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8).split("\0", -1);
            String user = parts.length > 1 ? parts[1].toLowerCase() : "";
            String token = parts.length > 2 ? parts[2] : "";
            User u;
            synchronized (im) {
                u = im.users.get(user);
            }
            if (u != null && u.token != null && u.token.equals(token)) {
                authed = user;
                write("<success xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"/>");
            } else {
                write("<failure xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"><not-authorized/></failure>");
            }
        }

        private void iq(Node n) {
            String id = esc(n.attrs.get("id"));
            Node bind = n.child("bind");
            if (bind != null && "set".equals(n.attrs.get("type"))) {
                if (authed == null) {
                    write("<iq type=\"error\" id=\"" + id + "\"/>");
                    return;
                }
                uid = authed;
                Session old = online.put(uid, this);
                if (old != null && old != this) {
                    old.write("<stream:error><conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error>");
                    old.uid = null;
                    old.close();
                }
                Node res = bind.child("resource");
                write("<iq type=\"result\" id=\"" + id + "\"><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><jid>" + uid + "@"
                        + ImStandIn.DOMAIN + "/" + esc(res == null ? "" : res.text.toString()) + "</jid></bind></iq>");
            } else if ("get".equals(n.attrs.get("type")) && n.child("ping") != null) {
                write("<iq type=\"result\" id=\"" + id + "\" from=\"" + ImStandIn.DOMAIN + "\"/>");
            } else if ("get".equals(n.attrs.get("type")) || "set".equals(n.attrs.get("type"))) {
                // RFC 6120 requires an error stanza to carry an error child with a condition, but
                // this reply is an empty iq of type error.
                write("<iq type=\"error\" id=\"" + id + "\"/>");
            }
        }

        private void message(Node n) {
            String type = n.attrs.get("type");
            String to = n.attrs.get("to") == null ? "" : n.attrs.get("to");
            Node bodyNode = n.child("body");
            String body = bodyNode == null ? "" : bodyNode.text.toString();
            if ("notify_ack".equals(type)) {
                synchronized (im) {
                    List<String> a = im.acks.get(uid);
                    if (a == null) {
                        a = new ArrayList<>();
                        im.acks.put(uid, a);
                    }
                    a.add(n.attrs.get("id"));
                }
            } else if ("input_state".equals(type)) {
                Map<String, Object> b = Json.object(Json.parse(body));
                inputState(uid, to.replaceFirst("@.*", "").toLowerCase(), (int) Json.num(b.get("status")));
            } else if ("send".equals(type)) {
                send(n.attrs.get("id"), to, Json.object(Json.parse(body)));
            }
        }

        private void send(String localId, String to, Map<String, Object> b) {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("chattype", Json.str(b.get("chattype")));
            Msg m = null;
            synchronized (im) {
                Conv c = im.byPartner(uid, to.replaceFirst("/.*", ""));
                if (c == null || !c.members.contains(uid)) {
                    result.put("error", 1);
                } else {
                    m = im.store(c, uid, (int) Json.num(b.get("msgtype")), Json.str(b.get("msg")),
                            Json.str(b.get("localid")).isEmpty() ? localId : Json.str(b.get("localid")), Json.str(b.get("threadid")));
                    result.put("error", 0);
                    result.put("tid", String.valueOf(m.id));
                    result.put("create_time", String.valueOf(m.createTime));
                }
            }
            write("<message id=\"" + esc(localId) + "\" type=\"send_result\" from=\"" + ImStandIn.DOMAIN + "\" to=\"" + uid + "@"
                    + ImStandIn.DOMAIN + "\"><body>" + esc(Json.write(result)) + "</body></message>");
            if (m != null) {
                deliver(m);
            }
        }
    }
}
