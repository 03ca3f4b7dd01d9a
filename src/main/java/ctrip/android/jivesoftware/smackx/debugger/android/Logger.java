/*
 * Appends timestamped debug entries, optionally followed by a throwable's stack trace, to one text
 * file per day under a configurable directory, and only while ConnectionConfiguration.isDebug is
 * set. setFilePath must be called before the first write, because the log directory is built from
 * that static path on every call. getLogger hands out one lazily created shared instance, and
 * writes are synchronized on it so entries from different threads do not interleave.
 */
package ctrip.android.jivesoftware.smackx.debugger.android;

import ctrip.android.jivesoftware.smack.ConnectionConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

    private static Logger mLogger;
    /**
     * Shared by all callers; if it is still null when wirteLog runs, new File(null) throws
     * NullPointerException.
     */
    private static String mfilePath;

    private Logger() {
    }

    /**
     * @param filePath the mfilePath to set
     */
    public static void setFilePath(String filePath) {
        mfilePath = filePath;
    }

    /**
     * @return the mLogger
     */
    public static synchronized Logger getLogger() {
        if (mLogger == null) {
            mLogger = new Logger();
        }
        return mLogger;
    }

    public synchronized void wirteLog(String msg, Throwable throwable) {
        if (!ConnectionConfiguration.isDebug) {
            return;
        }
        // 检查日志目录是否存在，不存在则创建
        File fileDir = new File(mfilePath);

        // If the directory cannot be created the message is dropped without any report.
        if (!fileDir.exists() && !fileDir.mkdirs()) {
            return;
        }


        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateFormatLog = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // The name uses only the yyyy-MM-dd date, so entries go to a new file each calendar day
        // and same-day calls append to one file.
        String df = "ChatSDk" + "-" + dateFormat.format(new Date()) + ".txt";
        File file = new File(fileDir, df);

        boolean isExist = file.exists();
        FileOutputStream out = null;
        RandomAccessFile raf = null;
        String outStr = null;
        try {
            outStr = dateFormatLog.format(new Date(System.currentTimeMillis())) + " " + msg;
            // An existing file is opened with RandomAccessFile and positioned at its end so
            // earlier entries are kept, while a new file is created by FileOutputStream; either
            // way an entry is message, stack trace with no separator, then one newline.
            if (isExist) {
                raf = new RandomAccessFile(file, "rw");
                raf.seek(file.length());
                raf.write(outStr.getBytes());
                if (throwable != null) {
                    raf.write((getStackTrace(throwable)).getBytes());
                }
                raf.write("\n".getBytes());
            } else {
                out = new FileOutputStream(file);
                out.write(outStr.getBytes());
                if (throwable != null) {
                    out.write((getStackTrace(throwable)).getBytes());
                }
                out.write("\n".getBytes());
                out.flush();
            }
        } catch (IOException e) {
            // Write failures are only printed and never reach the caller.
            e.printStackTrace();
        } finally {
            try {
                if (raf != null) {
                    raf.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                //pass
            }
        }

    }

    /**
     * Renders the full printStackTrace output, including causes, into a String by pointing a
     * PrintWriter at a StringWriter.
     */
    private String getStackTrace(Throwable e) {

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        String strGradeInfo = sw.toString();
        return strGradeInfo;
    }
}
