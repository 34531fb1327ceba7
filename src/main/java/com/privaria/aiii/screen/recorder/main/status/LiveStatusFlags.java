package com.privaria.aiii.screen.recorder.main.status;

/**
 * Whether a live stream runs, and whether the capture is busy with another task.
 */
public class LiveStatusFlags {
    /**
     * Volatile so a write on one thread is seen by the others.
     */
    public static volatile boolean isLive;
    public static volatile boolean isBusy;
}
