/*
 * Sends two analytics events under the live_sync category, one when the sync tip shows and one
 * when it is tapped, both with an empty label.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.youtube.activity.helper;

import com.privaria.aiii.screen.recorder.report.ErrorReporter;

/**
 * Analytics of the live sync tip; reported through ErrorReporter.
 */
public class YoutubeRepairHelper {

    public static void trackSyncTipShown() {
        ErrorReporter.reportEvent("live_sync", "sync_tip_shown", "");
    }

    public static void trackSyncTipClicked() {
        ErrorReporter.reportEvent("live_sync", "sync_tip_clicked", "");
    }
}
