package com.privaria.aiii.screen.recorder.main.gif;

/**
 * Whether a GIF recording runs.
 */
public class GifRecordingState {
    private static volatile boolean recording;

    public static boolean isRecording() {
        return recording;
    }
}
