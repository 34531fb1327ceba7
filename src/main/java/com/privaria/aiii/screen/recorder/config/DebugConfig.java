package com.privaria.aiii.screen.recorder.config;

/** The app's debug switch: more logging when on. */
public class DebugConfig {
    /**
     * Static and mutable; readers see the last value set, and false until something sets it.
     */
    public static boolean enabled = false;
}
