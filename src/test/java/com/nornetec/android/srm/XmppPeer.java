package com.nornetec.android.srm;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A second user's XMPP client, speaking the IM SDK's wire format to the stand-in; keeps what it receives. */
final class XmppPeer implements AutoCloseable {
    /**
     * Written by the reader thread and read by the test thread, hence a copy-on-write list.
     */
    final List<String> received = new CopyOnWriteArrayList<>();
    private final Socket socket;
    private final Writer out;
    /**
     * Holds input that does not yet form a whole stanza. Only the reader thread touches it.
     */
    private final StringBuilder buffer = new StringBuilder();

    XmppPeer(String user, String token) throws IOException {
        socket = new Socket("im.fat.example", 5222);
        out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            char[] chunk = new char[4096];
            try {
                int n;
                while ((n = in.read(chunk)) > 0) {
                    buffer.append(chunk, 0, n);
                    int end;
                    // The closing tag is 10 characters long, so end + 10 includes it. For example,
                    // "<message a>x</message>" gives end 12 and the substring (0, 22), the whole
                    // stanza.
                    while ((end = buffer.indexOf("</message>")) >= 0) {
                        // Takes the opening tag nearest before the closing one. Everything before
                        // the stanza is dropped together with it.
                        int start = buffer.lastIndexOf("<message", end);
                        received.add(buffer.substring(start, end + 10));
                        buffer.delete(0, end + 10);
                    }
                }
            } catch (IOException ignored) {
                // closed
            }
        }, "xmpp-peer");
        reader.setDaemon(true);
        reader.start();
        write("<stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" to=\"im.fat.example\" version=\"1.0\">");
        // PLAIN credentials are an empty authorization id, NUL, user, NUL and token,
        // Base64-encoded.
        write("<auth xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\" mechanism=\"PLAIN\">"
                + Base64.getEncoder().encodeToString(("\0" + user + "\0" + token).getBytes(StandardCharsets.UTF_8)) + "</auth>");
        // Binds this connection to the resource "peer".
        write("<iq type=\"set\" id=\"b1\"><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><resource>peer</resource></bind></iq>");
    }

    private void write(String xml) throws IOException {
        out.write(xml);
        out.flush();
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
