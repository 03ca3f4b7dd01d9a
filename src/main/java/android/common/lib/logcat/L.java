/*
 * Static logging facade that drops every call unless setEnableDebug(true) has been called. Each
 * call replaces an empty tag with the shared tag and then hands the message to one of two lazily
 * created ILog instances. Plain level methods go to LogSimple, while the Detail variants and xml,
 * json and exception go to LogDetail. The stored application Context is what LogSimple uses to
 * find its log folder, so setContext should run before logging is enabled.
 */
package android.common.lib.logcat;

import android.content.Context;
import android.text.TextUtils;

public class L {

    private static final String DEFAULT_TAG = "LogcatLib";

    /**
     * Used whenever a call passes a null or empty tag; LogSimple also puts it in its log folder
     * path, but only the value at the first file write counts.
     */
    private static String tag = DEFAULT_TAG;

    /**
     * Off by default, so nothing is logged or written to file until enabled.
     */
    private static boolean isEnableDebug = false;

    /**
     * Created on first request in getLog and reused afterward; log is the simple logger, logDetail
     * the detailed one.
     */
    private static ILog log;
    private static ILog logDetail;

    /**
     * When this is never set, LogSimple's file write fails inside its own catch and is skipped,
     * while logcat output still happens.
     */
    private static Context context;

    public static void setTag(String tag) {
        L.tag = tag;
    }

    public static String getTag() {
        return tag;
    }

    public static void setEnableDebug(boolean enableDebug) {
        isEnableDebug = enableDebug;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        // A null context is ignored and any previously stored context is kept.
        if (context != null) {

            L.context = context.getApplicationContext();
        }
    }

    /**
     * The detail flag picks the LogDetail instance, otherwise the LogSimple instance, creating it
     * the first time it is asked for.
     */
    public static ILog getLog(boolean detail) {
        ILog log = null;

        if (detail) {
            if (logDetail == null) logDetail = new LogDetail();

            log = logDetail;
        } else {
            if (L.log == null) L.log = new LogSimple();

            log = L.log;
        }

        return log;
    }

    /**
     * The tagless overloads pass null, which the tagged versions replace with the shared tag.
     */
    public static void v(String msg, Object... tArgs) {
        v(null, msg, tArgs);
    }

    public static void d(String msg, Object... tArgs) {
        d(null, msg, tArgs);
    }

    public static void i(String msg, Object... tArgs) {
        i(null, msg, tArgs);
    }

    public static void w(String msg, Object... tArgs) {
        w(null, msg, tArgs);
    }

    public static void e(String msg, Object... tArgs) {
        e(null, msg, tArgs);
    }

    public static void v(String tag, String msg, Object... tArgs) {
        // The enable check comes before any tag lookup or logger creation, so disabled calls do no
        // work.
        if (isEnableDebug) {
            tag = TextUtils.isEmpty(tag) ? L.tag : tag;

            getLog(false).v(tag, msg, tArgs);
        }
    }

    public static void d(String tag, String msg, Object... tArgs) {
        if (isEnableDebug) {
            tag = TextUtils.isEmpty(tag) ? L.tag : tag;

            getLog(false).d(tag, msg, tArgs);
        }
    }

    public static void i(String tag, String msg, Object... tArgs) {
        if (isEnableDebug) {
            tag = TextUtils.isEmpty(tag) ? L.tag : tag;

            getLog(false).i(tag, msg, tArgs);
        }
    }

    public static void w(String tag, String msg, Object... tArgs) {
        if (isEnableDebug) {
            tag = TextUtils.isEmpty(tag) ? L.tag : tag;

            getLog(false).w(tag, msg, tArgs);
        }
    }

    public static void e(String tag, String msg, Object... tArgs) {
        if (isEnableDebug) {
            tag = TextUtils.isEmpty(tag) ? L.tag : tag;

            getLog(false).e(tag, msg, tArgs);
        }
    }


    /**
     * Same tag fallback and enable check as the plain methods, but routed to the detailed logger.
     */
    public static void vDetail(String msg, Object... tArgs) {
        vDetail(null, msg, tArgs);
    }

    public static void dDetail(String msg, Object... tArgs) {
        dDetail(null, msg, tArgs);
    }

    public static void iDetail(String msg, Object... tArgs) {
        iDetail(null, msg, tArgs);
    }

    public static void wDetail(String msg, Object... tArgs) {
        wDetail(null, msg, tArgs);
    }

    public static void eDetail(String msg, Object... tArgs) {
        eDetail(null, msg, tArgs);
    }

    public static void vDetail(String tag, String msg, Object... tArgs) {
        if (isEnableDebug) {
            tag = TextUtils.isEmpty(tag) ? L.tag : tag;

            getLog(true).v(tag, msg, tArgs);
        }
    }

    public static void dDetail(String tag, String msg, Object... tArgs) {
        if (isEnableDebug) {
            tag = TextUtils.isEmpty(tag) ? L.tag : tag;

            getLog(true).d(tag, msg, tArgs);
        }
    }

    public static void iDetail(String tag, String msg, Object... tArgs) {
        if (isEnableDebug) {
            tag = TextUtils.isEmpty(tag) ? L.tag : tag;

            getLog(true).i(tag, msg, tArgs);
        }
    }

    public static void wDetail(String tag, String msg, Object... tArgs) {
        if (isEnableDebug) {
            tag = TextUtils.isEmpty(tag) ? L.tag : tag;

            getLog(true).w(tag, msg, tArgs);
        }
    }

    public static void eDetail(String tag, String msg, Object... tArgs) {
        if (isEnableDebug) {
            tag = TextUtils.isEmpty(tag) ? L.tag : tag;

            getLog(true).e(tag, msg, tArgs);
        }
    }

    /**
     * xml, json and exception always use the detailed logger, never the simple one.
     */
    public static void xml(String content) {
        xml(null, content);
    }

    public static void json(String content) {
        json(null, content);
    }

    public static void exception(Throwable throwable) {
        exception(null, throwable);
    }

    public static void xml(String tag, String content) {
        if (isEnableDebug) {
            tag = TextUtils.isEmpty(tag) ? L.tag : tag;

            getLog(true).xml(tag, content);
        }
    }

    public static void json(String tag, String content) {
        if (isEnableDebug) {
            tag = TextUtils.isEmpty(tag) ? L.tag : tag;

            getLog(true).json(tag, content);
        }
    }

    public static void exception(String tag, Throwable throwable) {
        if (isEnableDebug) {
            // Reached from LogSimple when its own printing fails, so those errors go to the
            // detailed logger and only when debug is enabled.
            tag = TextUtils.isEmpty(tag) ? L.tag : tag;

            getLog(true).exception(tag, throwable);
        }
    }
}
