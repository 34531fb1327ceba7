package com.privaria.aiii.screen.recorder.main.gif;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.privaria.aiii.screen.recorder.preference.PreferenceHelper;

/**
 * Whether GIF recording is on as a tool, and whether a GIF recording runs. Turning the tool on or
 * off is stored and told by the local broadcast action_gif_enable_change.
 */
public class GifRecordingState {
    /**
     * Volatile, so a read on any thread sees the last write.
     */
    private static volatile boolean recording;

    public static boolean isRecording() {
        return recording;
    }

    public static boolean isEnabled() {
        return PreferenceHelper.isGifRecordEnabled();
    }

    public static void enable(Context context) {
        setEnabled(context, true);
    }

    public static void disable(Context context) {
        setEnabled(context, false);
    }

    private static void setEnabled(Context context, boolean enabled) {
        // Stored before the broadcast, so receivers that call isEnabled() see the new value.
        PreferenceHelper.setGifRecordEnabled(enabled);
        LocalBroadcastManager.getInstance(context).sendBroadcast(
                new Intent("action_gif_enable_change").putExtra("extra_gif_enable", enabled));
    }
}
