package com.tellalio.android.argus.utils;

import android.content.Context;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;

/**
 * Logging facade over {@link android.util.Log}. Every tag is prefixed with the application's
 * default logger tag, so the app's lines can be told apart from its libraries'. Lines of debug
 * level and above are also kept in the app's log files (logs/app*.log), which a bug report sends.
 */
public final class Log {

    private static String sDefaultTag = "Tellalio";
    private static Context sFileContext;
    private static java.util.logging.Logger sFileLogger;

    private Log() {
    }

    public static void setDefaultTag(String defaultTag) {
        sDefaultTag = defaultTag;
    }

    private static String tag(String tag) {
        return sDefaultTag + ":" + tag;
    }

    /**
     * Appends the line to the log files of the application that runs, once there is one.
     */
    private static synchronized void file(Level level, String tag, String message, Throwable t) {
        Context context = ApplicationContextProvider.getApplicationContext();
        if (context == null) {
            return;
        }
        if (context != sFileContext) {
            sFileContext = context;
            sFileLogger = java.util.logging.Logger.getAnonymousLogger();
            sFileLogger.setUseParentHandlers(false);
            sFileLogger.setLevel(Level.ALL);
            try {
                FileHandler handler = new FileHandler(FileUtils.createExternalStorageFilePath("/logs") + "/app%g.log", 512 * 1024, 5, true);
                handler.setFormatter(new SimpleFormatter());
                sFileLogger.addHandler(handler);
            } catch (IOException e) {
                android.util.Log.w(sDefaultTag, "No log files", e);
            }
        }
        sFileLogger.log(level, tag(tag) + ": " + message, t);
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag(tag), message);
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag(tag), message);
        file(Level.FINE, tag, message, null);
    }

    /**
     * Logs under the default tag alone.
     */
    public static void d(String message) {
        android.util.Log.d(sDefaultTag, message);
    }

    public static void d(String tag, String message, Throwable t) {
        android.util.Log.d(tag(tag), message, t);
        file(Level.FINE, tag, message, t);
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag(tag), message);
        file(Level.INFO, tag, message, null);
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag(tag), message);
        file(Level.WARNING, tag, message, null);
    }

    public static void w(String tag, String message, Throwable t) {
        android.util.Log.w(tag(tag), message, t);
        file(Level.WARNING, tag, message, t);
    }

    /**
     * Logs under the default tag alone.
     */
    public static void e(String message) {
        android.util.Log.e(sDefaultTag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag(tag), message);
        file(Level.SEVERE, tag, message, null);
    }

    public static void e(String tag, String message, Throwable t) {
        android.util.Log.e(tag(tag), message, t);
        file(Level.SEVERE, tag, message, t);
    }

    public static void wtf(String tag, String message) {
        android.util.Log.wtf(tag(tag), message);
    }
}
