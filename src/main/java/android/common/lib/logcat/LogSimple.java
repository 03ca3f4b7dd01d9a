/*
 * ILog implementation that maps each level to an android.util.Log priority and funnels everything
 * through printLog. printLog fills in format arguments and adds a caller and thread prefix. It
 * then appends the line to a per-day text file under the external cache folder before printing it
 * to logcat. exception, xml and json pass their text with no format arguments, at ERROR for
 * exceptions and DEBUG for the other two.
 */
package android.common.lib.logcat;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogSimple implements ILog {

    /**
     * Static, so it is shared by all instances; computed on the first file write and reused, so
     * later tag changes do not move the folder.
     */
    private static String FILE_PATH = null;

    @Override
    public void d(String tag, String msg, Object... tArgs) {
        printLog(Log.DEBUG, tag, msg, tArgs);
    }

    @Override
    public void e(String tag, String msg, Object... tArgs) {
        printLog(Log.ERROR, tag, msg, tArgs);
    }

    @Override
    public void w(String tag, String msg, Object... tArgs) {
        printLog(Log.WARN, tag, msg, tArgs);
    }

    @Override
    public void i(String tag, String msg, Object... tArgs) {
        printLog(Log.INFO, tag, msg, tArgs);
    }

    @Override
    public void v(String tag, String msg, Object... tArgs) {
        printLog(Log.VERBOSE, tag, msg, tArgs);
    }

    @Override
    public void exception(String tag, Throwable tr) {
        // Only the throwable's message is logged, without its stack trace; a null throwable logs
        // fixed text instead.
        printLog(Log.ERROR, tag, tr == null ? "throwable is null" : tr.getMessage());
    }

    @Override
    public void xml(String tag, String xml) {
        printLog(Log.DEBUG, tag, xml);
    }

    @Override
    public void json(String tag, String json) {
        printLog(Log.DEBUG, tag, json);
    }

    private void printLog(int type, String tag, String msg, Object... tArgs) {
        try {
            // A null or empty message produces neither file nor logcat output.
            if (!TextUtils.isEmpty(msg)) {
                String message = msg;
                // String.format runs only when arguments are given, so a message containing "%"
                // with no arguments is printed as is.
                if (tArgs != null && tArgs.length > 0) {
                    message = String.format(msg, tArgs);
                }
                message = formatMessage(message);
                // The file write happens before logcat, and its failures are swallowed inside
                // writeFile so they never block the logcat line.
                writeFile(message);
                switch (type) {
                    case Log.VERBOSE: {
                        Log.v(tag, message);
                        break;
                    }
                    case Log.DEBUG: {
                        Log.d(tag, message);
                        break;
                    }
                    case Log.INFO: {
                        Log.i(tag, message);
                        break;
                    }
                    case Log.WARN: {
                        Log.w(tag, message);
                        break;
                    }
                    case Log.ERROR: {
                        Log.e(tag, message);
                        break;
                    }
                    default: {
                        Log.v(tag, message);
                        break;
                    }
                }

            }
        } catch (Exception e) {

            // Failures such as a format string that does not match its arguments are sent to
            // L.exception, which uses the detailed logger and not this class.
            L.exception(e);
        }
    }

    private String formatMessage(String info) {
        // When Helper returns no frame, the message is returned without any prefix, with fixed
        // text replacing an empty message.
        StackTraceElement ste = Helper.getStackTraceElement(8);
        if (ste == null) {
            return TextUtils.isEmpty(info) ? " Log information is not available " : info;
        }
        info = TextUtils.isEmpty(info) ? " Information is not available " : info;
        StringBuffer result = new StringBuffer(info);

        long threadId = Helper.getThreadId();

        result.insert(0, " ");
        result.insert(0, threadId);
        result.insert(0, " ThreadID:");
        int lineNum = ste.getLineNumber();
        // A line number of zero or less drops the ":line" part and the extra space, for example
        // "[Foo] ThreadID:5 hi".
        if (lineNum > 0) {
            result.insert(0, "] ");
            result.insert(0, lineNum);
            result.insert(0, ":");
        } else {
            result.insert(0, "]");
        }

        String className = ste.getFileName();
        if (!TextUtils.isEmpty(className)) {
            // Strips ".java" so only the bare file name appears inside the brackets.
            className = className.replace(".java", "");
            result.insert(0, "" + className);
            result.insert(0, "[");
        } else {
            result.insert(0, "[");
        }
        return result.toString();
    }

    private static void writeFile(String writestr) {
        try {
            String strFilePath;
            if (!TextUtils.isEmpty(FILE_PATH)) {
                strFilePath = FILE_PATH;
            } else {
                // The path is external cache dir, then tag, then "log"; an unset context or a null
                // external cache dir throws here and is caught below, so nothing is written.
                strFilePath = L.getContext().getExternalCacheDir().getPath() + File.separator + L.getTag() + File.separator + "log";
                FILE_PATH = strFilePath;
            }

            File folder = new File(strFilePath);
            if (folder != null && !folder.exists()) {
                folder.mkdirs();
            }

            // One file per calendar day, named like "yyyy-MM-dd-log.txt" using the default locale
            // and time zone.
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date curdate1 = new Date();
            String day = dayFormat.format(curdate1);
            String strFileName = day + "-log.txt";

            String filepath = strFilePath + File.separator + strFileName;
            File file = new File(filepath);
            if (file != null && !file.exists()) {
                file.createNewFile();
            }

            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            Date curdate = new Date();
            String time = timeFormat.format(curdate);
            // Each record gets a millisecond timestamp and a trailing newline, so every call
            // appends one line.
            writestr = "time: " + time + ";  info:" + writestr + "\n";

            // Opened in append mode so earlier lines from the same day are kept; the bytes use the
            // platform default charset.
            FileOutputStream fout = new FileOutputStream(filepath, true);
            try {
                byte[] bytes = writestr.getBytes();
                fout.write(bytes);
            } finally {
                fout.close();
            }

        } catch (Exception e) {

        }
    }
}
