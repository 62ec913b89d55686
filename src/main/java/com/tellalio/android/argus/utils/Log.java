package com.tellalio.android.argus.utils;

/**
 * Logging facade over {@link android.util.Log}. Every tag is prefixed with the application's
 * default logger tag, so the app's lines can be told apart from its libraries'.
 */
public final class Log {

    private static String sDefaultTag = "Tellalio";

    private Log() {
    }

    public static void setDefaultTag(String defaultTag) {
        sDefaultTag = defaultTag;
    }

    private static String tag(String tag) {
        return sDefaultTag + ":" + tag;
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag(tag), message);
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag(tag), message);
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag(tag), message);
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag(tag), message);
    }

    public static void w(String tag, String message, Throwable t) {
        android.util.Log.w(tag(tag), message, t);
    }

    /**
     * Logs under the default tag alone.
     */
    public static void e(String message) {
        android.util.Log.e(sDefaultTag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag(tag), message);
    }

    public static void e(String tag, String message, Throwable t) {
        android.util.Log.e(tag(tag), message, t);
    }

    public static void wtf(String tag, String message) {
        android.util.Log.wtf(tag(tag), message);
    }
}
