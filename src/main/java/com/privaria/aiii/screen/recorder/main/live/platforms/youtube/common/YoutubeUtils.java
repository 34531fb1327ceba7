package com.privaria.aiii.screen.recorder.main.live.platforms.youtube.common;

/**
 * Small helpers of the YouTube live code.
 */
public class YoutubeUtils {

    /**
     * Null, empty and whitespace-only text all count as blank.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }
}
