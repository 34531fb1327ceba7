/*
 * Turns user actions on the live pages into analytics events, each a fixed action name under one
 * category with an optional label. Every method passes straight to ErrorReporter.report, and none
 * keeps state, so calls can come in any order.
 */
package com.privaria.aiii.screen.recorder.main.videos.live.stats;

import com.privaria.aiii.screen.recorder.report.ErrorReporter;

/** Analytics of the live feed and channel pages, sent through ErrorReporter. */
public class LiveStats {
    /**
     * Category shared by every event here.
     */
    private static final String CATEGORY = "live_details";

    public static void reportSubscribeClick(String from) {
        ErrorReporter.report(CATEGORY, "subscribe_click", from);
    }

    public static void reportUnsubscribeClick(String from) {
        ErrorReporter.report(CATEGORY, "unsubscribe_click", from);
    }

    public static void reportSubscribeSuccess() {
        ErrorReporter.report(CATEGORY, "subscribe_success", null);
    }

    public static void reportSubscribeFail() {
        ErrorReporter.report(CATEGORY, "subscribe_fail", null);
    }

    public static void reportUnsubscribeSuccess() {
        ErrorReporter.report(CATEGORY, "unsubscribe_success", null);
    }

    public static void reportUnsubscribeFail() {
        ErrorReporter.report(CATEGORY, "unsubscribe_fail", null);
    }

    public static void reportSubscribeInfo(String videoId, String channelId, String from, String sourceTag) {
        // The label joins four values with "_": videoId "v1", channelId "c1", from "feed" and
        // sourceTag "t" give "v1_c1_feed_t"; a null part becomes the text "null".
        ErrorReporter.report(CATEGORY, "subscribe_info", videoId + "_" + channelId + "_" + from + "_" + sourceTag);
    }

    public static void reportDonateClick(String from) {
        ErrorReporter.report(CATEGORY, "donate_click", from);
    }

    public static void reportThumbnailLoadTime(long ms) {
        // The duration goes in the numeric value field, and the label stays null.
        ErrorReporter.report(CATEGORY, "thumbnail_load_time", null, ms);
    }

    public static void reportFeedClick(String label) {
        ErrorReporter.report(CATEGORY, "feed_click", label);
    }

    public static void reportBannerClick(int bannerId) {
        // The banner id travels as text in the label, so id 7 becomes "7".
        ErrorReporter.report(CATEGORY, "banner_click", String.valueOf(bannerId));
    }
}
