package com.privaria.aiii.screen.recorder.attachinfo;

import android.content.Context;
import android.content.SharedPreferences;

import com.privaria.aiii.screen.recorder.ScreenRecorderApplication;

/**
 * Per-video attach info (the recorded app's class, package and name), stored under a key prefix
 * plus the video path. clearAll() starts a batch with no pending edits and release() applies it;
 * a removal outside a batch is applied at once.
 */
public class FileAttachInfoManager {

    /**
     * Non-null only between clearAll() and release(); removals made in that window are held until
     * release().
     */
    private static SharedPreferences.Editor batch;

    private static SharedPreferences prefs() {
        return ScreenRecorderApplication.getAppContext().getSharedPreferences("file_attach_info", Context.MODE_PRIVATE);
    }

    /**
     * Starts a new batch. Calling it again before release() drops the earlier batch's pending
     * removals without applying them.
     */
    public static synchronized void clearAll() {
        batch = prefs().edit();
    }

    public static synchronized void removeAttachInfo(String path, String keyPrefix) {
        if (batch != null) {
            batch.remove(keyPrefix + path);
        } else {
            prefs().edit().remove(keyPrefix + path).apply();
        }
    }

    /**
     * Without a batch this does nothing.
     */
    public static synchronized void release() {
        if (batch != null) {
            batch.apply();
            batch = null;
        }
    }
}
