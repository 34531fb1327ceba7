package com.privaria.aiii.screen.recorder.main.live.common.report;

/** Minimal form that the settings list (issue 4) needs; issue 5 completes it. */
public class AnalyticsEvents {

    public static void reportLogoutPrompt() {
    }

    public static void reportLogoutConfirm() {
    }
}
