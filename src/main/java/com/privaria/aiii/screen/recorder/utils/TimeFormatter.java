package com.privaria.aiii.screen.recorder.utils;

import java.util.Locale;

/**
 * Formats a time in ms as mm:ss (minutes go past 59), or as hh:mm:ss.
 */
public class TimeFormatter {

    public static String format(long ms) {
        // Negative times count as 0, and the part under a second is dropped.
        long seconds = Math.max(ms, 0) / 1000;
        // For example, 3,725,000 ms gives 62:05.
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Hours are shown when asked for, or when the time reaches an hour. */
    public static String format(long ms, boolean showHours) {
        long seconds = Math.max(ms, 0) / 1000;
        if (showHours || seconds >= 3600) {
            // For example, 3,725,000 ms gives 01:02:05.
            return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return format(ms);
    }
}
