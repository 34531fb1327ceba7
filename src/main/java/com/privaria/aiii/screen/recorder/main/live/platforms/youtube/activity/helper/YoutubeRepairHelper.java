package com.privaria.aiii.screen.recorder.main.live.platforms.youtube.activity.helper;

import com.privaria.aiii.screen.recorder.utils.Logger;

/**
 * Analytics of the live sync tip; there is no analytics service, so each event is only logged.
 */
public class YoutubeRepairHelper {

    public static void trackSyncTipShown() {
        Logger.d("YoutubeRepairHelper", "sync_tip_shown");
    }

    public static void trackSyncTipClicked() {
        Logger.d("YoutubeRepairHelper", "sync_tip_clicked");
    }
}
