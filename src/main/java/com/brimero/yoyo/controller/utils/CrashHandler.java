/*
 * init installs the singleton as the default uncaught-exception handler and remembers the one it
 * replaced. A crash then writes a log file under the app's internal files folder and is passed on
 * to that earlier handler, or ends the process directly when there was none.
 */
package com.brimero.yoyo.controller.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to files/crash/crash-&lt;time&gt;.log (time, app version, device
 * and the stack trace), then hands it on to the handler that was installed before, which ends the
 * process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeping the application context stops the singleton from holding an Activity; the given
        // context is the fallback when there is none.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init keeps the first predecessor, since recording this as its own predecessor
        // would make uncaughtException call itself forever.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            // Throwable is caught so that even an Error while writing the log still lets the crash
            // reach the earlier handler.
            saveCrashInfo(thread, ex);
        } catch (Throwable t) {
            Log.e(TAG, "crash log not written: " + t);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) throws Exception {
        File dir = new File(mContext.getFilesDir(), "crash");
        dir.mkdirs();
        Date now = new Date();
        // Milliseconds in the name keep two crashes within one second from sharing a file.
        String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(now);
        File file = new File(dir, "crash-" + stamp + ".log");
        PrintWriter pw = new PrintWriter(new FileOutputStream(file));
        try {
            pw.println("time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
            pw.println("versionName=" + AppUtils.getVersionName() + " versionCode=" + AppUtils.getVersionCode());
            pw.println("device=" + Build.MANUFACTURER + " " + Build.MODEL + " android=" + Build.VERSION.RELEASE);
            pw.println("thread=" + thread.getName());
            ex.printStackTrace(pw);
        } finally {
            pw.close();
        }
        Log.e(TAG, "crash saved to " + file.getAbsolutePath());
    }
}
