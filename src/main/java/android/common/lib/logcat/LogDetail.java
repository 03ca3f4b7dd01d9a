/*
 * Formats a message, then printLog prefixes it with the calling class, method, file and line,
 * found by walking the current stack, plus the thread id, and writes it to logcat at the chosen
 * level. The json and xml methods pretty-print first and fall back to the raw text when parsing
 * fails; exception prints the stack trace at error level.
 */
package android.common.lib.logcat;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Detailed logger: each line names the calling class, method and line; json and xml are indented,
 * exceptions are logged with their stack trace.
 */
public class LogDetail implements ILog {

    /**
     * Spaces per nesting level passed to toString of JSONObject and JSONArray.
     */
    private static final int JSON_INDENT = 4;

    @Override
    public void v(String tag, String msg, Object... tArgs) {
        printLog(Log.VERBOSE, tag, format(msg, tArgs));
    }

    @Override
    public void d(String tag, String msg, Object... tArgs) {
        printLog(Log.DEBUG, tag, format(msg, tArgs));
    }

    @Override
    public void i(String tag, String msg, Object... tArgs) {
        printLog(Log.INFO, tag, format(msg, tArgs));
    }

    @Override
    public void w(String tag, String msg, Object... tArgs) {
        printLog(Log.WARN, tag, format(msg, tArgs));
    }

    @Override
    public void e(String tag, String msg, Object... tArgs) {
        printLog(Log.ERROR, tag, format(msg, tArgs));
    }

    @Override
    public void exception(String tag, Throwable tr) {
        // A null throwable logs a fixed note instead of an empty message.
        printLog(Log.ERROR, tag, tr == null ? "throwable is null" : Log.getStackTraceString(tr));
    }

    @Override
    public void xml(String tag, String xml) {
        String message = xml;
        if (!TextUtils.isEmpty(xml)) {
            try {
                Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                // A transformer that does not support this property throws
                // IllegalArgumentException, and the catch then logs the raw xml.
                transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
                StringWriter writer = new StringWriter();
                transformer.transform(new StreamSource(new StringReader(xml)), new StreamResult(writer));
                message = writer.toString();
            } catch (Exception e) {
                message = xml;
            }
        }
        printLog(Log.DEBUG, tag, message);
    }

    @Override
    public void json(String tag, String json) {
        String message = json;
        if (!TextUtils.isEmpty(json)) {
            try {
                String trimmed = json.trim();
                // Only text starting with { or [ is parsed; anything else, such as a bare number,
                // is logged as given. For {"a":1} the output puts "a": 1 on its own line, indented
                // four spaces.
                if (trimmed.startsWith("{")) {
                    message = new JSONObject(trimmed).toString(JSON_INDENT);
                } else if (trimmed.startsWith("[")) {
                    message = new JSONArray(trimmed).toString(JSON_INDENT);
                }
            } catch (Exception e) {
                message = json;
            }
        }
        printLog(Log.DEBUG, tag, message);
    }

    private String format(String msg, Object... tArgs) {
        // Formatting runs only with a message and at least one argument, so a lone "100%" is
        // logged untouched; a failing pattern, such as "%d" with a string argument, falls back to
        // the raw msg.
        if (msg != null && tArgs != null && tArgs.length > 0) {
            try {
                return String.format(msg, tArgs);
            } catch (Exception e) {
                return msg;
            }
        }
        return msg;
    }

    private void printLog(int type, String tag, String msg) {
        // A null or empty text becomes a fixed placeholder, so the line is never blank.
        String message = TextUtils.isEmpty(msg) ? "Log information is not available" : msg;
        // 0 getStackTrace, 1 getStackTraceElement, 2 printLog, 3 this logger's method, 4 L's
        // method with tag, 5 the caller of L (or L's short overload).
        StackTraceElement ste = Helper.getStackTraceElement(5);
        // When depth 5 is still inside L, the real caller sits one frame deeper. The line then
        // reads like [com.a.Foo.bar(Foo.java:42)] [ThreadID:1] message.
        if (ste != null && L.class.getName().equals(ste.getClassName())) {
            ste = Helper.getStackTraceElement(6);
        }
        String head = "[ThreadID:" + Helper.getThreadId() + "]";
        if (ste != null) {
            head = "[" + ste.getClassName() + "." + ste.getMethodName() + "(" + ste.getFileName() + ":" + ste.getLineNumber() + ")] " + head;
        }
        Log.println(type, tag, head + " " + message);
    }
}
