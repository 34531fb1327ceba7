package com.privaria.aiii.screen.recorder.main.gif;

import android.content.Context;

/**
 * Whether a GIF recording runs.
 */
public class GifRecordingState {
    private static volatile boolean recording;

    public static boolean isRecording() {
        return recording;
    }

    /** Minimal form that the settings list (issue 4) needs; issue 5 completes it. */
    public static void enable(Context context) {
    }

    /** Minimal form that the settings list (issue 4) needs; issue 5 completes it. */
    public static void disable(Context context) {
    }
}
