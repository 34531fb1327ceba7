package com.privaria.aiii.screen.recorder.main.live.common.report;

import com.privaria.aiii.screen.recorder.report.ErrorReporter;

/** Minimal form that the settings list (issue 4) needs; issue 5 completes it. */
public class AnalyticsEvents {

    public static void reportLogoutPrompt() {
    }

    public static void reportLogoutConfirm() {
    }

    public static void reportPaypalAccountClick() {
        ErrorReporter.reportEvent("donation", "paypal_account_click", null);
    }

    public static void reportMinRewardChange(String value) {
        ErrorReporter.reportEvent("donation", "min_reward_change", value);
    }

    public static void reportDonationSwitch(boolean on) {
        ErrorReporter.reportEvent("donation", "donation_switch", String.valueOf(on));
    }
}
