/*
 * Thin static wrappers over android.util.Log. d, log and debug log at debug level, i at info
 * level, and error at error level with a throwable.
 */
package com.privaria.aiii.screen.recorder.utils;

import android.util.Log;

/**
 * Debug log.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg, Throwable t) {
        // Debug level, but the throwable's stack trace is logged too.
        Log.d(tag, msg, t);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
