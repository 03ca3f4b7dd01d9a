/*
 * Builds ids of the form PREFIX-N, where the prefix is drawn once when the class loads and N
 * counts up across all threads.
 */
package ctrip.android.jivesoftware.smack.packet.id;

import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Makes stanza ids unique within this process: a random prefix and a counter.
 */
public class StanzaIdUtil {

    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final String PREFIX;
    private static final AtomicLong COUNTER = new AtomicLong();

    static {
        // Five characters from a 62-symbol alphabet allow 62^5 = 916,132,832 prefixes, so ids from
        // separate processes rarely share one.
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(5);
        for (int i = 0; i < 5; i++) {
            sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        PREFIX = sb.toString();
    }

    public static String newStanzaId() {
        // incrementAndGet is atomic, so concurrent callers get distinct numbers; the first id is
        // PREFIX-1.
        return PREFIX + "-" + COUNTER.incrementAndGet();
    }
}
