package ctrip.android.jivesoftware.smack.tcp;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The server's side of the wire format in XMPPTCPConnection's Javadoc, scripted by a test on one loopback socket. */
public final class LoopbackXmppServer implements Closeable {
    static final String DOMAIN = "im.test";

    private final ServerSocket server;
    private final String domain;
    private Socket socket;
    private Reader in;
    private Writer out;
    private final StringBuilder unread = new StringBuilder();

    LoopbackXmppServer() throws IOException {
        this(InetAddress.getLoopbackAddress(), 0, DOMAIN);
    }

    /** A server for the XMPP domain listening on address:port (0 = any free port). */
    public LoopbackXmppServer(InetAddress address, int port, String domain) throws IOException {
        this.domain = domain;
        server = new ServerSocket(port, 1, address);
        server.setSoTimeout(10000);
    }

    int port() {
        return server.getLocalPort();
    }

    public void accept() throws IOException {
        socket = server.accept();
        socket.setSoTimeout(10000);
        in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
    }

    /** Reads until the client has sent text matching regex; returns the match and drops what came before it. */
    public Matcher expect(String regex) throws IOException {
        Pattern pattern = Pattern.compile(regex, Pattern.DOTALL);
        char[] buffer = new char[4096];
        while (true) {
            Matcher matcher = pattern.matcher(unread);
            if (matcher.find()) {
                Matcher result = pattern.matcher(unread.substring(matcher.start(), matcher.end()));
                result.matches();
                unread.delete(0, matcher.end());
                return result;
            }
            int n = in.read(buffer);
            if (n < 0) {
                throw new IOException("client closed before sending " + regex + "; got " + unread);
            }
            unread.append(buffer, 0, n);
        }
    }

    /** True once the client has closed its end. */
    public boolean clientClosed() throws IOException {
        return in.read() < 0;
    }

    public void send(String xml) throws IOException {
        out.write(xml);
        out.flush();
    }

    /** Answers the stream open, the PLAIN auth (returned decoded), the bind and waits for presence. */
    public String acceptLogin() throws IOException {
        accept();
        expect("<stream:stream[^>]*to=\"" + domain + "\"[^>]*>");
        send("<stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" from=\"" + domain
                + "\" id=\"s1\" version=\"1.0\">");
        String credentials = new String(java.util.Base64.getDecoder().decode(
                expect("<auth xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\" mechanism=\"PLAIN\">([^<]*)</auth>").group(1)),
                StandardCharsets.UTF_8);
        send("<success xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\"/>");
        Matcher bind = expect("<iq[^>]* id=\"([^\"]+)\"[^>]*><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><resource>([^<]+)</resource></bind></iq>");
        send("<iq type=\"result\" id=\"" + bind.group(1) + "\"><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><jid>"
                + credentials.split("\0")[1] + "@" + domain + "/" + bind.group(2) + "</jid></bind></iq>");
        expect("<presence/>");
        return credentials;
    }

    /** The text of an XML attribute or element as written by Stanza.escape. */
    public static String unescape(String xml) {
        return xml.replace("&quot;", "\"").replace("&apos;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    }

    @Override
    public void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
        server.close();
    }
}
