package com.dravelor.fort.nite.videogame.videorecorder.module.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;

/**
 * When each share target was last used, per type of shared file. The score is that time, 0 for a
 * target never used.
 */
public class ShareHistory {

    private static SharedPreferences prefs() {
        return ScreenRecorderApplication.getAppContext().getSharedPreferences("share_history", Context.MODE_PRIVATE);
    }

    public static long getScore(String activityName, int type) {
        // Keys join the type and the activity, e.g. "2_SendActivity", so each file type keeps its
        // own history.
        return prefs().getLong(type + "_" + activityName, 0L);
    }

    public static void record(String activityName, int type, long timeMs) {
        // A later time replaces the earlier one.
        prefs().edit().putLong(type + "_" + activityName, timeMs).apply();
    }
}
