package ctrip.android.imlib.sdk.db.util;

import android.util.Log;

/**
 * Per-class logcat logger of the SDK. Messages may hold String.format patterns filled from the
 * arguments; a Throwable as last argument is logged with its stack trace. d, i and w are written
 * only while logging is enabled.
 */
public class IMLogger {

    private static volatile boolean enableLog = false;
    private final String tag;

    protected IMLogger(String tag) {
        this.tag = tag;
    }

    public static IMLogger getLogger(Class<?> clazz) {
        return new IMLogger("IMSDK-" + clazz.getSimpleName());
    }

    public void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public void d(String msg, Object... args) {
        if (enableLog) {
            Log.d(tag, format(msg, args), throwable(args));
        }
    }

    public void i(String msg, Object... args) {
        if (enableLog) {
            Log.i(tag, format(msg, args), throwable(args));
        }
    }

    public void w(String msg, Object... args) {
        if (enableLog) {
            Log.w(tag, format(msg, args), throwable(args));
        }
    }

    public void e(String msg, Object... args) {
        Log.e(tag, format(msg, args), throwable(args));
    }

    private static Throwable throwable(Object[] args) {
        if (args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            return (Throwable) args[args.length - 1];
        }
        return null;
    }

    private static String format(String msg, Object[] args) {
        if (msg == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return msg;
        }
        if (msg.contains("%")) {
            try {
                return String.format(msg, args);
            } catch (Exception ignored) {
                // fall through to plain joining
            }
        }
        StringBuilder sb = new StringBuilder(msg);
        for (Object arg : args) {
            if (!(arg instanceof Throwable)) {
                sb.append(' ').append(arg);
            }
        }
        return sb.toString();
    }
}
