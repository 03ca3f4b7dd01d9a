/*
 * Logging that does nothing unless setIsDebug(true) has been called. Every level method ends in
 * printLog, which prefixes the message with the calling file, line and thread ID. It then appends
 * the message with a timestamp to a text file on external storage and sends it to logcat at the
 * matching level.
 */
package ctrip.android.imlib.sdk.utils;

import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class LogUtils {

    /**
     * Shared switch read on every call; false by default, so logging stays off until
     * setIsDebug(true).
     */
    private static boolean DEBUG = false;

    private static final String DEFAULT_TAG = "imsdk";
    /**
     * Log文件的路径
     */
    private static final String FILE_PATH = Environment.getExternalStorageDirectory() + "/ctrip";
    /**
     * Log文件的名字
     */
    private static final String FILE_NAME = "imlog.txt";

    public static void setIsDebug(boolean isDebug) {
        DEBUG = isDebug;
    }

    public static void d(String info) {
        d(DEFAULT_TAG, info);
    }

    public static void e(String info) {
        e(DEFAULT_TAG, info);
    }

    public static void w(String info) {
        w(DEFAULT_TAG, info);
    }

    public static void v(String info) {
        v(DEFAULT_TAG, info);
    }

    public static void i(String info) {
        i(DEFAULT_TAG, info);
    }

    public static void d(String tag, String info) {
        printLog(Log.DEBUG, tag, info);
    }

    public static void e(String tag, String info) {
        printLog(Log.ERROR, tag, info);
    }

    public static void w(String tag, String info) {
        printLog(Log.WARN, tag, info);
    }

    public static void v(String tag, String info) {
        printLog(Log.VERBOSE, tag, info);
    }

    public static void i(String tag, String info) {
        printLog(Log.INFO, tag, info);
    }

    private static void printLog(int type, String tag, String info) {
        if (DEBUG) {

            try {
                // Formatting and file writing share one try, so a failure in either is swallowed
                // and logcat still receives the message, unformatted if fromatMessage itself
                // threw.
                info = fromatMessage(info);
                writeFile(info);
            } catch (Exception e) {
            }

            // Only the five levels used by the wrappers are matched; any other type is written to
            // the file but not to logcat.
            switch (type) {
                case Log.DEBUG:
                    android.util.Log.d(tag, info);
                    break;
                case Log.ERROR:
                    android.util.Log.e(tag, info);
                    break;
                case Log.WARN:
                    android.util.Log.w(tag, info);
                    break;
                case Log.VERBOSE:
                    android.util.Log.v(tag, info);
                    break;
                case Log.INFO:
                    android.util.Log.i(tag, info);
                    break;
            }
        }
    }

    /**
     * Result looks like "[ChatActivity:42] ThreadID:1 hello". The caller is taken as the frame just
     * after the last LogUtils frame, so a wrapper method outside this class is reported instead of
     * its own caller.
     */
    private static String fromatMessage(String info) {
        Thread current = Thread.currentThread();
        StackTraceElement[] stacks = current.getStackTrace();
        // With fewer than seven frames there is no caller frame to report, so only an empty
        // message is replaced, and the text is returned without a prefix or thread ID.
        if (stacks == null || (stacks.length - 1 < 6) || stacks[6] == null) {
            if (TextUtils.isEmpty(info)) {
                info = " Information is not available ";
            }
            return info;
        }
        // Here whitespace-only text is also replaced, whereas the short-stack branch keeps it.
        if (info == null || info.trim().length() == 0) {
            info = " Information is not available ";
        }
        long tid = Thread.currentThread().getId();
        info = " ThreadID:" + tid + " " + info;
        // the original caller of the public log method is the frame after the last LogUtils frame
        int index = 6;
        // The scan stops before the last frame, so index, one past the deepest LogUtils frame,
        // stays inside the array; it stays 6 only if no LogUtils frame is found.
        for (int k = 0; k < stacks.length - 1; k++) {
            if (stacks[k] != null && LogUtils.class.getName().equals(stacks[k].getClassName())) {
                index = k + 1;
            }
        }
        int line = stacks[index].getLineNumber();
        // A non-positive line number, meaning unknown or native, gives just "]" with no ":line"
        // part.
        if (line > 0) {
            info = ":" + line + "] " + info;
        } else {
            info = "]" + info;
        }
        String fileName = stacks[index].getFileName();
        if (!TextUtils.isEmpty(fileName)) {
            // Only ".java" is stripped; a file name with any other extension keeps it.
            fileName = fileName.replace(".java", "");
            info = "[" + fileName + info;
        } else {
            info = "[" + info;
        }

        return info;
    }

    /**
     * Creates the folder and file when missing, then appends one line "time: <date>;  info:<text>"
     * using the pattern "EEEE, MMMM dd, yyyy kk:mm", where kk is the hour from 1 to 24. The stream
     * is opened and closed on each call, and every exception is swallowed.
     */
    private static void writeFile(String writestr) {
        try {
            File folder = new File(FILE_PATH);
            if (folder != null && folder.exists() == false) {
                folder.mkdirs();
            }

            String filePath = FILE_PATH + File.separator + FILE_NAME;
            File file = new File(filePath);
            if (file != null && file.exists() == false) {
                file.createNewFile();
            }
            DateFormat df = new DateFormat();
            String dataString = df.format("EEEE, MMMM dd, yyyy kk:mm", System
                .currentTimeMillis()).toString();
            String s = "time: " + dataString + ";  info:" + writestr + "\n";
            FileOutputStream fout = new FileOutputStream(filePath, true);
            try {
                // getBytes uses the platform default charset.
                byte[] bytes = s.getBytes();
                fout.write(bytes);
            } finally {
                fout.close();
            }
        } catch (Exception e) {
        }
    }
}
