package com.privaria.aiii.screen.recorder.main.report;

import com.privaria.aiii.screen.recorder.report.ErrorReporter;

/**
 * Reports where recordings are started and stopped from, and events about recorded videos.
 */
public class RecordEventTracker {

    public static void trackStart(String source) {
        ErrorReporter.reportEvent("record_details", "record_start", source);
    }

    public static void trackStop(String source) {
        ErrorReporter.reportEvent("record_details", "record_stop", source);
    }

    public static void track(String event) {
        ErrorReporter.reportEvent("record_details", event, null);
    }
}
