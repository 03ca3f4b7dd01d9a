/*
 * Singleton that installs itself as the process-wide uncaught-exception handler after remembering
 * the previous one. On a crash it writes a report file under the app's files directory, then hands
 * the same thread and throwable to that previous handler. init must run before any crash for a
 * report to be written, and repeated calls keep the first saved handler.
 */
package com.nornetec.android.srm.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception, with app version and device, to files/crash/crash-<time>.log,
 * then passes it to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Created eagerly, so getInstance always returns the same handler without any locking.
     */
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps the application context, which lives as long as the process, instead of the
        // caller's possibly short-lived context.
        mContext = context.getApplicationContext();
        if (Thread.getDefaultUncaughtExceptionHandler() != this) { // a second init must not pass crashes to itself
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            File dir = new File(mContext.getFilesDir(), "crash");
            dir.mkdirs();
            // Names are precise only to the second, and FileWriter truncates, so two crashes in
            // the same second leave just the later report.
            String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
            writer.println("appVersion=" + QTools.getAppVersion(mContext));
            writer.println("model=" + QTools.getModel() + " os=" + QTools.getOSVersion());
            writer.println("thread=" + thread.getName());
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a previous handler the crash is only logged here, and nothing further is done
        // with it.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
