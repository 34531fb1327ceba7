/*
 * Sends record_notification analytics events with a null label; start and stop only report the
 * action and do not control recording.
 */
package com.privaria.aiii.screen.recorder.main.notification;

import com.privaria.aiii.screen.recorder.report.ErrorReporter;

/**
 * Reports the record actions taken from the record notification.
 */
public class RecordActions {

    public static void start() {
        trackEvent("record_start");
    }

    public static void stop() {
        trackEvent("record_stop");
    }

    public static void trackHome() {
        trackEvent("home");
    }

    public static void trackEvent(String event) {
        ErrorReporter.reportEvent("record_notification", event, null);
    }
}
