/*
 * Installs itself as the process-wide uncaught exception handler, logs each crash with its
 * thread's name, and then hands it to the handler that was installed before.
 */
package com.fensaro.rotate.rotate;

import android.content.Context;

import com.sz.fensaro.blutoothlibrary.util.LogUtils;

/**
 * Logs an uncaught exception before the default handler ends the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // This check stops a second init from saving this handler as its own predecessor, which
        // would make the delegation recurse.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        LogUtils.error("uncaught in " + thread.getName(), e);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        }
    }
}
