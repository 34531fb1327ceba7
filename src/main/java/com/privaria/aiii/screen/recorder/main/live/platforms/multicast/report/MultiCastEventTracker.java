/*
 * Sends each create-live analytics event to ErrorReporter under the category multicast. Each event
 * has an event name and one string value, which the public method builds.
 */
package com.privaria.aiii.screen.recorder.main.live.platforms.multicast.report;

import com.privaria.aiii.screen.recorder.report.ErrorReporter;

/**
 * The create-live screen's analytics events; reported through ErrorReporter.
 */
public class MultiCastEventTracker {

    private static void track(String event, String value) {
        ErrorReporter.reportEvent("multicast", event, value);
    }

    public static void trackCheckChanged(String platform, boolean checked) {
        // The value is the platform, a colon and the flag, such as "name:false".
        track("check_changed", platform + ":" + checked);
    }

    public static void trackAddChannel(String platform) {
        track("add_channel", platform);
    }

    public static void trackEditChannel(String platform) {
        track("edit_channel", platform);
    }

    public static void trackSettingsClick() {
        // Events with nothing to add send an empty value.
        track("settings_click", "");
    }

    public static void trackStart(boolean youtube, boolean facebook, boolean twitch) {
        // Flags go in YouTube, Facebook, Twitch order. Example: YouTube and Twitch only gives
        // "true,false,true".
        track("start", youtube + "," + facebook + "," + twitch);
    }

    public static void trackError(String error) {
        track("error", error);
    }

    public static void trackDuration(int seconds) {
        // Seconds are sent as decimal text; for example, 95 becomes "95".
        track("duration", String.valueOf(seconds));
    }

    public static void trackPlatformEvent(String platform, String event) {
        track("platform_event", platform + ":" + event);
    }

    public static void trackEndTimeTip() {
        track("end_time_tip", "");
    }

    public static void trackFailure(String error) {
        track("failure", error);
    }
}
