package com.privaria.aiii.screen.recorder.utils;

import java.util.Locale;

/**
 * Formats a time in ms as mm:ss (minutes go past 59).
 */
public class TimeFormatter {

    public static String format(long ms) {
        long seconds = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
