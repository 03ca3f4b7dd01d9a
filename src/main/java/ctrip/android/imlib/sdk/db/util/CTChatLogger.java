/*
 * Makes chat-store loggers tagged "CTChat-" plus the class's simple name. getLogger is the only
 * way to create one.
 */
package ctrip.android.imlib.sdk.db.util;

/**
 * Logger of the chat database stores.
 */
public class CTChatLogger extends IMLogger {

    private CTChatLogger(String tag) {
        super(tag);
    }

    public static CTChatLogger getLogger(Class<?> clazz) {
        return new CTChatLogger("CTChat-" + clazz.getSimpleName());
    }
}
