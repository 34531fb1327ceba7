/*
 * Sends the live screens' user actions through ErrorReporter.reportEvent, each as a fixed group
 * name, a fixed action name and a third value.
 */
package com.privaria.aiii.screen.recorder.main.live.common.report;

import com.privaria.aiii.screen.recorder.report.ErrorReporter;

/**
 * Live events, sent through ErrorReporter.
 */
public class AnalyticsEvents {

    /**
     * Both logout events carry the fixed value youtube as their third argument.
     */
    public static void reportLogoutPrompt() {
        ErrorReporter.reportEvent("live_details", "logout_prompt", "youtube");
    }

    public static void reportLogoutConfirm() {
        ErrorReporter.reportEvent("live_details", "logout_confirm", "youtube");
    }

    /**
     * The third value is null because this event has no detail to send.
     */
    public static void reportPaypalAccountClick() {
        ErrorReporter.reportEvent("donation", "paypal_account_click", null);
    }

    public static void reportMinRewardChange(String value) {
        ErrorReporter.reportEvent("donation", "min_reward_change", value);
    }

    /**
     * The switch state goes as the text true or false.
     */
    public static void reportDonationSwitch(boolean on) {
        ErrorReporter.reportEvent("donation", "donation_switch", String.valueOf(on));
    }
}
