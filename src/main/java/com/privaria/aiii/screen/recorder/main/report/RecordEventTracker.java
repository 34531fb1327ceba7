/*
 * Static helpers that turn record and live events into ErrorReporter.reportEvent calls under two
 * categories, record_details and live_details. Each helper uses a fixed event name, in some cases
 * chosen by a boolean, and packs its arguments into one value string.
 */
package com.privaria.aiii.screen.recorder.main.report;

import com.privaria.aiii.screen.recorder.report.ErrorReporter;

/**
 * Reports where recordings are started and stopped from, and events about recorded videos.
 */
public class RecordEventTracker {

    public static void trackStart(String source) {
        ErrorReporter.reportEvent("record_details", "record_start", source);
    }

    public static void trackStop(String source) {
        ErrorReporter.reportEvent("record_details", "record_stop", source);
    }

    public static void track(String event) {
        ErrorReporter.reportEvent("record_details", event, null);
    }

    /**
     * Unlike the string overload of the same name, this one reports under live_details. The three
     * flags are joined with commas in a fixed order, so true, false, true gives true,false,true.
     */
    public static void trackStart(boolean youtube, boolean facebook, boolean twitch) {
        ErrorReporter.reportEvent("live_details", "live_start", youtube + "," + facebook + "," + twitch);
    }

    public static void trackChannelClick(String platform) {
        ErrorReporter.reportEvent("live_details", "live_add_channel", platform);
    }

    public static void trackStreamError(String source, String error) {
        // The parts are joined with a colon, so a and b give a:b. A null part shows as the text
        // null.
        ErrorReporter.reportEvent("live_details", "live_stream_error", source + ":" + error);
    }

    public static void trackDuration(int seconds) {
        ErrorReporter.reportEvent("live_details", "live_duration", String.valueOf(seconds));
    }

    public static void trackPlatformError(String platform, String error) {
        ErrorReporter.reportEvent("live_details", "live_platform_error", platform + ":" + error);
    }

    public static void trackSubscribeClick(boolean subscribe) {
        ErrorReporter.reportEvent("live_details", subscribe ? "subscribe_click" : "unsubscribe_click", null);
    }

    /**
     * The boolean picks subscribed or unsubscribed. The three strings are joined with underscores
     * in the order videoId, channelId, sourceTag.
     */
    public static void trackSubscribeResult(String videoId, String channelId, String sourceTag, boolean subscribed) {
        ErrorReporter.reportEvent("live_details", subscribed ? "subscribed" : "unsubscribed",
                videoId + "_" + channelId + "_" + sourceTag);
    }

    /**
     * isLive picks live_click or video_click. The four strings are joined with underscores, with
     * lang placed between the video id and the channel name.
     */
    public static void reportLiveVideoClick(String videoId, String lang, String channelName, boolean isLive, String userName) {
        ErrorReporter.reportEvent("live_details", isLive ? "live_click" : "video_click",
                videoId + "_" + lang + "_" + channelName + "_" + userName);
    }
}
