/*
 * Records each downloaded file's name as a true flag in a private preferences file, keyed by the
 * name itself, so recording the same name twice just rewrites one entry.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.youtube.activity.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;

/**
 * The names of the files the live tools have downloaded.
 */
public class DownloadHistory {

    private static SharedPreferences prefs() {
        return ScreenRecorderApplication.getAppContext().getSharedPreferences("download_history", Context.MODE_PRIVATE);
    }

    public static void markDownloaded(String fileName) {
        prefs().edit().putBoolean(fileName, true).apply();
    }
}
