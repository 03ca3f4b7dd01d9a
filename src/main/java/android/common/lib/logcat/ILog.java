/*
 * Logging back end: five level methods take a message plus format arguments, while exception, xml
 * and json log a throwable or structured text.
 */
package android.common.lib.logcat;

/**
 * One logging back end used by L.
 */
public interface ILog {
    void v(String tag, String msg, Object... tArgs);

    void d(String tag, String msg, Object... tArgs);

    void i(String tag, String msg, Object... tArgs);

    void w(String tag, String msg, Object... tArgs);

    void e(String tag, String msg, Object... tArgs);

    void exception(String tag, Throwable tr);

    void xml(String tag, String xml);

    void json(String tag, String json);
}
