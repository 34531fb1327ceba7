package com.privaria.aiii.screen.recorder;

/**
 * Build-time feature switches.
 */
public class AppConfig {

    /** The rate prompt after a share or edit. */
    public static final boolean RATE_ENABLED = true;
}
