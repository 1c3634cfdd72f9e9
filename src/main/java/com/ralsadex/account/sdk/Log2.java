/*
 * Static logging front: d, i, w, e and their long-named aliases all end in log, which checks
 * BuildInfo.LOG_ENABLED before doing any formatting, while error and the logException overloads
 * hand a Throwable straight to Log.e under the same check.
 */
package com.ralsadex.account.sdk;

import android.util.Log;

import java.util.Locale;

/**
 * The SDK's log. Writes through android.util.Log only when BuildInfo.LOG_ENABLED is set, so a
 * release build formats nothing.
 */
public final class Log2 {

    /**
     * Tag for logException calls that name none.
     */
    private static final String DEFAULT_TAG = "AccountSDK";

    private Log2() {
    }

    public static void d(String tag, String format, Object... args) {
        log(Log.DEBUG, tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        log(Log.INFO, tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        log(Log.WARN, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        log(Log.ERROR, tag, format, args);
    }

    /**
     * The long names only forward to the short ones, so both spellings share one gate and one
     * formatting path.
     */
    public static void debug(String tag, String format, Object... args) {
        d(tag, format, args);
    }

    public static void info(String tag, String format, Object... args) {
        i(tag, format, args);
    }

    public static void warn(String tag, String format, Object... args) {
        w(tag, format, args);
    }

    public static void error(String tag, Throwable throwable) {
        if (BuildInfo.LOG_ENABLED) {
            // String.valueOf turns a missing message into the text "null", so Log.e gets a string,
            // with the stack trace attached.
            Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
        }
    }

    public static void logException(Throwable throwable) {
        error(DEFAULT_TAG, throwable);
    }

    public static void logException(String tag, Throwable throwable) {
        error(tag, throwable);
    }

    /**
     * Locale.US keeps formatted numbers the same on every device, e.g. 1.5 stays "1.5".
     */
    private static void log(int priority, String tag, String format, Object[] args) {
        if (BuildInfo.LOG_ENABLED) {
            // A plain message, possibly holding '%', is written as it is.
            Log.println(priority, tag, args == null || args.length == 0 ? format : String.format(Locale.US, format, args));
        }
    }
}
