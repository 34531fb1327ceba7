/*
 * Every event goes to ErrorReporter under the live_tools category. track sends an empty label,
 * while report turns its label into text.
 */
package com.privaria.aiii.screen.recorder.main.live.tools.report;

import com.privaria.aiii.screen.recorder.report.ErrorReporter;

/**
 * The live tools' analytics events; reported through ErrorReporter.
 */
public class LiveEventTracker {

    private static void track(String event) {
        ErrorReporter.reportEvent("live_tools", event, "");
    }

    public static void trackConnectFailed() {
        track("youtube_connect_failed");
    }

    public static void trackConnectRetry() {
        track("youtube_connect_retry");
    }

    private static void report(String action, Object label) {
        // String.valueOf turns a null label into the text "null" and a boolean into "true" or
        // "false", so reportCopyRewardUrl sends the label "null".
        ErrorReporter.reportEvent("live_tools", action, String.valueOf(label));
    }

    public static void reportGuideGoSet(String from) {
        report("guide_go_set", from);
    }

    public static void reportSwitchChanged(String name, boolean on, boolean auto) {
        // The action name carries the new state and the label says whether the change was
        // automatic: reportSwitchChanged("donation", true, false) sends action donation_on with
        // label false.
        report(name + (on ? "_on" : "_off"), auto);
    }

    public static void reportTopDonationSwitch(boolean on) {
        report("top_donation", on);
    }

    public static void reportRankRangeChanged(int days) {
        report("rank_range", days);
    }

    public static void reportPaypalAccountEdit(boolean limited) {
        report("paypal_edit", limited);
    }

    public static void reportCopyRewardUrl() {
        report("copy_reward_url", null);
    }

    public static void reportEnableDonation(boolean on) {
        report("enable_donation", on);
    }

    public static void reportAttachToLiveDesc(boolean on) {
        report("attach_live_desc", on);
    }

    public static void reportMinRewardSaved() {
        report("min_reward_saved", null);
    }
}
