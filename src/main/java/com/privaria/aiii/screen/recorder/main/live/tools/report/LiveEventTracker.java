package com.privaria.aiii.screen.recorder.main.live.tools.report;

import com.privaria.aiii.screen.recorder.report.ErrorReporter;

/**
 * The live tools' analytics events; reported through ErrorReporter.
 */
public class LiveEventTracker {

    private static void track(String event) {
        ErrorReporter.reportEvent("live_tools", event, "");
    }

    public static void trackConnectFailed() {
        track("youtube_connect_failed");
    }

    public static void trackConnectRetry() {
        track("youtube_connect_retry");
    }
}
