/*
 * Logs one close of the floating window, tagged with its source, as an event through the error
 * reporter.
 */
package com.privaria.aiii.screen.recorder.main.recorder.floatingwindow;

import com.privaria.aiii.screen.recorder.report.ErrorReporter;

/**
 * Reports the floating window's events.
 */
public class FloatingWindowTracker {

    public static void trackClose(String source) {
        ErrorReporter.reportEvent("floating_window", "close", source);
    }
}
