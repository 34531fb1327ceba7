package com.privaria.aiii.screen.recorder.main.live.tools.report;

import com.privaria.aiii.screen.recorder.utils.Logger;

/**
 * The live tools' analytics events; there is no analytics service, so each event is only logged.
 */
public class LiveEventTracker {

    private static void track(String event) {
        Logger.d("LiveEventTracker", event);
    }

    public static void trackConnectFailed() {
        track("youtube_connect_failed");
    }

    public static void trackConnectRetry() {
        track("youtube_connect_retry");
    }
}
