package com.privaria.aiii.screen.recorder;

/**
 * Switches for features that a build offers or not.
 */
public class AppFeatures {
    /** The live sync with the gaming-live app, offered on the create-live screen. */
    public static boolean liveSyncEnabled = true;
}
